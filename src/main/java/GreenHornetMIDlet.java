/*
 * Builds each screen and form at startup, loads the three bitmap fonts and the stored high-score
 * payload, then on start shows the title canvas while a timer task ticks every 50 ms to refresh
 * whichever screen titleCanvas.returnState selects. Pausing or destroying cancels the timer.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class GreenHornetMIDlet extends MIDlet {

	//display
	Display display;

	//canvas screens
	MenuCanvas titleCanvas;
	GameCanvas gameCanvas;
	int screenWidth = 240;
	int screenHeight = 320;
	ScoreSubmitForm scoreForm;
	PointsForm pointsForm;

	//fonts
	BitmapFont whiteFont;
	BitmapFont redFont;
	BitmapFont plainFont;

	//game state
	public static int state;

	//player info
	String scoreData = "::::::";

	byte soundOff = 0;

	public Player shotPlayer;
	public Player sfxPlayer;
	public Player alertPlayer;

    //volume controllers
    VolumeControl shotVolume;
    VolumeControl sfxVolume;
    VolumeControl alertVolume;

	private GameTimerTask timerTask;

	private Timer timer;

	public GreenHornetMIDlet(){
		scoreForm = new ScoreSubmitForm(this);
		display = Display.getDisplay(this);
		titleCanvas = new MenuCanvas(this);
		titleCanvas.setFullScreenMode(true);
		gameCanvas = new GameCanvas(this);
		gameCanvas.setFullScreenMode(true);
		pointsForm = new PointsForm(this);

		// load fonts
		try  {
			redFont = BitmapFont.load("/15r_Fugu.fnt", 15);
			whiteFont = BitmapFont.load("/15w_Fugu.fnt", 15);
			plainFont = BitmapFont.load("/15_Fugu.fnt", 15);
		} catch(Exception e) {
			System.out.println("Exception while loading font images...");
		}

		state = 0;

		//load high scores from RMS
		scoreForm.payload = ScoreStore.load();
		titleCanvas.parseScores(scoreForm.payload);
		// The replacement form is built after the scores are parsed and reads scoreData again to
		// fill its name and email fields.
		scoreForm = new ScoreSubmitForm(this);
	}

    protected void destroyApp(boolean unconditional) {
	    timer.cancel();
	   // Get rid of canvas components
	    if(titleCanvas != null) {
	    		titleCanvas = null;
	    }
	    if(gameCanvas != null) {
	    		gameCanvas = null;
	    }
    }

    protected void pauseApp() {
	    timer.cancel();
    }

    protected void startApp() {

    		// initialize timer
        timerTask = new GameTimerTask(this);
        // A cancelled java.util.Timer cannot schedule again, so each start makes a new Timer and
        // task after pauseApp cancelled the old one.
        timer = new Timer();
        timer.schedule(timerTask, 0, 50);

	    // show title screen
	    display.setCurrent(titleCanvas);
    }
}
