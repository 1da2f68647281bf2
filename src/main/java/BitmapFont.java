/*
 * Draws text from up to three bitmap fonts, each a strip image of glyphs plus a resource listing
 * its characters and pixel widths. loadFonts must run first to fill the shared static tables.
 * drawText and getTextWidth then upper-case the text and take each character from the first loaded
 * font that contains it, so measured and drawn widths agree.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BitmapFont {
	private static byte[][] charWidths;
	private static String[] charSets;
	private static int fontCount = 0;
	private static Image[] fontImages;
	/**
	 * Each glyph's x position in its strip is the sum of the widths before it: widths 5 and 7 give
	 * offsets 0, 5, 12.
	 */
	private static int[][] charOffsets;

	public static void loadFonts(MIDlet midlet, String s) {
		fontCount = 0;
		charSets = new String[3];
		fontImages = new Image[3];
		charOffsets = new int[3][];
		charWidths = new byte[3][];
		for (int i = 0; i < fontImages.length; i++) {
			try {
				fontImages[i] = Image.createImage(s + "font_" + i + ".png");
				StringBuffer chars = new StringBuffer();
				DataInputStream stream = new DataInputStream(midlet.getClass().getResourceAsStream(
						"/font_" + i));
				try {
					byte count = stream.readByte();
					charOffsets[i] = new int[count + 1];
					charWidths[i] = new byte[count + 1];
					for (int j = 0; j < count; j++) {
						chars.append(stream.readUTF());
						charWidths[i][j] = stream.readByte();
						charOffsets[i][j + 1] = charOffsets[i][j] + charWidths[i][j];
					}
					stream.close();
					// Only fonts whose metrics read completely are counted, and lookups scan
					// indices below this count.
					fontCount++;
				} catch (Exception e) {
				}
				charSets[i] = chars.toString();
			} catch (Exception e) {
			}
		}
	}

	public static void drawText(Graphics graphics, String s, int x, int y, int flags) {
		if ((flags & Graphics.HCENTER) == Graphics.HCENTER)
			x -= getTextWidth(s) >> 1;
		if ((flags & Graphics.RIGHT) == Graphics.RIGHT)
			x -= getTextWidth(s);
		if ((flags & Graphics.BASELINE) == Graphics.BASELINE)
			y -= getFontHeight() >> 1;
		if ((flags & Graphics.BOTTOM) == Graphics.BOTTOM)
			y -= getFontHeight();
		int glyph = -1;
		int cursorX = x;
		s = s.toUpperCase();
		for (int index = 0; index < s.length(); index++) {
			if (s.charAt(index) != ' ') {
				int font = 0;
				while (font < fontCount) {
					glyph = charSets[font].indexOf(s.charAt(index));
					if (glyph == -1) {
						font++;
						continue;
					}
					// Clip to the glyph's cell and draw the whole strip shifted left by the
					// glyph's offset, so only that glyph appears at cursorX.
					graphics.setClip(cursorX, y, charWidths[font][glyph], fontImages[font].getHeight());
					graphics.drawImage(fontImages[font], cursorX - charOffsets[font][glyph], y, Graphics.TOP | Graphics.LEFT);
					graphics.setClip(0, 0, 500, 500);
					cursorX += charWidths[font][glyph];
					break;
				}

				if (glyph == -1)
					System.out.println("not_found: " + s.charAt(index));
			} else {
				// A space advances by font 0's first width; characters found in no font advance
				// nothing, as in getTextWidth.
				cursorX += charWidths[0][0];
			}
		}

	}

	public static int getFontHeight() {
		return fontImages[0].getHeight();
	}

	public static int getTextWidth(String s) {
		int i = 0;
		int j = 0;
		s = s.toUpperCase();
		for (int k = 0; k < s.length(); k++)
			if (s.charAt(k) != ' ') {
				for (int l = 0; l < fontCount; l++) {
					j = charSets[l].indexOf(s.charAt(k));
					if (j != -1) {
						i += charWidths[l][j];
						break;
					}
				}
			} else {
				i += charWidths[0][0];
			}

		return i;
	}
}
