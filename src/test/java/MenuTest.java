/*
 * Runs the real MIDlet on the emulated phone through loading, the sound question, menu moves with
 * wrap-round, the sub-screens and how they go back, the level list and exit. One test instead lets
 * the MIDlet's own timer run after the host pauses and restarts it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Timer;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class MenuTest {

	/**
	 * Reads the private menuItems array of the title canvas.
	 */
	private static String menuItem(Phone phone, int index) throws Exception {
		return ((String[]) Phone.get(phone.midlet.titleCanvas, "menuItems"))[index];
	}

	@Test
	public void startShowsTheThreeLoadingScreensThenTheSoundQuestion() throws Exception {
		Phone phone = Phone.start();
		assertSame(phone.midlet.titleCanvas, phone.current());
		assertEquals(0, GreenHornetMIDlet.state);
		// After states 1000 and 2000 the state holds at 2000 for 40 frames and turns to 101 on the
		// next frame.
		phone.until(1000);
		phone.until(2000);
		phone.frames(40);
		assertEquals(2000, GreenHornetMIDlet.state);
		phone.frame();
		assertEquals(101, GreenHornetMIDlet.state);
	}

	@Test
	public void yesTurnsSoundOnAndFireOnTheIntroOpensTheMenu() throws Exception {
		Phone phone = Phone.start();
		phone.until(101);
		// FIRE does nothing on the sound question. LEFT_SOFT answers yes here, as STAR does in
		// Phone.atMenu.
		phone.press(Phone.FIRE);
		assertEquals(101, GreenHornetMIDlet.state);
		phone.press(Phone.LEFT_SOFT);
		assertEquals(1, GreenHornetMIDlet.state);
		assertEquals(0, phone.midlet.soundOff);
		assertEquals("SOUND OFF", menuItem(phone, 2));
		phone.press(Phone.FIRE);
		phone.until(2);
	}

	/** The host pauses the game (a call, the window minimised) and starts it again: the game's clock runs on. */
	@Test
	public void theGameRunsOnAfterAPause() throws Exception {
		Phone phone = Phone.start();
		// No frame is driven in this test. loadProgress can only change through the MIDlet's own
		// timer, which is read after startApp and cancelled in finally so it does not tick on into
		// later tests.
		Object progress = Phone.get(phone.midlet.titleCanvas, "loadProgress");
		MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
		access.pauseApp();
		access.startApp();
		Timer timer = (Timer) Phone.get(phone.midlet, "timer");
		try {
			// Polls at most 100 times, 50 ms apart, so about five seconds, until the value differs
			// from the one read before the pause.
			for (int i = 0; progress.equals(Phone.get(phone.midlet.titleCanvas, "loadProgress")); i++) {
				assertTrue("no frame after the start", i < 100);
				Thread.sleep(50);
			}
		} finally {
			timer.cancel();
		}
	}

	@Test
	public void noTurnsSoundOff() throws Exception {
		Phone phone = Phone.start();
		phone.until(101);
		// POUND answers no, and the third menu label then offers to turn sound on.
		phone.press(Phone.POUND);
		assertEquals(1, GreenHornetMIDlet.state);
		assertEquals(1, phone.midlet.soundOff);
		assertEquals("SOUND ON", menuItem(phone, 2));
	}

	@Test
	public void upAndDownWrapRoundAndFireOpensTheChosenEntry() throws Exception {
		Phone phone = Phone.atMenu(false);
		// UP from the first entry wraps to the last, the first DOWN wraps back, and the second
		// DOWN lands on the second entry. That is the same entry a single DOWN opens in the next
		// test (state 21).
		phone.press(Phone.UP);
		phone.press(Phone.DOWN);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertEquals(21, GreenHornetMIDlet.state);
	}

	@Test
	public void instructionsTopScoreAndAboutGoBackWithPoundOrRightSoft() throws Exception {
		Phone phone = Phone.atMenu(false);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertEquals(21, GreenHornetMIDlet.state);
		phone.press(Phone.POUND);
		assertEquals(2, GreenHornetMIDlet.state);
		phone.press(Phone.DOWN);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertEquals(23, GreenHornetMIDlet.state);
		// STAR does not leave this screen. Only POUND or RIGHT_SOFT go back.
		phone.press(Phone.STAR);
		assertEquals(23, GreenHornetMIDlet.state);
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(2, GreenHornetMIDlet.state);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertEquals(24, GreenHornetMIDlet.state);
		// Two DOWN presses and one UP leave the text scrolled by 1.
		phone.press(Phone.DOWN);
		phone.press(Phone.DOWN);
		phone.press(Phone.UP);
		assertEquals(1, Phone.get(phone.midlet.titleCanvas, "scrollOffset"));
		phone.press(Phone.POUND);
		assertEquals(2, GreenHornetMIDlet.state);
	}

	@Test
	public void theThirdItemSwitchesSoundAndItsLabelFollows() throws Exception {
		Phone phone = Phone.atMenu(true);
		// The two DOWN presses reach the third entry. Each FIRE toggles soundOff and its label,
		// and the menu stays in state 2.
		phone.press(Phone.DOWN);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertEquals(1, phone.midlet.soundOff);
		assertEquals("SOUND ON", menuItem(phone, 2));
		phone.press(Phone.FIRE);
		assertEquals(0, phone.midlet.soundOff);
		assertEquals("SOUND OFF", menuItem(phone, 2));
		assertEquals(2, GreenHornetMIDlet.state);
	}

	@Test
	public void startGameShowsTheStoryThenTheLevelsAndFireStartsTheChosenLevel() throws Exception {
		Phone phone = Phone.atMenu(false);
		// With the level index unlocked only up to 1, DOWN stops at index 1, and starting it plays
		// level 2.
		phone.midlet.titleCanvas.unlockedLevel = 1;
		phone.press(Phone.FIRE);
		assertEquals(20, GreenHornetMIDlet.state);
		phone.press(Phone.DOWN);
		assertEquals(1, Phone.get(phone.midlet.titleCanvas, "scrollOffset"));
		phone.press(Phone.FIRE);
		assertEquals(3, GreenHornetMIDlet.state);
		phone.press(Phone.DOWN);
		phone.press(Phone.DOWN);
		assertEquals("LEVEL 3 is locked", 1, phone.midlet.titleCanvas.levelIndex);
		// The menu music is read before the game starts so the test can check that it gets closed.
		Player menuMusic = (Player) Phone.get(phone.midlet.titleCanvas, "music");
		phone.press(Phone.FIRE);
		phone.frame();
		assertSame(phone.midlet.gameCanvas, phone.current());
		assertEquals(Player.CLOSED, menuMusic.getState());
		assertEquals(0, phone.midlet.gameCanvas.state);
		assertEquals(2, phone.midlet.gameCanvas.level);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone phone = Phone.atMenu(true);
		// UP wraps to the last entry. Choosing it clears titleCanvas and ends the MIDlet, so the
		// host no longer runs it.
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		assertEquals(25, GreenHornetMIDlet.state);
		assertNull(phone.midlet.titleCanvas);
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
