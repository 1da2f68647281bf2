/*
 * High-score, help and name-entry screens sharing one object, switched by the screen field.
 * paintScreen redraws only when the static needsRedraw flag is set, and handleInput consumes
 * KeyState flags, changes state and sets that flag. Scores persist in a record store named "hs"
 * plus an id, as one record holding a count byte and then name and score pairs. loadHelp reads
 * help text from a resource and word-wraps it into items, which paintHelp draws with a scrollbar.
 * Callers watch finished and fireTriggered to learn when the screen is left or an entry picked.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class HighScoreScreen {
	/**
	 * Values for screen; STATE_NONE draws nothing and only gets the generic navigation in
	 * handleInput.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LIST = 1;
	public static final int STATE_SCORES = 2;
	public static final int STATE_HELP = 3;
	public static final int STATE_CHEAT = 4;
	public static final int STATE_NAME_ENTRY = 5;
	public static SpriteBank resources;
	/**
	 * Parallel arrays: scores[i] belongs to names[i], kept in descending score order by
	 * insertEntry.
	 */
	public String[] names;
	public int[] scores;
	public int screen = STATE_NONE;
	/**
	 * Horizontal shift applied as half its value to the centre of the list column; set by
	 * layoutColumns.
	 */
	public static int listOffset;
	public static int topY;
	public static int availableHeight;
	public int topPadding;
	public int textColor;
	public int lineColor;
	public int customItemColor;
	public int textItemColor;
	/**
	 * In list mode the highlighted row; in name entry the charset index of the name's last
	 * character.
	 */
	public int selectedIndex;
	public int lineHeight;
	/**
	 * Index of the top row drawn and number of rows that fit, recomputed on each paint outside
	 * help.
	 */
	public int firstVisible;
	public int visibleCount;
	/**
	 * Set for one input pass when fire or the right soft key is pressed in list mode.
	 */
	public boolean fireTriggered;
	/**
	 * Set when the screen should be closed; never cleared here.
	 */
	public boolean finished;
	public static Command backCommand;
	public static String playerName = "ANONYMUS";
	public static final String unusedTag = "zQ";
	public static boolean loaded;
	/**
	 * Help lines after wrapping: each slot holds a String, an Animation from a percent-sign line,
	 * or null.
	 */
	public static Object[] items;
	public static int charsPerLine;
	public static int itemCount;
	public static int itemHeight;
	public static int listTop;
	public static int listBottom;
	/**
	 * Index of the last help line drawn by paintHelp, used by fire as the page-down target.
	 */
	public int scrollTarget;
	public static Image meImage;
	public static Image arrowUpImage;
	public static Image arrowDownImage;
	public static Image elemLeftImage;
	public static Image elemRightImage;
	/**
	 * Key sequence 1, 8, 6, 2, 4, 9 entered in list mode toggles GameCanvas2.cheatEnabled.
	 */
	public static int[] cheatSequence = { Canvas.KEY_NUM1, Canvas.KEY_NUM8, Canvas.KEY_NUM6, Canvas.KEY_NUM2,
			Canvas.KEY_NUM4, Canvas.KEY_NUM9 };
	public static int cheatIndex = 0;
	public static String cheatOnText;
	public static String cheatOffText;
	/**
	 * Static, so one redraw request is shared by every instance.
	 */
	public static boolean needsRedraw = true;
	/**
	 * 42 selectable name characters: letters, digits, then six punctuation marks.
	 */
	public static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.:;-!?";

	public HighScoreScreen() {
		// Images are static and loaded once; arrowUpImage being null is the only trigger.
		if (arrowUpImage == null) {
			meImage = GameCanvas2.loadImage("/me");
			arrowUpImage = GameCanvas2.loadImage("/arrowUp");
			arrowDownImage = GameCanvas2.loadImage("/arrowDown");
			elemLeftImage = GameCanvas2.loadImage("/meElemL");
			elemRightImage = GameCanvas2.loadImage("/meElemR");
		}
		textColor = 0xFF0808;
		// The list area is the lower half of the screen, starting at its middle.
		topY = (GameCanvas.screenHeight >> 1);
		availableHeight = (GameCanvas.screenHeight >> 1);
		topPadding = 4;
		selectedIndex = 0;
		firstVisible = 0;
		lineColor = 0x000000;
		textItemColor = 0x000000;
		customItemColor = 0x0FFFFFF;
		lineHeight = BitmapFont.getFontHeight();
	}

	public static void drawBackground(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		try {
			g.drawImage(meImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {
		}
	}

	public final void layoutColumns(String[] values) {
		this.names = values;
		// names must be non-null with at least one entry, since element 0 seeds the maximum.
		int maxWidth = BitmapFont.getTextWidth(this.names[0]);
		for (int i = 1; i < this.names.length; i++) {
			int itemWidth = BitmapFont.getTextWidth(this.names[i]);
			if (itemWidth > maxWidth) {
				maxWidth = itemWidth;
			}
		}
		// Example: screen 176, widest name 80, bracket image 8 gives 176 - (80 + 32) = 64, so
		// names centre at 88 + 32 = 120.
		listOffset = GameCanvas.screenWidth
				- (maxWidth + elemLeftImage.getWidth() * 4);
	}

	public void setEntries(String[] entryNames, int[] entryScores) {
		names = entryNames;
		scores = entryScores;
	}

	public void insertEntry(String newName, int newScore) {
		for (int i = 0; i < names.length; i++) {
			// The first score strictly lower marks the slot; the tail shifts down one and the last
			// entry is dropped. With {500, 300, 100}, inserting 300 gives {500, 300, 300}, the new
			// one below the older tie; a score below all is not inserted.
			if (scores[i] < newScore) {
				System.arraycopy(names, i, names, i + 1, names.length - i - 1);
				System.arraycopy(scores, i, scores, i + 1, scores.length - i - 1);
				names[i] = newName;
				scores[i] = newScore;
				break;
			}
		}
	}

	public void paintScreen() {
		if (!needsRedraw) {
			return;
		}
		needsRedraw = false;
		try {
			if (screen != STATE_HELP) {
				// Example: height 208 gives availableHeight 104; with padding 4 and lineHeight 12,
				// (104 - 8) / 12 = 8 rows.
				visibleCount = (availableHeight - (topPadding << 1)) / lineHeight;
				// If the space left below the last row is under twice the down-arrow height, one
				// row is dropped to make room for the arrow.
				if (GameCanvas.screenHeight - (topY + visibleCount * lineHeight) < arrowDownImage
						.getHeight() << 1) {
					visibleCount--;
				}
			}
			if (screen == STATE_LIST || screen == STATE_SCORES) {
				drawBackground(GameCanvas.graphics);
				int y = topY + topPadding;
				if (names != null) {
					int i = firstVisible;
					int startY = y;
					int scoreX = GameCanvas.screenWidth
							- BitmapFont.getTextWidth("0000000");
					if (screen == STATE_SCORES) {
						int maxWidth = 0;
						for (int j = 0; j < names.length; j++) {
							int width = BitmapFont.getTextWidth(names[j]);
							if (maxWidth < width)
								maxWidth = width;
						}
						scoreX -= maxWidth;
						if (scoreX < 0)
							scoreX = 5;
					}
					int yy = y;
					while (i < firstVisible + visibleCount && i < names.length) {
						if (screen == STATE_LIST) { // Name
							BitmapFont.drawText(GameCanvas.graphics, names[i],
									(GameCanvas.screenWidth >> 1) + (listOffset >> 1),
									yy, Graphics.TOP | Graphics.HCENTER);
							// Brackets sit just outside the name's half-width on both sides; both
							// use elemLeftImage's width as the gap.
							if (i == selectedIndex) {
								GameCanvas.graphics.drawImage(elemLeftImage,
										(GameCanvas.screenWidth >> 1)
												+ (listOffset >> 1)
												- (BitmapFont.getTextWidth(names[i]) >> 1)
												- elemLeftImage.getWidth(), yy, Graphics.TOP | Graphics.HCENTER);
								GameCanvas.graphics.drawImage(elemRightImage,
										(GameCanvas.screenWidth >> 1)
												+ (listOffset >> 1)
												+ (BitmapFont.getTextWidth(names[i]) >> 1)
												+ elemLeftImage.getWidth(), yy, Graphics.TOP | Graphics.HCENTER);
							}
						} else if (screen == STATE_SCORES) { // Score
							BitmapFont.drawText(GameCanvas.graphics, names[i], scoreX, yy,
									Graphics.TOP | Graphics.LEFT);
							BitmapFont.drawText(GameCanvas.graphics, "" + scores[i],
									GameCanvas.screenWidth - 5, yy, Graphics.TOP
											| Graphics.RIGHT);
						}
						i++;
						yy += lineHeight;
					}
					if (screen == STATE_LIST) {
						// The up arrow shows when rows are hidden above, and the down arrow when
						// rows are hidden below the window.
						if (firstVisible != 0) { // UP arrow
							GameCanvas.graphics.drawImage(arrowUpImage,
									(GameCanvas.screenWidth >> 1) + (listOffset >> 1),
									topY, Graphics.BOTTOM | Graphics.HCENTER);
						}
						if (firstVisible + visibleCount < names.length) { // DOWN arrow
							GameCanvas.graphics.drawImage(arrowDownImage,
									(GameCanvas.screenWidth >> 1) + (listOffset >> 1),
									yy + 3, Graphics.TOP | Graphics.HCENTER);
						}
					}
				}
			} else if (screen == STATE_HELP) {
				paintHelp();
			} else if (screen == STATE_CHEAT) {
				drawBackground(GameCanvas.graphics);
				BitmapFont.drawText(GameCanvas.graphics,
						GameCanvas2.cheatEnabled ? cheatOnText : cheatOffText,
						GameCanvas.screenWidth >> 1, topY + topPadding + 4,
						Graphics.TOP | Graphics.HCENTER);
			} else if (screen == STATE_NAME_ENTRY) {
				drawBackground(GameCanvas.graphics);
				int y2 = topY;
				GameCanvas.graphics.setColor(textColor);
				BitmapFont.drawText(GameCanvas.graphics,
						GameCanvas2.properties.getString("ENTER_NAME"),
						GameCanvas.screenWidth >> 1, y2, Graphics.TOP | Graphics.HCENTER);
				y2 += (lineHeight + 4);
				int boxW = BitmapFont.getTextWidth("WWWWWWWWWW") + 10;
				GameCanvas.graphics.setColor(0x90788A);
				// Subtraction binds tighter than the shift, so the box is centred at (screenWidth
				// - boxW) / 2.
				GameCanvas.graphics.fillRoundRect(
						GameCanvas.screenWidth - boxW >> 1, y2 - 2, boxW,
						(lineHeight + 4), 8, 8);
				GameCanvas.graphics.setColor(textColor);
				BitmapFont.drawText(GameCanvas.graphics, playerName,
						GameCanvas.screenWidth >> 1, y2, Graphics.TOP | Graphics.HCENTER);
				y2 += (lineHeight + 4);
				BitmapFont.drawText(GameCanvas.graphics,
						GameCanvas2.properties.getString("USE_ARROWS"),
						GameCanvas.screenWidth >> 1, y2, Graphics.TOP | Graphics.HCENTER);
			}
		} catch (Exception e) {
		}
	}

	public void handleInput() {
		if (screen == STATE_LIST) {
			// lastKey is cleared only on a match, so a mismatching key stays and is compared
			// against the first element next call; pressing 1 mid-sequence therefore restarts it.
			if (KeyState.lastKey != 0) {
				if (cheatSequence[cheatIndex] == KeyState.lastKey) {
					KeyState.lastKey = 0;
					cheatIndex++;
					// After the sixth match the cheat flag flips and the cheat message screen
					// opens; otherwise list mode falls through to normal navigation below.
					if (cheatIndex == cheatSequence.length) {
						cheatIndex = 0;
						GameCanvas2.cheatEnabled = !GameCanvas2.cheatEnabled;
						needsRedraw = true;
						screen = STATE_CHEAT;
						return;
					}
				} else {
					cheatIndex = 0;
				}
			}
		} else if (screen == STATE_CHEAT) {
			if (KeyState.softRightPressed || KeyState.fire) {
				KeyState.softRightPressed = false;
				KeyState.fire = false;
				needsRedraw = true;
				screen = STATE_LIST;
			}
			return;
		} else if (screen == STATE_NAME_ENTRY) {
			if (KeyState.up) {
				needsRedraw = true;
				KeyState.up = false;
				// Up and down cycle through charset with wraparound, replacing the name's last
				// character, or creating it when the name is empty.
				selectedIndex++;
				if (selectedIndex > charset.length() - 1)
					selectedIndex = 0;
				if (playerName.length() > 0)
					playerName = playerName.substring(0, playerName.length() - 1)
							+ charset.charAt(selectedIndex);
				else
					playerName = "" + charset.charAt(selectedIndex);
			} else if (KeyState.down) {
				needsRedraw = true;
				KeyState.down = false;
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = charset.length() - 1;
				if (playerName.length() > 0)
					playerName = playerName.substring(0, playerName.length() - 1)
							+ charset.charAt(selectedIndex);
				else
					playerName = "" + charset.charAt(selectedIndex);
			} else if (KeyState.right) {
				// Right appends the first charset character, up to 9 characters; at the limit the
				// flag is not consumed.
				if (playerName.length() < 9) {
					needsRedraw = true;
					KeyState.right = false;
					selectedIndex = 0;
					playerName = playerName + charset.charAt(0);
				}
			} else if (KeyState.left) {
				needsRedraw = true;
				KeyState.left = false;
				// Left deletes the last character but never empties the name: a single character
				// becomes the first charset character again.
				if (playerName.length() == 1) {
					selectedIndex = 0;
					playerName = "" + charset.charAt(0);
				} else {
					playerName = playerName.substring(0, playerName.length() - 1);
					// Selection follows the new last character so up and down continue from it;
					// characters outside charset restart at index 0.
					selectedIndex = charset.indexOf(playerName
							.charAt(playerName.length() - 1));
					if (selectedIndex == -1)
						selectedIndex = 0;
				}
			} else if (KeyState.softRightPressed || KeyState.fire) {
				KeyState.softRightPressed = false;
				KeyState.fire = false;
				// Confirming switches to list mode with entry 3 highlighted.
				selectedIndex = 3;
				needsRedraw = true;
				screen = STATE_LIST;
			}
			return;
		}

		fireTriggered = false;
		if (KeyState.up) {
			needsRedraw = true;
			KeyState.up = false;
			if (screen == STATE_LIST && selectedIndex > 0) {
				selectedIndex--;
				// Moving up past the window top scrolls it so the selection stays visible.
				if (firstVisible > selectedIndex)
					firstVisible = selectedIndex;
			}
			if ((screen == STATE_SCORES || screen == STATE_HELP) && firstVisible > 0)
				firstVisible--;
		} else if (KeyState.down) {
			needsRedraw = true;
			KeyState.down = false;
			if (screen == STATE_LIST && selectedIndex < names.length - 1) {
				selectedIndex++;
				// The window scrolls down once the selection passes its last visible row.
				if (firstVisible + visibleCount - 1 < selectedIndex)
					firstVisible++;
			}
			if (screen == STATE_SCORES && firstVisible < (names.length - visibleCount))
				firstVisible++;
			if (screen == STATE_HELP && firstVisible + visibleCount < itemCount)
				firstVisible++;
		} else if (KeyState.softRightPressed || KeyState.fire) {
			needsRedraw = true;
			KeyState.softRightPressed = false;
			KeyState.fire = false;
			if (screen == STATE_LIST) {
				fireTriggered = true;
			}
			if (screen == STATE_SCORES
					|| (screen == STATE_LIST && fireTriggered && selectedIndex == names.length - 1)) {
				finished = true;
			}
			if (screen == STATE_HELP && firstVisible + visibleCount < itemCount) {
				// Help paging: jump to the last line drawn and clamp so a full page still shows.
				// Example: 30 items, 10 visible, at 0 with scrollTarget 9 gives 9, then 18, then
				// 27 clamped to 20.
				firstVisible = scrollTarget;
				if (firstVisible + visibleCount > itemCount) {
					firstVisible = itemCount - visibleCount;
				}
			}
		} else if (KeyState.softLeftPressed) {
			needsRedraw = true;
			finished = true;
			KeyState.softLeftPressed = false;
		}
	}

	public void releaseResources() {
		// The constructor reloads images only while arrowUpImage is null, so after this
		// drawBackground's draw fails inside its try and only the black fill remains.
		meImage = null;
		names = null;
		items = null;
	}

	public void loadScores(int id) {
		try {
			RecordStore db = RecordStore.openRecordStore("hs" + id, true);
			// An empty store leaves both arrays null, so callers must check before using them.
			if (db.getNumRecords() == 0) {
				names = null;
				scores = null;
			} else {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(db
						.getRecord(1)));
				// The count is a single unsigned byte, matching saveScores.
				int len = in.read();
				names = new String[len];
				scores = new int[len];
				for (int i = 0; i < len; i++) {
					names[i] = in.readUTF();
					scores[i] = in.readInt();
				}

				in.close();
			}
			db.closeRecordStore();
			System.gc();
		} catch (Exception e) {
			System.out.println("Load:" + e);
		}
	}

	public void saveScores(int id) {
		RecordStore db = null;
		try {

			db = RecordStore
					.openRecordStore("hs" + id, true);
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bOut);
			// write keeps only the low 8 bits of the length, the single byte loadScores reads
			// back.
			out.write(names.length);
			for (int i = 0; i < names.length; i++) {
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}

			byte[] record = bOut.toByteArray();
			// The table always lives in record 1: overwritten when present, added as the first
			// record otherwise.
			if (db.getNumRecords() != 0) {
				db.setRecord(1, record, 0, record.length);
			} else {
				db.addRecord(record, 0, record.length);
			}

			db.closeRecordStore();
			out.close();
		} catch (Exception e) {
			System.out.println("Save:" + e);
			// db is still null if opening the store failed; the resulting exception is ignored.
			try {
				db.closeRecordStore();
			} catch (Exception e2) {
			}
		}
	}

	public void loadHelp(String filename, Animation[] animObjNames) {
		String helpText = "";
		StringBuffer b = new StringBuffer();
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(
				filename));
		String newLine = null;
		try {
			// readUTF returns a string or throws, so the loop always ends through the caught
			// exception at end of stream; each string becomes one newline-terminated line.
			while ((newLine = in.readUTF()) != null) {
				b.append(newLine).append('\n');
			}
		} catch (Exception e) {
		}
		try {
			in.close();
		} catch (Exception e) {
		}
		helpText = b.toString();
		listBottom = GameCanvas.screenHeight - BitmapFont.getFontHeight();
		// Example: width 176 and "A" 6 pixels wide give (176 - 9) / 6 = 27 characters per line.
		charsPerLine = (GameCanvas.screenWidth - 9)
				/ BitmapFont.getTextWidth("A");

		listTop = BitmapFont.getFontHeight() + 5;
		itemHeight = BitmapFont.getFontHeight() + 3;
		// Example: font height 10 on a 208-pixel screen gives (198 - 15) / 13 = 14 visible lines.
		visibleCount = (listBottom - listTop) / itemHeight;
		firstVisible = 0;
		// A fixed 250 slots; more wrapped lines than that would overflow the array.
		items = new Object[250];
		int start = 0;
		int end = 0;
		int spaceLX = 0;
		int lineStart = 0;
		// This local shadows the static field until it is copied back at the end.
		int itemCount = 0;
		int bufferWidth = GameCanvas.screenWidth - 9;
		for (int i = 0; i < helpText.length(); i++) {
			// A line is broken only when it exceeds charsPerLine characters and its pixel width
			// exceeds bufferWidth; it breaks at the last space if that lies after start, otherwise
			// it is cut at charsPerLine.
			if (helpText.charAt(i) == '\n'
					&& i - start > charsPerLine
					&& BitmapFont.getTextWidth(helpText.substring(start, i)) > bufferWidth) {
				if (start < spaceLX - 1) { // space
					end = spaceLX - 1;
					lineStart = start;
					start = spaceLX + 1;
					i = start;
				} else {
					end = start + charsPerLine - 1;
					lineStart = start;
					start += charsPerLine;
					i = start;
				}
			} else if (helpText.charAt(i) == '\n') { // enter
				// A newline one character after start only advances the item index, leaving that
				// slot null.
				if (start == i - 1) {
					itemCount++;
				} else {
					end = i - 1;
					lineStart = start;
				}
				start = i + 1;
			} else if (helpText.charAt(i) == ' '
					&& i - start > charsPerLine
					&& BitmapFont.getTextWidth(helpText.substring(start, i)) > bufferWidth) {
				if (start < spaceLX - 1) { // space
					end = spaceLX - 1;
					lineStart = start;
					start = spaceLX + 1;
				} else {
					end = start + charsPerLine - 1;
					lineStart = start;
					start += charsPerLine;
				}
			}

			if (helpText.charAt(i) == ' ') { // space
				spaceLX = i;
			}
			// end doubles as a flag: a non-zero value means lineStart..end is a finished line to
			// store, and resetting it to 0 arms the next one.
			if (end != 0) {
				String currItem = helpText.substring(lineStart, end + 1);
				// A line like "%2" is replaced by animObjNames[2]; a non-numeric suffix throws out
				// of this method.
				if (currItem != null && currItem.length() > 1 && currItem.charAt(0) == '%') {
					items[itemCount] = animObjNames[Integer.valueOf(
							currItem.substring(1, currItem.length())).intValue()];
				} else {
					items[itemCount] = currItem;
				}
				itemCount++;
				end = 0;
			}
		}
		this.itemCount = itemCount;
	}

	public void paintHelp() {
		GameCanvas.graphics.setColor(0xCDC6D5);
		GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		GameCanvas.graphics.setColor(lineColor);
		GameCanvas.graphics.drawLine(0, listTop - 2, GameCanvas.screenWidth, listTop - 2);
		BitmapFont.drawText(GameCanvas.graphics, GameCanvas2.properties.getString("HELP"),
				GameCanvas.screenWidth >> 1, 2, Graphics.TOP | Graphics.HCENTER);
		int y = listTop;
		GameCanvas.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		for (int i = firstVisible; i - firstVisible < visibleCount && i < itemCount
				&& y < listBottom; i++) {
			// Remembers the last index drawn, the target for the next page-down.
			scrollTarget = i;

			if (items[i] != null) {
				// An item whose toString returns null is treated as an Animation, drawn over a
				// filled box of its first frame's size.
				if (items[i].toString() == null) {
					Animation currAnim = (Animation) items[i];
					GameCanvas.graphics.setColor(customItemColor);
					GameCanvas.graphics.fillRect(2, y, currAnim.frames[0].width,
							currAnim.frames[0].height);
					currAnim.updateAndDraw(2, y);
					y += (currAnim.frames[0].height + 2);
				} else {
					GameCanvas.graphics.setColor(textItemColor);
					BitmapFont.drawText(GameCanvas.graphics, (String) items[i], 2, y,
							Graphics.TOP | Graphics.LEFT);
					y += itemHeight;
				}
			} else {
				y += itemHeight;
			}
		}

		int availableSpace = listBottom - listTop;
		// Thumb length is proportional to the visible share. Example: space 183, 14 visible of 28
		// items gives 91; at firstVisible 14 the offset is (183 - 91) * 14 / 14 = 92.
		int sbHeight = itemCount > visibleCount ? availableSpace * visibleCount / itemCount : availableSpace;
		GameCanvas.graphics.setColor(0xCCCCCC);
		GameCanvas.graphics.fillRect(GameCanvas.screenWidth - 5, listTop, 5, availableSpace);

		int sbY = itemCount > visibleCount ? (availableSpace - sbHeight) * firstVisible / (itemCount - visibleCount) : 0;
		GameCanvas.graphics.setColor(0xFF7777);
		GameCanvas.graphics.fillRect(GameCanvas.screenWidth - 4, sbY + listTop, 3, sbHeight);
		GameCanvas.graphics.setColor(0xAA4444);
		GameCanvas.graphics.drawRect(GameCanvas.screenWidth - 5, sbY + listTop, 4, sbHeight - 1);

		GameCanvas.graphics.setColor(textColor);
		BitmapFont.drawText(GameCanvas.graphics, GameCanvas2.properties.getString("QUIT"), 0,
				GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		BitmapFont.drawText(GameCanvas.graphics, GameCanvas2.properties.getString("DOWN"),
				GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public void openNameEntry() {
		// playerName keeps its previous value, and the selection starts at charset index 0.
		selectedIndex = 0;
		fireTriggered = false;
		screen = STATE_NAME_ENTRY;
		needsRedraw = true;
	}

} // EOF: HighscoreScreen
