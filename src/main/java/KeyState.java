/*
 * Static key-state table filled by GameCanvas key events: each mapped flag is set on press and
 * cleared on release. Screens read the flags and clear them to consume one press, and resetKeys
 * clears all of them. lastKey holds the most recent pressed code. The soft keys are matched by raw
 * code before any game-action lookup, and the remaining keys match either a game action or a
 * number key.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyState {
  public static boolean left, right, up, fire, down, key0, key3, key1, key9, key7,
      softLeftPressed, softRightPressed;
  public static int softLeftKey, softLeftKey2, softRightKey,
      softRightKey2, lastKey;

  static {
    // Soft keys use raw codes -6 and -7; the alternate codes are 0, so a key code of 0 would also
    // count as the left soft key.
    softLeftKey = -6;
    softLeftKey2 = 0;
    softRightKey = -7;
    softRightKey2 = 0;
  }

  public static void pressKey(int keyCode, Canvas canvas) {
    // lastKey is set only on press and is not cleared on release; HighScoreScreen clears it when
    // it consumes a match.
    lastKey = keyCode;
    setKeyState(keyCode, canvas, true);
  }

  public static void releaseKey(int keyCode, Canvas canvas) {
    setKeyState(keyCode, canvas, false);
  }

  public static void resetKeys() {
    lastKey = 0;
    softRightPressed = softLeftPressed = key7 = key9 = key1 = key3 = key0 = down =
        fire = up = right = left = false;
  }

  protected static void setKeyState(int keyCode, Canvas canvas, boolean isPressed) {
    if (keyCode == softLeftKey || keyCode == softLeftKey2) {
      softLeftPressed = isPressed;
    } else if (keyCode == softRightKey || keyCode == softRightKey2) {
      softRightPressed = isPressed;
    } else {
      // Checks run in order and the first match wins, so a code mapped to UP or equal to KEY_NUM2
      // sets only up.
      int gameAction = canvas.getGameAction(keyCode);
      if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
        up = isPressed;
      } else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
        left = isPressed;
      } else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
        right = isPressed;
      } else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
        down = isPressed;
      } else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
        fire = isPressed;
      } else if (keyCode == Canvas.KEY_NUM1) {
        key1 = isPressed;
      } else if (keyCode == Canvas.KEY_NUM3) {
        key3 = isPressed;
      } else if (keyCode == Canvas.KEY_NUM7) {
        key7 = isPressed;
      } else if (keyCode == Canvas.KEY_NUM9) {
        key9 = isPressed;
      } else if (keyCode == Canvas.KEY_NUM0) {
        key0 = isPressed;
      }
    }
  }
} // EOF: KeyState
