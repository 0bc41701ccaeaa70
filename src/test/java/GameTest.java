/*
 * Drives the real game through the emulated phone of Phone, one frame per timer tick, and checks
 * lane changes, hits, damage, crashes, pick-ups, pause, going to the menu and back, level wins and
 * game over by reading the game's private fields. Phone seeds both of the game's random sources
 * with 7, so the fixed hit counts and scores below come out the same on every run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class GameTest {

	/**
	 * Reads an int field through Phone's reflection and unboxes it.
	 */
	private static int field(GameCanvas game, String name) throws Exception {
		return (Integer) Phone.get(game, name);
	}

	/** Changes lane until the player's car is in the opponent's lane. */
	private static void followOpponent(Phone phone, GameCanvas game) throws Exception {
		// Each pass presses once and then waits three more frames. The loop stops only when both
		// lanes match, so it keeps steering if the opponent moves away.
		while (field(game, "playerLane") != field(game, "opponentLane")) {
			phone.press(field(game, "playerLane") > field(game, "opponentLane") ? Phone.LEFT : Phone.RIGHT);
			phone.frames(3);
		}
	}

	/** Puts an object of the road (1-9 traffic, 10 the health pick-up) just ahead of the player's car. */
	private static void ahead(GameCanvas game, int type) throws Exception {
		// Overwrites slot 0 of the enemy arrays, replacing whatever was there. The object is
		// placed at the x of the player's current lane.
		int lane = ((int[]) Phone.get(game, "laneX"))[field(game, "playerLane")];
		((int[]) Phone.get(game, "enemyTimers"))[0] = type;
		((int[][]) Phone.get(game, "enemyPos"))[0] = new int[] {lane, 250};
	}

	@Test
	public void lanesChangeAndHitsOnTheOtherCarRaiseTheScoreAndItsBar() throws Exception {
		// Sound is on. Play starts in lane 1, the middle lane as the two LEFT presses show: the
		// first reaches 0 and the second stays there.
		Phone phone = Phone.atMenu(true);
		GameCanvas game = phone.play(1);
		assertEquals(1, field(game, "playerLane"));
		phone.press(Phone.LEFT);
		phone.frames(3);
		assertEquals(0, field(game, "playerLane"));
		phone.press(Phone.LEFT);
		phone.frames(3);
		assertEquals(0, field(game, "playerLane"));
		// Digit 6 steers right like RIGHT.
		phone.press(Canvas.KEY_NUM6);
		phone.frames(3);
		assertEquals(1, field(game, "playerLane"));
		followOpponent(phone, game);
		// Digit 5 fires like FIRE. Twenty frames give 4 hits, the shown score is 2 per hit (4 × 2
		// = 8), and the opponent's bar moves to 1.
		phone.press(Canvas.KEY_NUM5);
		phone.frames(20);
		assertEquals(4, field(game, "hitCount"));
		assertEquals(8, game.displayScore);
		assertEquals(1, field(game, "progress"));
	}

	/**
	 * The timeout turns a hang on the closed player into a failure instead of a stuck run.
	 */
	@Test(timeout = 10000)
	public void aShotSoundWhosePlayerHasClosedDoesNotStopPlay() throws Exception {
		Phone phone = Phone.atMenu(true);
		GameCanvas game = phone.play(1);
		phone.midlet.shotPlayer.close();
		followOpponent(phone, game);
		phone.press(Phone.FIRE);
		phone.frames(20);
		assertEquals(4, field(game, "hitCount"));
	}

	@Test
	public void theOpponentsShotsWearDownThePlayersBar() throws Exception {
		// The player never fires here. The opponent alone raises damageLevel above 0 within 40
		// frames, and it costs no life.
		Phone phone = Phone.atMenu(false);
		GameCanvas game = phone.play(1);
		followOpponent(phone, game);
		phone.frames(40);
		assertTrue(field(game, "damageLevel") > 0);
		assertEquals(3, field(game, "lives"));
	}

	@Test
	public void aCrashIntoTrafficCostsALifeAndTheGameGoesOn() throws Exception {
		Phone phone = Phone.atMenu(false);
		GameCanvas game = phone.play(1);
		// Type 7 is traffic. After 3 frames lives drop from 3 to 2, and 20 frames later the bar is
		// empty and state is back to 0, so play goes on.
		ahead(game, 7);
		phone.frames(3);
		assertEquals(2, field(game, "lives"));
		phone.frames(20);
		assertEquals(0, field(game, "damageLevel"));
		assertEquals(0, game.state);
	}

	@Test
	public void theHealthPickUpRestoresTheBar() throws Exception {
		Phone phone = Phone.atMenu(false);
		GameCanvas game = phone.play(1);
		// A bar at 30 is wiped to 0 by the type 10 pick-up.
		Phone.set(game, "damageLevel", 30);
		ahead(game, 10);
		phone.frames(3);
		assertEquals(0, field(game, "damageLevel"));
	}

	@Test
	public void poundPausesAndResumes() throws Exception {
		Phone phone = Phone.atMenu(false);
		GameCanvas game = phone.play(1);
		phone.press(Phone.POUND);
		assertEquals(2, game.state);
		// While paused frameCount stays still over five frames. RIGHT_SOFT resumes play, and the
		// frame that press runs advances the count again.
		int frame = field(game, "frameCount");
		phone.frames(5);
		assertEquals(frame, field(game, "frameCount"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, game.state);
		assertTrue(field(game, "frameCount") > frame);
	}

	@Test
	public void starGoesToTheMenuAndContinueResumesTheSameGame() throws Exception {
		Phone phone = Phone.atMenu(true);
		GameCanvas game = phone.play(1);
		followOpponent(phone, game);
		phone.press(Phone.FIRE);
		phone.frames(20);
		// The player is read before STAR so the test can check that this same player ends up
		// closed.
		Player overSound = phone.midlet.alertPlayer;
		phone.press(Phone.STAR);
		assertEquals(Player.CLOSED, overSound.getState());
		assertEquals(2, GreenHornetMIDlet.state);
		assertSame(phone.midlet.titleCanvas, phone.current());
		assertEquals("CONTINUE", ((String[]) Phone.get(phone.midlet.titleCanvas, "menuItems"))[0]);
		// CONTINUE brings back the same game object with its 4 hits kept. The shown score is
		// checked one frame later.
		phone.press(Phone.FIRE);
		phone.frame();
		assertSame(game, phone.current());
		assertEquals(0, game.state);
		assertEquals(4, field(game, "hitCount"));
		phone.frame();
		assertEquals(8, game.displayScore);
	}

	@Test
	public void emptyingTheOpponentsBarWinsTheLevelAndUnlocksTheNext() throws Exception {
		Phone phone = Phone.atMenu(true);
		GameCanvas game = phone.play(1);
		followOpponent(phone, game);
		// 116 plus the 4 hits of one shot gives 120, which ends the level as in the last-level
		// test.
		Phone.set(game, "hitCount", 116);
		phone.press(Phone.FIRE);
		phone.endScreen();
		// The bonus is taken from frameCount here, before FIRE. With integer division, 400 frames
		// give 1000 − 20 = 980, and the score is 240 (120 hits × 2) plus that bonus.
		int frames = field(game, "frameCount");
		phone.press(Phone.FIRE);
		phone.until(9);
		assertEquals(240, game.displayScore);
		assertEquals(1000 - frames / 20, game.bonusTime);
		assertEquals(240 + game.bonusTime, game.score);
		assertEquals(1, phone.midlet.titleCanvas.unlockedLevel);
		assertTrue(ScoreStore.load().endsWith("::lv1"));
		phone.press(Phone.FIRE);
		phone.frame();
		assertSame(game, phone.current());
		assertEquals(0, game.state);
		assertEquals(2, game.level);
		// FIRE on the result goes on in the same game object at level 2, with the shown score back
		// at 0.
		assertEquals(0, game.displayScore);
	}

	@Test
	public void theLastLevelWonEndsTheGame() throws Exception {
		Phone phone = Phone.atMenu(false);
		// Unlocking up to index 2 lets play(3) move down to the third level.
		phone.midlet.titleCanvas.unlockedLevel = 2;
		GameCanvas game = phone.play(3);
		assertEquals(3, game.level);
		Phone.set(game, "hitCount", 120);
		phone.endScreen();
		phone.press(Phone.FIRE);
		phone.until(9);
		phone.press(Phone.FIRE);
		assertEquals(9, GreenHornetMIDlet.state);
		phone.press(Phone.STAR);
		assertSame(phone.midlet.scoreForm, phone.current());
	}

	@Test
	public void losingTheLastLifeEndsTheGameAndAQualifyingScoreIsStoredAndShown() throws Exception {
		Phone phone = Phone.atMenu(false);
		// 21 hits give a score of 42. With one life and the bar set to 60, the game ends at once.
		phone.endGame(21);
		assertTrue(phone.midlet.gameCanvas.gameOverShown);
		assertEquals(42, phone.midlet.gameCanvas.score);
		phone.press(Phone.FIRE);
		assertEquals(9, GreenHornetMIDlet.state);
		phone.press(Phone.STAR);
		phone.command("Cancel");
		phone.frame();
		assertEquals(2, GreenHornetMIDlet.state);
		assertEquals("START GAME", ((String[]) Phone.get(phone.midlet.titleCanvas, "menuItems"))[0]);
		assertEquals(0, phone.midlet.gameCanvas.score);
		// After Cancel the menu begins again at START GAME, and three UP presses reach the entry
		// whose FIRE opens state 23, where 42 heads the table.
		phone.press(Phone.UP);
		phone.press(Phone.UP);
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		assertEquals(23, GreenHornetMIDlet.state);
		assertEquals(42, phone.midlet.titleCanvas.scores[0]);
		assertTrue(ScoreStore.load().startsWith("@42/A*0~"));
	}
}
