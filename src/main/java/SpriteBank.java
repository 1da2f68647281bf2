import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteBank {
    private static final char SEPARATOR = ';';
    public static final int SET_COUNT = 4;
    public static Hashtable[] frameTables = new Hashtable[SET_COUNT];
    public static Sprite[] plainSprites = new Sprite[SET_COUNT];
    public static Sprite[] rot270Sprites = new Sprite[SET_COUNT];
    public static Sprite[] rot180Sprites = new Sprite[SET_COUNT];
    public static Sprite[] rot90Sprites = new Sprite[SET_COUNT];
    public static Sprite[] mirrorSprites = new Sprite[SET_COUNT];
    public static int[] frameWidths = new int[SET_COUNT];
    public static int[] frameHeights = new int[SET_COUNT];
    public static Graphics graphics;

    public SpriteBank(String string) throws IOException {
        int n = 0;
        while (n < SET_COUNT) {
            SpriteBank.frameTables[n] = new Hashtable();
            graphics = GameCanvas.graphics;
            DataInputStream dataInputStream = new DataInputStream(GameLib.loadResource(string + "/" + n + ".txt"));
            if (dataInputStream != null) {
                try {
                    String string2;
                    while ((string2 = Settings.readLine(dataInputStream, false)) != null) {
                        String[] stringArray = Settings.split(string2, SEPARATOR);
                        int[] nArray = new int[]{Integer.parseInt(stringArray[1]), Integer.parseInt(stringArray[2]), Integer.parseInt(stringArray[3]), Integer.parseInt(stringArray[4])};
                        SpriteBank.frameTables[n].put(stringArray[0], nArray);
                    }
                }
                catch (EOFException eOFException) {}
                dataInputStream.close();
                System.gc();
                Image image = Image.createImage(string + "/" + n + ".png");
                SpriteBank.plainSprites[n] = new Sprite(image);
                SpriteBank.rot270Sprites[n] = new Sprite(image);
                SpriteBank.rot270Sprites[n].setTransform(Sprite.TRANS_ROT270);
                SpriteBank.rot180Sprites[n] = new Sprite(image);
                SpriteBank.rot180Sprites[n].setTransform(Sprite.TRANS_ROT180);
                SpriteBank.rot90Sprites[n] = new Sprite(image);
                SpriteBank.rot90Sprites[n].setTransform(Sprite.TRANS_ROT90);
                SpriteBank.mirrorSprites[n] = new Sprite(image);
                SpriteBank.mirrorSprites[n].setTransform(Sprite.TRANS_MIRROR);
                SpriteBank.frameWidths[n] = SpriteBank.plainSprites[n].getWidth();
                SpriteBank.frameHeights[n] = SpriteBank.plainSprites[n].getHeight();
            }
            ++n;
        }
    }

    public static final void drawFrame(int n, int n2, Frame frame) {
        if (frame.image != null) {
            SpriteBank.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            SpriteBank.graphics.drawImage(frame.image, n, n2, Graphics.TOP | Graphics.LEFT);
            return;
        }
        SpriteBank.graphics.setClip(n, n2, frame.width, frame.height);
        if (frame.transform == Sprite.TRANS_NONE) {
            SpriteBank.plainSprites[frame.setIndex].setPosition(n - frame.offsetX, n2 - frame.offsetY);
            SpriteBank.plainSprites[frame.setIndex].paint(SpriteBank.graphics);
        } else if (frame.transform == Sprite.TRANS_ROT270) {
            SpriteBank.rot270Sprites[frame.setIndex].setPosition(n - frame.offsetX, n2 - frame.offsetY);
            SpriteBank.rot270Sprites[frame.setIndex].paint(SpriteBank.graphics);
        } else if (frame.transform == Sprite.TRANS_ROT180) {
            SpriteBank.rot180Sprites[frame.setIndex].setPosition(n - SpriteBank.rot180Sprites[frame.setIndex].getWidth() + frame.offsetX + frame.width, n2 - SpriteBank.rot180Sprites[frame.setIndex].getHeight() + frame.offsetY + frame.height);
            SpriteBank.rot180Sprites[frame.setIndex].paint(SpriteBank.graphics);
        } else if (frame.transform == Sprite.TRANS_ROT90) {
            SpriteBank.rot90Sprites[frame.setIndex].setPosition(n - frame.offsetX, n2 - frame.offsetY);
            SpriteBank.rot90Sprites[frame.setIndex].paint(SpriteBank.graphics);
        } else if (frame.transform == Sprite.TRANS_MIRROR) {
            SpriteBank.mirrorSprites[frame.setIndex].setPosition(n - frame.offsetX, n2 - frame.offsetY);
            SpriteBank.mirrorSprites[frame.setIndex].paint(SpriteBank.graphics);
        }
        SpriteBank.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static final Frame lookupFrame(String string) {
        int n = Sprite.TRANS_NONE;
        int n2 = string.length();
        if (string.endsWith("_up")) {
            n = Sprite.TRANS_ROT270;
            n2 -= 3;
        }
        if (string.endsWith("_dn")) {
            n = Sprite.TRANS_ROT90;
            n2 -= 3;
        }
        if (string.endsWith("_lv")) {
            n = Sprite.TRANS_ROT180;
            n2 -= 3;
        }
        Frame frame = new Frame();
        int n3 = 0;
        int[] nArray = null;
        while (n3 < SET_COUNT && nArray == null) {
            nArray = (int[])frameTables[n3].get(string.substring(0, n2));
            ++n3;
        }
        if (nArray == null) {
            System.out.println("ERROR not found: " + string.substring(0, n2) + ", s = '" + string + "'");
            try {
                frame.image = Image.createImage("/" + string + ".png");
            }
            catch (Exception exception) {
                return frame;
            }
        } else {
            frame.setIndex = n3 - 1;
            frame.offsetX = nArray[0];
            frame.offsetY = nArray[1];
            frame.width = nArray[2];
            frame.height = nArray[3];
            frame.setTransform(n);
        }
        return frame;
    }
}
