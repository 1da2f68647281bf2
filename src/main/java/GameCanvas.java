/*
 * Full-screen canvas that, on each paint, publishes the Graphics in a static field, lets the
 * current game state render and then draws the debug text in red at the bottom-left corner. Key
 * presses and releases go to KeyState, hiding the canvas pauses the game, and refresh repaints
 * synchronously.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
	public static boolean smallGraphics = false;
	public static int screenWidth;
	public static int screenHeight;
	public static volatile Graphics graphics;
	public static String text = "";

	public GameCanvas() {
		setFullScreenMode(true);
	}

	public final void paint(Graphics g) {
		// Other classes draw through this shared field, and GameLib waits for it to become
		// non-null before initialising the game.
		graphics = g;
		if (GameLib.gameState != null) {
			GameLib.gameState.render();
		}
		g.setColor(0xFF0000);
		g.drawString(text, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
	}

	public void refresh() {
		repaint();
		// serviceRepaints blocks until the queued paint has run, so each game-loop frame is drawn
		// before the loop continues.
		serviceRepaints();
	}

	public static void setImage(Image image) {
	}

	protected void keyPressed(int keyCode) {
		KeyState.pressKey(keyCode, this);
	}

	protected void keyReleased(int keyCode) {
		KeyState.releaseKey(keyCode, this);
	}

	public void hideNotify() {
		GameCanvas2.pauseGame();
	}
}
