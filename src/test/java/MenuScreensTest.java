/*
 * Drives each main menu entry with the emulator's keys and checks the screen it reaches and the
 * way back. The score table, help pager and wrapper, and settings store are also called directly.
 * Tests end back on the main menu or restore what they changed, because every suite class shares
 * one running game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class MenuScreensTest {
	@Before
	public void start() {
		Emulator.start();
	}

	@Test
	public void highScoresShowTheSavedTableAndGoBack() {
		// A fresh table loaded from record 1 is the reference for what the game shows.
		HighScoreScreen table = new HighScoreScreen();
		table.loadScores(1);
		Emulator.select(Emulator.HIGH_SCORES);
		Emulator.waitForState(GameCanvas2.STATE_HIGH_SCORES);
		assertArrayEquals(table.names, GameCanvas2.scoreTable.names);
		assertEquals(7, table.names.length);
		// After a first start, the last of the seven rows holds the EMPTY text with score 0.
		assertEquals("a first start's table", GameCanvas2.properties.getString("EMPTY") + " 0", table.names[6] + " " + table.scores[6]);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForState(GameCanvas2.STATE_MAIN_MENU);
	}

	@Test
	public void highScoreTableKeepsTheBestFirstThroughItsStore() {
		HighScoreScreen table = new HighScoreScreen();
		// With room for three, 400 goes first and pushes C out: TOP 400, A 300, B 200. Then 250
		// goes between A and B, dropping B. Then 50 is below all three and is not kept.
		table.setEntries(new String[] { "A", "B", "C" }, new int[] { 300, 200, 100 });
		table.insertEntry("TOP", 400);
		table.insertEntry("MID", 250);
		table.insertEntry("LOW", 50);
		assertArrayEquals(new String[] { "TOP", "A", "MID" }, table.names);
		assertArrayEquals(new int[] { 400, 300, 250 }, table.scores);
		// Record 9 keeps this round trip away from record 1, which the game's own table uses.
		table.saveScores(9);
		HighScoreScreen loaded = new HighScoreScreen();
		loaded.loadScores(9);
		assertArrayEquals(table.names, loaded.names);
		assertArrayEquals(table.scores, loaded.scores);
	}

	@Test
	public void helpScrollsPagesAndGoesBack() {
		Emulator.select(Emulator.HELP);
		Emulator.waitForState(GameCanvas2.STATE_HELP);
		HighScoreScreen help = GameCanvas2.helpMenu;
		// Scrolling needs more lines than visibleCount.
		assertTrue("long enough to scroll", HighScoreScreen.itemCount > help.visibleCount);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		// Each DOWN moves the first visible line on by one, and UP moves it back.
		assertEquals(2, help.firstVisible);
		Emulator.press(Emulator.UP);
		assertEquals(1, help.firstVisible);
		// FIRE turns a page, leaving the old last visible line at the top. With visibleCount 8,
		// firstVisible goes from 1 to 8.
		Emulator.press(Emulator.FIRE);
		assertEquals(1 + help.visibleCount - 1, help.firstVisible);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForState(GameCanvas2.STATE_MAIN_MENU);
	}

	@Test
	public void helpThatFitsOnePagePaintsItsScrollbarAndLabels() {
		HighScoreScreen help = GameCanvas2.helpMenu;
		help.loadHelp("/help", null);
		// paintHelp draws on GameCanvas.graphics, so an off-screen image of the screen's size
		// gives it a target.
		GameCanvas.graphics = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
		// Item counts of a full page and of a single line need no scrolling. The test passes if
		// painting throws nothing.
		for (int count : new int[] { help.visibleCount, 1 }) {
			HighScoreScreen.itemCount = count;
			help.paintHelp();
		}
		// Reloading resets the static itemCount that the loop overwrote.
		help.loadHelp("/help", null);
	}

	@Test
	public void helpWrapsLongLinesToTheScreenWidth() {
		StringBuffer source = new StringBuffer();
		StringBuffer wrapped = new StringBuffer();
		// The resource is a sequence of readUTF strings, read until none are left.
		try (java.io.DataInputStream in = new java.io.DataInputStream(getClass().getResourceAsStream("/help"))) {
			while (in.available() > 0) {
				source.append(in.readUTF()).append(' ');
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		GameCanvas2.helpMenu.loadHelp("/help", null);
		for (int i = 0; i < HighScoreScreen.itemCount; i++) {
			String line = (String) HighScoreScreen.items[i];
			// Every wrapped line must fit the screen width less 9.
			assertTrue(line, BitmapFont.getTextWidth(line) <= GameCanvas.screenWidth - 9);
			wrapped.append(line).append(' ');
		}
		// With runs of spaces collapsed, equal texts show that wrapping only breaks between words
		// and loses or adds nothing.
		assertEquals(source.toString().trim().replaceAll(" +", " "), wrapped.toString().trim().replaceAll(" +", " "));
	}

	@Test
	public void enterNameEditsTheNameAndGoesBack() {
		HighScoreScreen.playerName = "JO";
		Emulator.select(Emulator.ENTER_NAME);
		assertEquals(HighScoreScreen.STATE_NAME_ENTRY, GameCanvas2.mainMenu.screen);
		// RIGHT appends an A (see the nine-A case below), and UP, UP, DOWN step it one place on to
		// B.
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.DOWN);
		assertEquals("JOB", HighScoreScreen.playerName);
		// LEFT drops the letter being edited.
		Emulator.press(Emulator.LEFT);
		assertEquals("JO", HighScoreScreen.playerName);
		Emulator.press(Emulator.FIRE);
		// FIRE leaves the editor with the marker still on ENTER_NAME.
		assertEquals(HighScoreScreen.STATE_LIST, GameCanvas2.mainMenu.screen);
		assertEquals(Emulator.ENTER_NAME, GameCanvas2.mainMenu.selectedIndex);
	}

	@Test
	public void nameEditorWrapsTheCharsetAndKeepsOneLetter() {
		HighScoreScreen.playerName = "Z";
		Emulator.select(Emulator.ENTER_NAME);
		// DOWN at Z gives ? and UP from there gives A, which is the wrap this test expects.
		Emulator.press(Emulator.DOWN);
		assertEquals("?", HighScoreScreen.playerName);
		Emulator.press(Emulator.UP);
		assertEquals("A", HighScoreScreen.playerName);
		// A one-letter name is not shortened.
		Emulator.press(Emulator.LEFT);
		assertEquals("A", HighScoreScreen.playerName);
		// Ten RIGHT presses add only eight letters, so a name is capped at nine characters.
		for (int i = 0; i < 10; i++) {
			Emulator.press(Emulator.RIGHT);
		}
		assertEquals("AAAAAAAAA", HighScoreScreen.playerName);
		Emulator.press(Emulator.FIRE);
	}

	@Test
	public void soundTogglesItsLabelAndPlaysTheIntro() {
		Emulator.select(Emulator.SOUND);
		// One select turns sound on and relabels the item. The second select near the end turns it
		// off again, leaving it off for later tests.
		assertTrue(MusicPlayer.enabled);
		assertEquals(GameCanvas2.properties.getString("SOUND_ON"), GameCanvas2.mainMenu.names[Emulator.SOUND]);
		Emulator.waitFor("the intro to play", () -> GameCanvas2.sound.isPlaying());
		long asked = System.currentTimeMillis();
		GameCanvas2.playSound(2, 1);
		// activePlayer is private and is read by reflection. The effect must take over from the
		// intro within two seconds of the request.
		Emulator.waitFor("the effect", () -> Emulator.get(GameCanvas2.sound, "activePlayer") == GameCanvas2.sound.players[2]);
		assertTrue("an effect cuts in on the intro", System.currentTimeMillis() - asked < 2000);
		Emulator.select(Emulator.SOUND);
		assertFalse(MusicPlayer.enabled);
		assertEquals(GameCanvas2.properties.getString("SOUND_OFF"), GameCanvas2.mainMenu.names[Emulator.SOUND]);
	}

	@Test
	public void boundsToggleItsLabel() {
		// Two selects leave bounds off, as the other tests expect.
		Emulator.select(Emulator.BOUNDS);
		assertTrue(GameCanvas2.boundsEnabled);
		assertEquals(GameCanvas2.properties.getString("BOUNDS_ON"), GameCanvas2.mainMenu.names[Emulator.BOUNDS]);
		Emulator.select(Emulator.BOUNDS);
		assertFalse(GameCanvas2.boundsEnabled);
		assertEquals(GameCanvas2.properties.getString("BOUNDS_OFF"), GameCanvas2.mainMenu.names[Emulator.BOUNDS]);
	}

	@Test
	public void aboutShowsTheLogoAndGoesBack() {
		Emulator.select(Emulator.ABOUT);
		Emulator.waitForState(GameCanvas2.STATE_ABOUT);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForState(GameCanvas2.STATE_MAIN_MENU);
	}

	@Test
	public void settingsAreSavedAndReadBack() {
		String name = HighScoreScreen.playerName;
		HighScoreScreen.playerName = "SAVED";
		GameCanvas2.boundsEnabled = true;
		MusicPlayer.enabled = true;
		// Saving, then changing the values in memory, means loadSettings must restore them from
		// the store. The originals are put back afterward.
		GameCanvas2.saveSettings();
		HighScoreScreen.playerName = name;
		GameCanvas2.boundsEnabled = false;
		MusicPlayer.enabled = false;
		GameCanvas2.loadSettings();
		assertEquals("SAVED", HighScoreScreen.playerName);
		assertTrue(GameCanvas2.boundsEnabled);
		assertTrue(MusicPlayer.enabled);
		HighScoreScreen.playerName = name;
		GameCanvas2.boundsEnabled = false;
		MusicPlayer.enabled = false;
	}
}
