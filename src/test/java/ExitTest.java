/*
 * Selects EXIT from the main menu after setting a name and the bounds option, then checks that the
 * game thread and any MusicPlayer thread end and that both values come back from the store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitSavesTheSettingsAndEndsTheMidletAndItsThreads() throws InterruptedException {
		Emulator.start();
		Thread game = GameLib.gameThread;
		HighScoreScreen.playerName = "LEAVER";
		GameCanvas2.boundsEnabled = true;
		Emulator.select(Emulator.EXIT);
		game.join(20000);
		assertFalse(game.isAlive());
		assertFalse(GameLib.running);
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				assertFalse("the sound thread ends", frame.getClassName().equals("MusicPlayer"));
			}
		}
		// Clearing the values in memory means loadSettings can only get them back from what the
		// exit wrote.
		HighScoreScreen.playerName = "";
		GameCanvas2.boundsEnabled = false;
		GameCanvas2.loadSettings();
		assertEquals("LEAVER", HighScoreScreen.playerName);
		assertEquals(true, GameCanvas2.boundsEnabled);
	}
}
