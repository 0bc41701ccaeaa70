import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The phone of the tests: MicroEmulator's headless host with a 240x320 screen, running the real MIDlet.
 * The game's own timer is stopped and the test is the clock: each frame runs the game's timer task once
 * and waits for the host to paint; keys and commands go through the host's event thread.
 */
final class Phone {
	/**
	 * Key codes as the host delivers them: negative for arrows, centre and soft keys, and the
	 * standard codes for `*` and `#`.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND;

	private static Common host;

	GreenHornetMIDlet midlet;
	private GameTimerTask tick;
	private DisplayAccess display;

	/** Starts the MIDlet as the phone does; a fresh phone has an empty record store. */
	static Phone start() throws Exception {
		// The host is built once per JVM and reused. Each start only swaps in a new in-memory
		// record store, so no test sees another's scores.
		if (host == null) {
			host = new Common(new EmulatorContext() {
				private DisplayComponent displayComponent = new NoUiDisplayComponent();
				private InputMethod inputMethod = new J2SEInputMethod();
				private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
				private FontManager fontManager = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() { return displayComponent; }
				public InputMethod getDeviceInputMethod() { return inputMethod; }
				public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
				public FontManager getDeviceFontManager() { return fontManager; }
				public InputStream getResourceAsStream(String name) { return GreenHornetMIDlet.class.getResourceAsStream(name); }
				public boolean platformRequest(String url) { return false; }
			});
			// The system class loader lets the MIDlet share the tests' classes, which the cast to
			// GreenHornetMIDlet and the direct ScoreStore calls rely on.
			host.initParams(new ArrayList<String>(Arrays.asList("--quiet", "--usesystemclassloader", "--resizableDevice", "240", "320", "GreenHornetMIDlet")),
					new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		}
		host.setRecordStoreManager(new MemoryRecordStoreManager());
		return restart();
	}

	/** Starts a fresh phone and answers the sound question: YES with `*`, NO with `#`; FIRE then opens the menu. */
	static Phone atMenu(boolean sound) throws Exception {
		Phone phone = start();
		phone.until(101);
		phone.press(sound ? STAR : POUND);
		phone.press(FIRE);
		phone.until(2);
		return phone;
	}

	/** From the main menu: START GAME, the story, the level list, that level (it must be open) in play. */
	GameCanvas play(int level) throws Exception {
		press(FIRE);
		press(FIRE);
		for (int i = 1; i < level; i++) {
			press(DOWN);
		}
		press(FIRE);
		// Up to ten frames for the game to be both shown and in state 0.
		for (int i = 0; midlet.gameCanvas.state != 0 || current() != midlet.gameCanvas; i++) {
			if (i == 10) {
				throw new AssertionError("no game after " + i + " frames");
			}
			frame();
		}
		return midlet.gameCanvas;
	}

	/** Plays the first level, scores the hits and loses the last life: FIRE on the game over shows the scores. */
	void endGame(int hits) throws Exception {
		GameCanvas game = play(1);
		set(game, "hitCount", hits);
		set(game, "lives", 1);
		set(game, "damageLevel", 60);
		endScreen();
		press(FIRE);
		until(9);
	}

	/** Frames until the game shows its end screen (level won or game over). */
	void endScreen() throws Exception {
		// Up to 120 frames for state 1, then one frame more before the caller presses a key.
		for (int i = 0; midlet.gameCanvas.state != 1; i++) {
			if (i == 120) {
				throw new AssertionError("the level has not ended");
			}
			frame();
		}
		frame();
	}

	/** Ends the running MIDlet and starts it again on the same record store, with its classes as new. */
	static Phone restart() throws Exception {
		// Statics survive a restart because the classes are shared, so ScoreStore's cached state
		// is cleared to make the new MIDlet open the store again.
		for (String name : new String[] {"store", "cached"}) {
			field(ScoreStore.class, name).set(null, null);
		}
		field(ScoreStore.class, "opened").set(null, false);
		host.initMIDlet(true);
		Phone phone = new Phone();
		phone.midlet = (GreenHornetMIDlet) MIDletBridge.getCurrentMIDlet();
		((Timer) field(GreenHornetMIDlet.class, "timer").get(phone.midlet)).cancel();
		phone.tick = new GameTimerTask(phone.midlet);
		set(phone.midlet.gameCanvas, "random", new Random(7));
		set(phone.midlet.gameCanvas, "imageRandom", new Random(7));
		phone.display = MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess();
		phone.sync();
		return phone;
	}

	/** One tick of the game's timer, painted by the host. */
	void frame() throws Exception {
		// Handles queued keys before the tick, and after painting waits for what the paint queued.
		sync();
		tick.run();
		display.serviceRepaints();
		sync();
	}

	void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** Presses and releases a key, then paints a frame. */
	void press(int key) throws Exception {
		display.keyPressed(key);
		display.keyReleased(key);
		frame();
	}

	/** Frames until the menu reaches the state; fails after a thousand. */
	void until(int menuState) throws Exception {
		for (int i = 0; GreenHornetMIDlet.state != menuState; i++) {
			if (i == 1000) {
				throw new AssertionError("menu state " + GreenHornetMIDlet.state + ", not " + menuState);
			}
			frame();
		}
	}

	Displayable current() {
		return display.getCurrent();
	}

	/** Chooses the command with this label on the current screen, as its soft key does. */
	void command(String label) throws Exception {
		for (Object ui : display.getCurrentUI().getCommandsUI()) {
			Command command = ((CommandUI) ui).getCommand();
			if (command.getLabel().equals(label)) {
				display.commandAction(command, current());
				sync();
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + current());
	}

	/** Types into the form's text field at index. */
	void type(int index, String text) {
		((TextField) ((Form) current()).get(index)).setString(text);
	}

	static Object get(Object object, String name) throws Exception {
		return field(object.getClass(), name).get(object);
	}

	static void set(Object object, String name, Object value) throws Exception {
		field(object.getClass(), name).set(object, value);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Waits until the host's event thread has run all that is queued, and what that queued; a MIDlet that has ended has none. */
	private void sync() throws Exception {
		// An ended MIDlet's display gets no serial calls, so awaiting the latch would hang.
		if (MIDletBridge.getCurrentMIDlet() != midlet) {
			return;
		}
		final Object dispatcher = get(display.getDisplay(), "eventDispatcher");
		final Field head = field(EventDispatcher.class, "head");
		final CountDownLatch idle = new CountDownLatch(1);
		// The runnable queues itself again until the dispatcher's queue is empty, so events queued
		// by earlier events are drained too. The await has no timeout.
		display.getDisplay().callSerially(new Runnable() {
			public void run() {
				synchronized (dispatcher) {
					try {
						if (head.get(dispatcher) == null) {
							idle.countDown();
						} else {
							display.getDisplay().callSerially(this);
						}
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		});
		idle.await();
	}
}
