/*
 * Shows a summary of a score being submitted. submitScore resets attempts and appends the details
 * and a waiting message; Cancel empties the form, sets state 17 and returns to the title canvas;
 * Try Again rebuilds the waiting message on its first use.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class PointsForm extends Form implements CommandListener {
	private Command cancelCommand;
	private Command tryAgainCommand;

	GreenHornetMIDlet midlet;

	int score;
	int attempts;

	PointsForm(GreenHornetMIDlet midlet) {
		super("Submit Points");
		this.midlet = midlet;

		// create command objects
		tryAgainCommand = new Command("Try Again", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);

		// set commands
		addCommand(cancelCommand);

		// add command handlers
		setCommandListener(this);

	}

	void submitScore(int score, String name) {
		this.score = score;
		attempts = 0;
		this.append("Name: " + name + "\nEmail: " + midlet.scoreForm.email +
				"\nCountry: " + null + "\nScore: " + score + "\n");
		this.append("Submitting your score please wait...");
	}

	public final void commandAction(Command command, Displayable displayable) {
		if(command == cancelCommand) {
			// Deleting from the end empties the form, so the next submitScore starts from nothing.
			while(this.size() > 0) {
				this.delete(this.size()-1);
			}
			this.removeCommand(tryAgainCommand);
			GreenHornetMIDlet.state = 17;
			midlet.display.setCurrent(midlet.titleCanvas);
			attempts = 0;

		} else if(command == tryAgainCommand) {
			attempts ++;

			if(attempts == 1) {
				// Keeps item 0, the details text, and replaces what follows; later retries change
				// nothing until Cancel resets attempts.
				while(this.size() > 1) {
					this.delete(this.size()-1);
				}
				this.append("Submitting your score please wait...");
			}
		}
	}
}
