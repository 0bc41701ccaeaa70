/*
 * Collects a player name and email before a score is sent, prefilled from the "::"-separated
 * midlet.scoreData. OK insists both fields hold text, then sets state 11 and passes the game score
 * and name to pointsForm; Cancel sets state 17 and returns to the title canvas. saveScores ranks
 * the title canvas scores with their names and writes the top six, plus the player info, to
 * ScoreStore as one string.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class ScoreSubmitForm extends Form implements CommandListener {
	private Command okCommand;
	private Command cancelCommand;
	private GreenHornetMIDlet midlet;

	String payload;
	String playerName;
	String email;
	private String remaining;
	private String[] fields = new String[4];
	private int swapTemp;
	private int swapCount;
	private TextField nameField;
	private TextField emailField;

	ScoreSubmitForm(GreenHornetMIDlet midlet) {
		super("Submit Your Score");
		this.midlet = midlet;

		// create command objects
		okCommand = new Command("OK", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);

		// create text fields
		nameField = new TextField("*Your name:", "", 15, TextField.ANY);
		emailField = new TextField("*Email:", "", 30, TextField.ANY);
		if(midlet.scoreData != null && midlet.scoreData != "") {
			remaining = midlet.scoreData;
			int index = 0;
			// Splits on each "::"; for "Ann::a@b::null::lv3" the fields become "Ann", "a@b" and
			// "null", and "lv3" is left in remaining. The default "::::::" yields three empty
			// fields, so both text fields start blank.
			while(remaining.indexOf("::") != -1) {
				fields[index] = remaining.substring(0, remaining.indexOf("::"));
				remaining = remaining.substring(remaining.indexOf("::") + 2);
				index++;
			}
			nameField.setString(fields[0]);
			emailField.setString(fields[1]);
			playerName = fields[0];
			email = fields[1];
		}

		// add commands to form
		addCommand(okCommand);
		addCommand(cancelCommand);
		// append textfields
		append(nameField);
		append(emailField);

		// add command listeners
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if(command == okCommand) {
			// make sure both fields are filled
			if (nameField.getString().length() == 0 || emailField.getString().length() == 0) {
				Alert alert = new Alert("");
				alert.setString("Please fill the fields marked with '*'");
				alert.setType(AlertType.INFO);
				alert.setTimeout(Alert.FOREVER);
				// With a FOREVER timeout the alert waits to be dismissed, then the display returns
				// to this form with the typed text kept.
				midlet.display.setCurrent(alert);
				return;
			}

			playerName = nameField.getString();
			email = emailField.getString();

			GreenHornetMIDlet.state = 11;
			midlet.pointsForm.submitScore(midlet.gameCanvas.score, playerName);
			midlet.display.setCurrent(midlet.pointsForm);
		} else if(command == cancelCommand) {
			GreenHornetMIDlet.state = 17;
			midlet.display.setCurrent(midlet.titleCanvas);
		}
	}

	public final void saveScores() {
		// sort high scores in descending order (bubble sort, stops early when no swaps occur)
		for(int count = 0; count < midlet.titleCanvas.scores.length; count ++) {
			swapCount = 0;
			for(int i = 0; i < midlet.titleCanvas.scores.length - count - 1; i ++) {
				if(midlet.titleCanvas.scores[i] < midlet.titleCanvas.scores[i+1]) {
					swapTemp = midlet.titleCanvas.scores[i];
					midlet.titleCanvas.scores[i] = midlet.titleCanvas.scores[i+1];
					midlet.titleCanvas.scores[i+1] = swapTemp;
					// Names move with their scores so each pair stays matched.
					String nameTemp = midlet.titleCanvas.playerNames[i];
					midlet.titleCanvas.playerNames[i] = midlet.titleCanvas.playerNames[i+1];
					midlet.titleCanvas.playerNames[i+1] = nameTemp;
					swapCount ++;
				}
			}
			if(swapCount == 0)
				break;
		}

		// create payload
		payload = midlet.titleCanvas.playerNames[0] + "@" + midlet.titleCanvas.scores[0] + "/";
		payload += midlet.titleCanvas.playerNames[1] + "*" + midlet.titleCanvas.scores[1] + "~";
		payload += midlet.titleCanvas.playerNames[2] + "^" + midlet.titleCanvas.scores[2] + "(";
		payload += midlet.titleCanvas.playerNames[3] + ")" + midlet.titleCanvas.scores[3] + "!";
		payload += midlet.titleCanvas.playerNames[4] + "#" + midlet.titleCanvas.scores[4] + "%";
		payload += midlet.titleCanvas.playerNames[5] + "&" + midlet.titleCanvas.scores[5];

		// update player info and level info
		midlet.scoreData = playerName + "::" + email + "::" + null + "::lv" + midlet.titleCanvas.unlockedLevel;

		// add player info to payload
		payload += "$" + midlet.scoreData;

		//save scores
		ScoreStore.save(payload);
	}
}
