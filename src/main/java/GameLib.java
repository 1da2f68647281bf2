/*
 * MIDlet that owns the game loop: the constructor runs the registration check, creates the canvas
 * and game state and starts a thread whose run method spins until startApp sets running. That
 * thread waits for a first paint, initialises the game, then repeatedly updates state, repaints
 * synchronously and busy-waits so that frames start at least 30 ms apart. Pausing only makes the
 * loop yield. Leaving the loop, by destroyApp clearing running or by any exception, destroys the
 * state, saves settings and notifies the platform.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameLib extends MIDlet implements Runnable {
	private static final char SEP = ';';

	public static volatile boolean running = false;
	public static GameLib instance;
	public static GameCanvas2 gameState;
	public static Thread gameThread;
	public static GameCanvas canvas;
	public static long idleSince;
	public static long lastFrameTime;
	public static boolean paused = false;

	public GameLib() {
		GlomoRegStarter.start(this);
		instance = this;
		canvas = new GameCanvas();
		gameState = new GameCanvas2();
		gameThread = new Thread(this);
		gameThread.start();
	}

	public static final InputStream loadResource(String name) {
		return instance.getClass().getResourceAsStream(name);
	}

	protected void startApp() {
		paused = false;
		running = true;
		Display.getDisplay(instance).setCurrent(canvas);
	}

	protected void pauseApp() {
		paused = true;
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
		GameCanvas2.saveSettings();
		gameThread = null;
		System.gc();
	}

	private static void initGame() throws Exception {
		// Each refresh forces a paint; the loop ends once paint has stored a Graphics object.
		while (GameCanvas.graphics == null) {
			canvas.refresh();
		}
		try {
			gameState.initGame();
		} catch (Exception e) {
			System.out.println("ERROR: GameLib.Init() - " + e);
		}
		KeyState.resetKeys();
	}

	public void run() {
		// Spins without sleeping until startApp sets running.
		while (!running) {
		}
		try {
			initGame();
			while (running) {
				if (paused) {
					Thread.yield();
					continue;
				}
				gameState.update();
				// The update may have cleared running, in which case no further frame is drawn.
				if (running) {
					canvas.refresh();
					Thread.yield();
				}
				// lastFrameTime starts at 0, so this fires on the first pass; later it fires
				// whenever more than 3000 ms passed since the previous frame stamp.
				if (System.currentTimeMillis() - lastFrameTime > 3000) {
					GameCanvas2.pauseGame();
				}
				// Busy-waits until 30 ms have passed since the previous stamp, capping the loop at
				// about 33 frames per second.
				while (System.currentTimeMillis() - lastFrameTime < 30) {
				}
				lastFrameTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
		}
		gameState.destroy();
		GameCanvas2.saveSettings();
		// destroyApp clears running and saves settings a second time before the platform is told
		// the MIDlet is done.
		destroyApp(true);
		notifyDestroyed();
	}
} // Eof: GameLib
