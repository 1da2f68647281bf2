/*
 * Checks what the suite's first start reaches: the main menu's labels from the settings, an
 * unregistered registrator read by reflection, and the limits of the menu marker. A separate host
 * process shows that a descriptor naming another suite ends the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import GlomoReg.GlomoRegistrator;

public class StartTest {
	@Before
	public void start() {
		Emulator.start();
	}

	@Test
	public void startReachesTheMenuWithItsTextsUnregistered() {
		Settings texts = GameCanvas2.properties;
		assertArrayEquals(new String[] { texts.getString("START"), texts.getString("HIGH_SCORES"), texts.getString("HELP"),
				texts.getString("ENTER_NAME"), texts.getString("SOUND_OFF"), texts.getString("BOUNDS_OFF"),
				texts.getString("ABOUT"), texts.getString("EXIT") }, GameCanvas2.mainMenu.names);
		// The HIGH_SCORES text is also checked against a literal.
		assertEquals("HIGH SCORES", GameCanvas2.mainMenu.names[1]);
		// The private registrator of a new GlomoRegStarter is null unless the descriptor declares
		// GameLib.
		GlomoRegistrator registrator = Emulator.get(new GlomoRegStarter(), "registrator");
		assertNotNull("the descriptor declares GameLib", registrator);
		assertFalse(registrator.isRegistered());
		assertTrue(GameLib.running);
	}

	@Test
	public void upAndDownMoveTheMarkerWithinTheMenu() {
		HighScoreScreen menu = GameCanvas2.mainMenu;
		// UP at the top stays at 0. Eight DOWN presses from 1 stop at EXIT, 7.
		Emulator.press(Emulator.UP);
		assertEquals(0, menu.selectedIndex);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		assertEquals(2, menu.selectedIndex);
		Emulator.press(Emulator.UP);
		assertEquals(1, menu.selectedIndex);
		for (int i = 0; i < 8; i++) {
			Emulator.press(Emulator.DOWN);
		}
		assertEquals(Emulator.EXIT, menu.selectedIndex);
		// The marker goes back to 0 for the tests that follow.
		while (menu.selectedIndex > 0) {
			Emulator.press(Emulator.UP);
		}
		assertEquals(GameCanvas2.STATE_MAIN_MENU, GameCanvas2.gameState);
	}

	@Test
	public void aSuiteThatDoesNotDeclareTheGameIsEnded() throws Exception {
		File descriptor = File.createTempFile("foreign", ".jad");
		descriptor.deleteOnExit();
		try (FileWriter out = new FileWriter(descriptor)) {
			out.write("MIDlet-1: Other, /icons/icon.png, GameLib\nMIDlet-Name: Other\nMIDlet-Vendor: Other\nMIDlet-Version: 1.0\n");
		}
		// The host starts only once per JVM, so this check runs in a new java process with the
		// same class path and --quit.
		Process host = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "org.microemu.app.Main", "--usesystemclassloader", "--quit", "--rms",
				"memory", "--propertiesjad", descriptor.getPath(), "GameLib").redirectErrorStream(true).start();
		// Thirty seconds is the limit for that process to end.
		if (!host.waitFor(30, TimeUnit.SECONDS)) {
			host.destroyForcibly();
			throw new AssertionError("the host goes on with the suite");
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream in = host.getInputStream();
		// Output is read after the process ends, with its error stream merged in.
		for (int b; (b = in.read()) != -1;) {
			output.write(b);
		}
		// The MIDlet must be destroyed before RegThread prints its refusal.
		assertTrue(output.toString().contains("notifyDestroyed"));
		assertFalse(output.toString().contains("Registration refused"));
	}
}
