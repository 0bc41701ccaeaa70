import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class ScoresTest {

	@Test
	public void theFormTakesNameAndEmailAndOkShowsTheSummaryWithTheGamesTotal() throws Exception {
		Phone phone = Phone.atMenu(false);
		phone.endGame(21);
		phone.press(Phone.LEFT_SOFT);
		assertSame(phone.midlet.scoreForm, phone.current());
		phone.type(0, "Bob");
		phone.command("OK");
		assertEquals("Please fill the fields marked with '*'", ((Alert) phone.current()).getString());
		phone.command("OK");
		assertSame(phone.midlet.scoreForm, phone.current());
		phone.type(1, "bob@example.org");
		phone.command("OK");
		assertSame(phone.midlet.pointsForm, phone.current());
		String summary = ((StringItem) phone.midlet.pointsForm.get(0)).getText();
		assertTrue(summary, summary.startsWith("Name: Bob\nEmail: bob@example.org\n"));
		assertTrue(summary, summary.endsWith("Score: 42\n"));
		phone.command("Cancel");
		phone.frame();
		assertSame(phone.midlet.titleCanvas, phone.current());
		assertEquals(2, GreenHornetMIDlet.state);
		assertTrue(ScoreStore.load().endsWith("$Bob::bob@example.org::null::lv0"));
	}
}
