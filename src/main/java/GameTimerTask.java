import java.util.TimerTask;

/**
 * Timer task that drives the title and game screens.
 */
public final class GameTimerTask extends TimerTask {
	private GreenHornetMIDlet midlet;

	public GameTimerTask(GreenHornetMIDlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * Each tick: returnState 0 refreshes the title, 2 repaints the game and collects garbage;
	 * other values do nothing.
	 */
	public final void run() {

			if(midlet.titleCanvas.returnState == 0) {
				midlet.titleCanvas.refreshScreen();
			} else if(midlet.titleCanvas.returnState == 2) {
				midlet.gameCanvas.repaint();
				System.gc();
			}
	}
}
