import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

/** The test harness: starts the game once in MicroEmulator, inside this JVM, and drives it through its keys. */
public final class Emulator {
	/**
	 * Raw key codes handed to KeyState; the negative values are the host's device codes for the
	 * soft key, the arrows and fire.
	 */
	public static final int SOFT_LEFT = -6, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	/**
	 * Indexes of the main menu's items in the order of mainMenu.names, which select() steps the
	 * marker to.
	 */
	public static final int START = 0, HIGH_SCORES = 1, HELP = 2, ENTER_NAME = 3, SOUND = 4, BOUNDS = 5, ABOUT = 6, EXIT = 7;
	/**
	 * The host runs once per JVM, so only the first call starts it; later calls only wait for the
	 * menu.
	 */
	private static boolean started;

	/** Starts the host on the project's descriptor, once, and waits for the main menu. */
	public static synchronized void start() {
		if (!started) {
			started = true;
			// The system class loader puts the game's statics in the same classes the tests read,
			// and in-memory record stores make every JVM start with empty saves.
			org.microemu.app.Main.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad",
					System.getProperty("descriptor"), "GameLib" });
		}
		// Each test must begin on the main menu, so even a later call waits for it.
		waitFor("the main menu", () -> GameCanvas2.gameState == GameCanvas2.STATE_MAIN_MENU);
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		// After 20 seconds the failure names the state the game is stuck in.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + ", in game state " + GameCanvas2.gameState);
			}
			sleep(10);
		}
	}

	public static void waitForState(int state) {
		waitFor("game state " + state, () -> GameCanvas2.gameState == state);
	}

	/** Presses and releases a key, as GameCanvas.keyPressed and keyReleased do, a few frames apart. */
	public static void press(int keyCode) {
		KeyState.pressKey(keyCode, GameLib.canvas);
		// The key is held long enough for the game loop to see it on at least one frame.
		sleep(150);
		KeyState.releaseKey(keyCode, GameLib.canvas);
		sleep(100);
	}

	/** Moves the marker of the main menu to the item and selects it. */
	public static void select(int item) {
		// The loops end only if every press moves the marker, so the main menu must be showing.
		while (GameCanvas2.mainMenu.selectedIndex > item) {
			press(UP);
		}
		while (GameCanvas2.mainMenu.selectedIndex < item) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Starts a new game from the main menu (a run with no lives left is over) and waits until it plays. */
	public static void newGame() {
		// With no lives left, START begins a new run instead of continuing the current one.
		if (GameCanvas2.player != null) {
			GameCanvas2.player.lives = 0;
		}
		select(START);
		waitForState(GameCanvas2.STATE_PLAYING);
	}

	/** Pauses the loop the way the host does, so that a test can call the game's methods on state it sets up. */
	public static void hostPause() {
		GameLib.instance.pauseApp();
		sleep(200);
	}

	/** Resumes as the host does: startApp shows the canvas again, and the host hides it first; waits for both. */
	public static void hostResume() {
		GameLib.instance.startApp();
		for (int round = 0; round < 2; round++) {
			boolean[] ran = { false };
			Display.getDisplay(GameLib.instance).callSerially(() -> ran[0] = true);
			waitFor("the host's display events", () -> ran[0]);
		}
	}

	/** Reads a private field of the game. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object target, String name) {
		try {
			return (T) open(target.getClass().getDeclaredField(name)).get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object target, String name, Object value) {
		try {
			open(target.getClass().getDeclaredField(name)).set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls a private method of the game; the arguments are ints. */
	public static Object call(Object target, String name, int... args) {
		// The first declared method with this name is called; overloads are not told apart, and
		// the ints are passed boxed.
		for (Method method : target.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				Object[] boxed = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					boxed[i] = args[i];
				}
				try {
					return open(method).invoke(target, boxed);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("no method " + name);
	}

	private static <T extends AccessibleObject> T open(T member) {
		member.setAccessible(true);
		return member;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
