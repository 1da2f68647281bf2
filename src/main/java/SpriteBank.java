/*
 * Loads four sprite sheets, each a PNG plus a text index of named rectangles, and resolves frame
 * names to Frame objects for drawing. Each loaded sheet is kept as five Sprite objects with fixed
 * transforms, so drawing a rotated or mirrored frame needs no per-call transform change.
 * lookupFrame maps a name suffix to a rotation and searches the sets in order. drawFrame clips to
 * the frame's rectangle and moves the matching sheet so that region lands at the target point. The
 * constructor must run before either static method, and GameCanvas.graphics must already be set,
 * since it is copied into graphics there.
 */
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
    /**
     * Per set, maps a frame name to int[]{offsetX, offsetY, width, height} in the unrotated sheet.
     */
    public static Hashtable[] frameTables = new Hashtable[SET_COUNT];
    public static Sprite[] plainSprites = new Sprite[SET_COUNT];
    public static Sprite[] rot270Sprites = new Sprite[SET_COUNT];
    public static Sprite[] rot180Sprites = new Sprite[SET_COUNT];
    public static Sprite[] rot90Sprites = new Sprite[SET_COUNT];
    public static Sprite[] mirrorSprites = new Sprite[SET_COUNT];
    /**
     * Untransformed sheet sizes, which Frame.setTransform needs to remap offsets.
     */
    public static int[] frameWidths = new int[SET_COUNT];
    public static int[] frameHeights = new int[SET_COUNT];
    public static Graphics graphics;

    public SpriteBank(String path) throws IOException {
        int set = 0;
        while (set < SET_COUNT) {
            SpriteBank.frameTables[set] = new Hashtable();
            graphics = GameCanvas.graphics;
            DataInputStream dataInputStream = new DataInputStream(GameLib.loadResource(path + "/" + set + ".txt"));
            if (dataInputStream != null) {
                try {
                    String line;
                    while ((line = Settings.readLine(dataInputStream, false)) != null) {
                        // Index lines read "name;x;y;w;h"; fields after the fifth are ignored.
                        String[] fields = Settings.split(line, SEPARATOR);
                        int[] bounds = new int[]{Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4])};
                        SpriteBank.frameTables[set].put(fields[0], bounds);
                    }
                }
                catch (EOFException eOFException) {}
                dataInputStream.close();
                System.gc();
                Image image = Image.createImage(path + "/" + set + ".png");
                SpriteBank.plainSprites[set] = new Sprite(image);
                SpriteBank.rot270Sprites[set] = new Sprite(image);
                SpriteBank.rot270Sprites[set].setTransform(Sprite.TRANS_ROT270);
                SpriteBank.rot180Sprites[set] = new Sprite(image);
                SpriteBank.rot180Sprites[set].setTransform(Sprite.TRANS_ROT180);
                SpriteBank.rot90Sprites[set] = new Sprite(image);
                SpriteBank.rot90Sprites[set].setTransform(Sprite.TRANS_ROT90);
                SpriteBank.mirrorSprites[set] = new Sprite(image);
                SpriteBank.mirrorSprites[set].setTransform(Sprite.TRANS_MIRROR);
                SpriteBank.frameWidths[set] = SpriteBank.plainSprites[set].getWidth();
                SpriteBank.frameHeights[set] = SpriteBank.plainSprites[set].getHeight();
            }
            ++set;
        }
    }

    public static final void drawFrame(int x, int y, Frame frame) {
        // A standalone image is drawn whole with the full-screen clip.
        if (frame.image != null) {
            SpriteBank.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            SpriteBank.graphics.drawImage(frame.image, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // The clip limits painting to the frame, and shifting the sheet by the offsets puts the
        // region's corner at (x, y): offset (32, 16) drawn at (100, 50) places the sheet at (68,
        // 34).
        SpriteBank.graphics.setClip(x, y, frame.width, frame.height);
        if (frame.transform == Sprite.TRANS_NONE) {
            SpriteBank.plainSprites[frame.setIndex].setPosition(x - frame.offsetX, y - frame.offsetY);
            SpriteBank.plainSprites[frame.setIndex].paint(SpriteBank.graphics);
        } else if (frame.transform == Sprite.TRANS_ROT270) {
            SpriteBank.rot270Sprites[frame.setIndex].setPosition(x - frame.offsetX, y - frame.offsetY);
            SpriteBank.rot270Sprites[frame.setIndex].paint(SpriteBank.graphics);
        } else if (frame.transform == Sprite.TRANS_ROT180) {
            // setTransform leaves offsets unchanged for a half turn, so the region is placed from
            // the opposite corner here: a sheet 128 wide with offsetX 32 and width 16 is set at x
            // - 80.
            SpriteBank.rot180Sprites[frame.setIndex].setPosition(x - SpriteBank.rot180Sprites[frame.setIndex].getWidth() + frame.offsetX + frame.width, y - SpriteBank.rot180Sprites[frame.setIndex].getHeight() + frame.offsetY + frame.height);
            SpriteBank.rot180Sprites[frame.setIndex].paint(SpriteBank.graphics);
        } else if (frame.transform == Sprite.TRANS_ROT90) {
            SpriteBank.rot90Sprites[frame.setIndex].setPosition(x - frame.offsetX, y - frame.offsetY);
            SpriteBank.rot90Sprites[frame.setIndex].paint(SpriteBank.graphics);
        } else if (frame.transform == Sprite.TRANS_MIRROR) {
            SpriteBank.mirrorSprites[frame.setIndex].setPosition(x - frame.offsetX, y - frame.offsetY);
            SpriteBank.mirrorSprites[frame.setIndex].paint(SpriteBank.graphics);
        }
        // Restores the full-screen clip for later drawing.
        SpriteBank.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static final Frame lookupFrame(String name) {
        int transform = Sprite.TRANS_NONE;
        int length = name.length();
        // Each suffix strips three characters and picks the rotation, so "spaceship2_up" looks up
        // "spaceship2" and uses TRANS_ROT270.
        if (name.endsWith("_up")) {
            transform = Sprite.TRANS_ROT270;
            length -= 3;
        }
        if (name.endsWith("_dn")) {
            transform = Sprite.TRANS_ROT90;
            length -= 3;
        }
        if (name.endsWith("_lv")) {
            transform = Sprite.TRANS_ROT180;
            length -= 3;
        }
        Frame frame = new Frame();
        int set = 0;
        int[] bounds = null;
        // The first set holding the name wins; set is one past it when the loop ends, hence set -
        // 1 below.
        while (set < SET_COUNT && bounds == null) {
            bounds = (int[])frameTables[set].get(name.substring(0, length));
            ++set;
        }
        // An unknown name falls back to a standalone PNG named with the full name, suffix
        // included; if that fails too, a Frame with no image and size 0 is returned, never null.
        if (bounds == null) {
            System.out.println("ERROR not found: " + name.substring(0, length) + ", s = '" + name + "'");
            try {
                frame.image = Image.createImage("/" + name + ".png");
            }
            catch (Exception exception) {
                return frame;
            }
        } else {
            frame.setIndex = set - 1;
            frame.offsetX = bounds[0];
            frame.offsetY = bounds[1];
            frame.width = bounds[2];
            frame.height = bounds[3];
            frame.setTransform(transform);
        }
        return frame;
    }
}
