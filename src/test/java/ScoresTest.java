/*
 * Checks the name and e-mail form after a game, how top scores, the player and the unlocked level
 * reach the record store and come back after a restart, and that a new, empty or damaged record
 * still lets the MIDlet start. Phone.restart clears ScoreStore's static fields, so any value seen
 * after it must come from the record store itself.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ScoresTest {
	/**
	 * The exact text a new record store holds, compared whole in two tests.
	 */
	private static final String DEFAULTS = "A@0/B*0~C^0(D)0!E#0%F&0$::::0::0::lv0";

	@Test
	public void theFormTakesNameAndEmailAndOkShowsTheSummaryWithTheGamesTotal() throws Exception {
		Phone phone = Phone.atMenu(false);
		phone.endGame(21);
		// LEFT_SOFT on the scores opens the form, as STAR does in the next test.
		phone.press(Phone.LEFT_SOFT);
		assertSame(phone.midlet.scoreForm, phone.current());
		phone.type(0, "Bob");
		// With only the name filled in, OK gives an alert. OK on that alert returns to the form.
		phone.command("OK");
		assertEquals("Please fill the fields marked with '*'", ((Alert) phone.current()).getString());
		phone.command("OK");
		assertSame(phone.midlet.scoreForm, phone.current());
		phone.type(1, "bob@example.org");
		phone.command("OK");
		assertSame(phone.midlet.pointsForm, phone.current());
		String summary = ((StringItem) phone.midlet.pointsForm.get(0)).getText();
		assertTrue(summary, summary.startsWith("Name: Bob\nEmail: bob@example.org\n"));
		// The summary ends with the game's score, 21 hits × 2 = 42.
		assertTrue(summary, summary.endsWith("Score: 42\n"));
		phone.command("Cancel");
		phone.frame();
		assertSame(phone.midlet.titleCanvas, phone.current());
		assertEquals(2, GreenHornetMIDlet.state);
		// The record ends with the typed name and e-mail and level 0.
		assertTrue(ScoreStore.load().endsWith("$Bob::bob@example.org::null::lv0"));
	}

	@Test
	public void topScoresPlayerAndUnlockedLevelSurviveARestart() throws Exception {
		Phone phone = Phone.atMenu(false);
		phone.midlet.titleCanvas.unlockedLevel = 2;
		phone.endGame(21);
		phone.press(Phone.STAR);
		phone.type(0, "Bob");
		phone.type(1, "bob@example.org");
		phone.command("OK");
		phone.command("Cancel");
		phone.frame();
		// Restarts on the same record store. The score 42, unlocked level 2 and both fields must
		// come back from the saved record.
		phone = Phone.restart();
		assertArrayEquals(new int[] {42, 0, 0, 0, 0, 0}, phone.midlet.titleCanvas.scores);
		assertEquals(2, phone.midlet.titleCanvas.unlockedLevel);
		assertEquals("Bob", ((TextField) phone.midlet.scoreForm.get(0)).getString());
		assertEquals("bob@example.org", ((TextField) phone.midlet.scoreForm.get(1)).getString());
	}

	@Test
	public void aLevelWonAfterARestartKeepsTheStoredPlayer() throws Exception {
		Phone.start();
		// A record with a stored player is saved before the restart, so the win must keep that
		// player and change only its level suffix to 1.
		ScoreStore.save("A@0/B*0~C^0(D)0!E#0%F&0$Bob::bob@example.org::null::lv0");
		Phone phone = Phone.restart();
		phone.until(101);
		phone.press(Phone.POUND);
		phone.press(Phone.FIRE);
		phone.until(2);
		// Setting 120 hits ends the level without a shot.
		Phone.set(phone.play(1), "hitCount", 120);
		phone.endScreen();
		phone.press(Phone.FIRE);
		phone.until(9);
		assertTrue(ScoreStore.load(), ScoreStore.load().endsWith("$Bob::bob@example.org::null::lv1"));
	}

	@Test
	public void savedScoresAreSortedWithTheirNamesAndReadBackWithTheLevelAndThePlayer() throws Exception {
		GreenHornetMIDlet midlet = Phone.start().midlet;
		MenuCanvas menu = midlet.titleCanvas;
		// After saving and parsing, each name follows its score: 50 B, 30 F, 20 D, 10 E, 5 A, 0 C.
		menu.scores = new int[] {5, 50, 0, 20, 10, 30};
		menu.playerNames = new String[] {"A", "B", "C", "D", "E", "F"};
		menu.unlockedLevel = 2;
		midlet.scoreForm.playerName = "Bob";
		midlet.scoreForm.email = "bob@example.org";
		midlet.scoreForm.saveScores();
		menu.scores = new int[6];
		menu.unlockedLevel = 0;
		// scoreData is cleared so the check below shows that parseScores rebuilt it. Its level
		// suffix has no digit, while the 2 ends up in unlockedLevel.
		midlet.scoreData = "";
		menu.parseScores(ScoreStore.load());
		assertArrayEquals(new int[] {50, 30, 20, 10, 5, 0}, menu.scores);
		assertArrayEquals(new String[] {"B", "F", "D", "E", "A", "C"}, menu.playerNames);
		assertEquals(2, menu.unlockedLevel);
		assertEquals("Bob::bob@example.org::null::lv", midlet.scoreData);
	}

	@Test
	public void aNewPhoneStoresTheDefaultRecord() throws Exception {
		Phone phone = Phone.start();
		// The record store is read directly, without ScoreStore: it must hold exactly one record
		// written with writeUTF. Afterwards the store is closed again.
		RecordStore store = RecordStore.openRecordStore("GreenHornet", false);
		assertEquals(1, store.getNumRecords());
		assertEquals(DEFAULTS, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF());
		store.closeRecordStore();
		assertArrayEquals(new int[6], phone.midlet.titleCanvas.scores);
		assertEquals(0, phone.midlet.titleCanvas.unlockedLevel);
	}

	@Test
	public void anEmptyRecordIsReplacedByTheDefaults() throws Exception {
		Phone.start();
		// An empty record is replaced by the defaults on the next start, and it stays the same
		// after a second restart.
		ScoreStore.save("");
		Phone.restart();
		assertEquals(DEFAULTS, ScoreStore.load());
		Phone.restart();
		assertEquals(DEFAULTS, ScoreStore.load());
	}

	@Test
	public void aDamagedRecordDoesNotStopTheStart() throws Exception {
		Phone.start();
		ScoreStore.save("garbage");
		Phone phone = Phone.restart();
		// A record that cannot be parsed leaves all six scores at zero, and the start still
		// reaches the sound question.
		assertArrayEquals(new int[6], phone.midlet.titleCanvas.scores);
		phone.until(101);
	}
}
