/*
 * Plays runs through the emulator's keys and, for single frames, pauses the loop through the host
 * and calls update on sprites placed by reflection. The tests cover starting and continuing a run,
 * pausing, winning levels, game over with the score table, the cheat code, values from the
 * settings, shots, collisions, edge wrapping and UFO rockets. The Before method turns the cheat on
 * for each test, and After turns it off so later suites play with it off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlayTest {
	/**
	 * This is the GameCanvas2 instance the loop runs, and the helpers read and replace its private
	 * sprite arrays.
	 */
	private GameCanvas2 game;

	@Before
	public void start() {
		Emulator.start();
		game = GameLib.gameState;
		// the cheat keeps random hits from ending a run that a test plays
		GameCanvas2.cheatEnabled = true;
	}

	@After
	public void cheatOff() {
		GameCanvas2.cheatEnabled = false;
	}

	@Test
	public void startShowsTheLevelThenTheShipTurnsThrustsAndFires() {
		// With no lives left, START begins a new run at level 1 with score 0 instead of
		// continuing.
		GameCanvas2.player.lives = 0;
		Emulator.select(Emulator.START);
		Emulator.waitForState(GameCanvas2.STATE_LEVEL_START);
		assertEquals(1, GameCanvas2.currentLevel);
		assertEquals(0, GameCanvas2.score);
		Emulator.waitForState(GameCanvas2.STATE_PLAYING);
		Ship ship = GameCanvas2.player;
		Emulator.press(Emulator.LEFT);
		// One LEFT press must turn the ship, seen as a change in the name built from angleStep and
		// direction.
		assertNotEquals("spaceship4", "spaceship" + ship.angleStep + ship.direction);
		// UP is held, not tapped, until the ship has some velocity.
		KeyState.pressKey(Emulator.UP, GameLib.canvas);
		Emulator.waitFor("thrust", () -> ship.velocityX != 0 || ship.velocityY != 0);
		KeyState.releaseKey(Emulator.UP, GameLib.canvas);
		Emulator.press(Emulator.FIRE);
		assertTrue((Integer) Emulator.get(game, "shotCount") > 0);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForState(GameCanvas2.STATE_MAIN_MENU);
	}

	@Test
	public void theMenuMidGameContinuesTheSameRun() {
		Emulator.newGame();
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForState(GameCanvas2.STATE_MAIN_MENU);
		// Item 0 reads CONTINUE while a run is under way. The score, level and lives set from the
		// menu must still hold after START.
		assertEquals(GameCanvas2.properties.getString("CONTINUE"), GameCanvas2.mainMenu.names[0]);
		GameCanvas2.score = 4321;
		GameCanvas2.currentLevel = 5;
		GameCanvas2.player.lives = 2;
		Emulator.select(Emulator.START);
		Emulator.waitForState(GameCanvas2.STATE_LEVEL_START);
		assertEquals(4321, GameCanvas2.score);
		assertEquals(5, GameCanvas2.currentLevel);
		assertEquals(2, GameCanvas2.player.lives);
		Emulator.waitForState(GameCanvas2.STATE_PLAYING);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForState(GameCanvas2.STATE_MAIN_MENU);
	}

	@Test
	public void zeroOrTheHostPausesAndZeroOrFireResumes() {
		Emulator.newGame();
		// Key 0 toggles the pause, and FIRE also resumes a paused game.
		Emulator.press(Canvas.KEY_NUM0);
		assertEquals(GameCanvas2.STATE_PAUSED, GameCanvas2.gameState);
		Emulator.press(Canvas.KEY_NUM0);
		assertEquals(GameCanvas2.STATE_PLAYING, GameCanvas2.gameState);
		Emulator.press(Canvas.KEY_NUM0);
		Emulator.press(Emulator.FIRE);
		assertEquals(GameCanvas2.STATE_PLAYING, GameCanvas2.gameState);
		// A host pause pauses the game. A host resume keeps it paused, checked 200 ms later, until
		// the player presses 0.
		Emulator.hostPause();
		assertEquals(GameCanvas2.STATE_PAUSED, GameCanvas2.gameState);
		Emulator.hostResume();
		Emulator.sleep(200);
		assertEquals(GameCanvas2.STATE_PAUSED, GameCanvas2.gameState);
		Emulator.press(Canvas.KEY_NUM0);
		assertEquals(GameCanvas2.STATE_PLAYING, GameCanvas2.gameState);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForState(GameCanvas2.STATE_MAIN_MENU);
	}

	@Test
	public void aClearedLevelIsWonUpToTheTwentiethThenTheScoreIsKept() {
		Emulator.newGame();
		// With no asteroids or UFOs left, the level is won. Level 2 starts with 3 lives and two
		// UFOs.
		clearLevel();
		Emulator.waitForState(GameCanvas2.STATE_LEVEL_WIN);
		Emulator.waitForState(GameCanvas2.STATE_LEVEL_START);
		assertEquals(2, GameCanvas2.currentLevel);
		assertEquals(3, GameCanvas2.player.lives);
		assertEquals(2, ((Sprite2[]) Emulator.get(game, "ufos")).length);
		Emulator.waitForState(GameCanvas2.STATE_PLAYING);
		// Clearing level 20 ends the run: the menu shows START, the level goes back to 1, and
		// 99999 heads the table under the player's name.
		GameCanvas2.currentLevel = 20;
		GameCanvas2.score = 99999;
		clearLevel();
		Emulator.waitForState(GameCanvas2.STATE_MAIN_MENU);
		assertEquals(1, GameCanvas2.currentLevel);
		assertEquals(GameCanvas2.properties.getString("START"), GameCanvas2.mainMenu.names[0]);
		assertEquals(HighScoreScreen.playerName, GameCanvas2.scoreTable.names[0]);
		assertEquals(99999, GameCanvas2.scoreTable.scores[0]);
	}

	@Test
	public void gameOverPutsTheScoreIntoTheSavedTable() {
		Emulator.newGame();
		// The loop is paused so it does not run while the score and lives change.
		Emulator.hostPause();
		// One point above the current best would be enough; 1000 more makes this score the new
		// first row.
		GameCanvas2.score = GameCanvas2.scoreTable.scores[0] + 1000;
		GameCanvas2.player.lives = 0;
		Emulator.hostResume();
		// After the host resume the game is still paused, so 0 lets the loop run and find no lives
		// left.
		Emulator.press(Canvas.KEY_NUM0);
		Emulator.waitForState(GameCanvas2.STATE_GAME_OVER);
		// The score is taken during GAME_OVER, before the menu returns.
		int score = GameCanvas2.score;
		Emulator.waitForState(GameCanvas2.STATE_MAIN_MENU);
		assertEquals(GameCanvas2.properties.getString("START"), GameCanvas2.mainMenu.names[0]);
		HighScoreScreen saved = new HighScoreScreen();
		// A fresh load of record 1 shows the table was written to the store, not only changed in
		// memory.
		saved.loadScores(1);
		assertEquals(HighScoreScreen.playerName, saved.names[0]);
		assertEquals(score, saved.scores[0]);
	}

	@Test
	public void theCheatCodeTogglesInvulnerability() {
		// The cheat starts off so that the first entry of the six keys turns it on and the second
		// turns it off.
		GameCanvas2.cheatEnabled = false;
		int[] code = { Canvas.KEY_NUM1, Canvas.KEY_NUM8, Canvas.KEY_NUM6, Canvas.KEY_NUM2, Canvas.KEY_NUM4, Canvas.KEY_NUM9 };
		for (int key : code) {
			Emulator.press(key);
		}
		// Typing the code on the main menu opens the cheat screen, and FIRE leaves it.
		assertEquals(HighScoreScreen.STATE_CHEAT, GameCanvas2.mainMenu.screen);
		assertTrue(GameCanvas2.cheatEnabled);
		Emulator.press(Emulator.FIRE);
		assertEquals(HighScoreScreen.STATE_LIST, GameCanvas2.mainMenu.screen);
		for (int key : code) {
			Emulator.press(key);
		}
		assertFalse(GameCanvas2.cheatEnabled);
		Emulator.press(Emulator.FIRE);
	}

	@Test
	public void resTxtSetsLivesKeysDifficultyAndGraphics() {
		Settings settings = GameCanvas2.properties;
		Emulator.newGame();
		// Each value is compared with what the same Settings object gives. Particles stay on
		// unless the setting is FALSE, and small graphics are used only when it is TRUE.
		assertEquals(settings.getInt("Lives", -1), GameCanvas2.player.lives);
		assertEquals(settings.getInt("KEY_LEFT_SOFT1", 0), KeyState.softLeftKey);
		assertEquals(settings.getInt("KEY_RIGHT_SOFT1", 0), KeyState.softRightKey);
		assertEquals(settings.getInt("GAME_DIFFICULT", -1), GameCanvas2.difficulty);
		assertEquals(!settings.getString("PARTICLES").equals("FALSE"), GameCanvas2.particlesEnabled);
		assertEquals(settings.getString("SMALL_GRAPHICS").equals("TRUE"), GameCanvas.smallGraphics);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForState(GameCanvas2.STATE_MAIN_MENU);
	}

	@Test
	public void aShotSplitsABigAsteroidAndDestroysASmallOne() {
		Emulator.newGame();
		// With the loop paused, only the test's own update calls touch the sprites it places.
		Emulator.hostPause();
		setUp(new Sprite2[] { asteroid(1, 100, 60), null, null, null }, shotAt(100, 60));
		GameCanvas2.score = 0;
		tick();
		// The shot on the size-1 asteroid scores 300 and leaves at least two pieces.
		assertEquals(300, GameCanvas2.score);
		int pieces = 0;
		for (Sprite2 piece : (Sprite2[]) Emulator.get(game, "asteroids")) {
			if (piece != null) {
				pieces++;
				assertTrue(piece.size < 350);
			}
		}
		assertTrue(pieces >= 2);
		// The score is not reset, so the size-3 asteroid's 200 brings it to 500, and its slot
		// becomes empty.
		setUp(new Sprite2[] { asteroid(3, 100, 60) }, shotAt(100, 60));
		tick();
		assertEquals(500, GameCanvas2.score);
		assertNull(((Sprite2[]) Emulator.get(game, "asteroids"))[0]);
		quitGame();
	}

	@Test
	public void aCollisionCostsOneLifeThenTheShipBlinksUnhurt() {
		Emulator.newGame();
		Emulator.hostPause();
		// Cheat off and blinkTimer 0 make the ship hittable. The first hit takes lives from 3 to 2
		// and starts a blink of 50.
		GameCanvas2.cheatEnabled = false;
		Ship ship = GameCanvas2.player;
		ship.blinkTimer = 0;
		setUp(new Sprite2[] { asteroid(3, ship.x, ship.y) });
		tick();
		assertEquals(2, ship.lives);
		assertEquals(50, ship.blinkTimer);
		// A second asteroid during the blink costs nothing, and neither does a third with the
		// blink over but the cheat on.
		setUp(new Sprite2[] { asteroid(3, ship.x, ship.y) });
		tick();
		assertEquals(2, ship.lives);
		ship.blinkTimer = 0;
		GameCanvas2.cheatEnabled = true;
		setUp(new Sprite2[] { asteroid(3, ship.x, ship.y) });
		tick();
		assertEquals(2, ship.lives);
		quitGame();
	}

	@Test
	public void shipAndSpritesWrapAtTheEdgesOrBounceWithBounds() {
		int width = GameCanvas.screenWidth;
		// A Ship built here is separate from the running game.
		Ship ship = new Ship(GameCanvas2.properties);
		ship.reset();
		Sprite2 rock = asteroid(1, width + 20, 60);
		rock.velX = 1;
		// Past the right edge, both ship and asteroid wrap to the left half and keep their
		// velocity of 1.
		ship.x = width + 10;
		ship.velocityX = 1;
		ship.move();
		rock.update();
		assertTrue(ship.x < width / 2 && ship.velocityX == 1);
		assertTrue(rock.posX < width / 2 && rock.velX == 1);
		// With bounds on, a sprite at the edge stays there and its velocity turns to -1.
		GameCanvas2.boundsEnabled = true;
		ship.x = width;
		rock.posX = width;
		ship.move();
		rock.update();
		// Bounds go off before the asserts, so a failure does not leave them on for later tests.
		GameCanvas2.boundsEnabled = false;
		assertTrue(ship.x == width && ship.velocityX == -1);
		assertTrue(rock.posX == width && rock.velX == -1);
	}

	@Test
	public void theBigUfoOfLevelSevenAimsItsRocketsAtTheShip() {
		Emulator.hostPause();
		// Level 7 gives a type-4 UFO as the last entry and a single rocket slot.
		game.startLevel(7, 0);
		Sprite2[] ufos = Emulator.get(game, "ufos");
		Sprite2[] rockets = Emulator.get(game, "missiles");
		assertEquals(1, rockets.length);
		assertEquals(4, ufos[ufos.length - 1].type);
		int[][] aims = { { 0, 50 }, { 0, -50 }, { 50, 0 }, { -50, 0 }, { 40, 40 }, { -40, -40 }, { 40, -40 }, { -40, 40 }, { 20, 45 } };
		// The single slot is emptied before each shot. For every aim offset, the rocket's velocity
		// signs must match the aim's.
		for (int[] aim : aims) {
			rockets[0] = null;
			assertEquals(Boolean.TRUE, Emulator.call(game, "fireRocket", ufos.length - 1, 100, 100, aim[0], aim[1]));
			assertEquals(Integer.signum(aim[0]), Integer.signum(rockets[0].velX));
			assertEquals(Integer.signum(aim[1]), Integer.signum(rockets[0].velY));
		}
		rockets[0] = null;
		// With the arguments 70, 100, fireRocket returns false and places no rocket.
		assertEquals(Boolean.FALSE, Emulator.call(game, "fireRocket", ufos.length - 1, 100, 100, 70, 100));
		assertNull(rockets[0]);
		quitGame();
	}

	private static Sprite2 asteroid(int size, int x, int y) {
		return new Sprite2(x, y, 0, 0, 1, size, 1, null, -1);
	}

	/**
	 * The seven slots match the length of playerShots when setUp is given no shots.
	 */
	private static Sprite2[] shotAt(int x, int y) {
		return new Sprite2[] { new Sprite2(x, y, 0, 0, 4, 50, 50, "bb4", 0), null, null, null, null, null, null };
	}

	/** Sets up the level's sprites, with the ship in the lower left corner unless it is to be hit. */
	private void setUp(Sprite2[] asteroids, Sprite2... shots) {
		Emulator.set(game, "asteroids", asteroids);
		Emulator.set(game, "ufos", new Sprite2[0]);
		Emulator.set(game, "missiles", new Sprite2[0]);
		// shotCount has to agree with the one shot placed.
		Emulator.set(game, "playerShots", shots.length > 0 ? shots : new Sprite2[7]);
		Emulator.set(game, "shotCount", shots.length > 0 ? 1 : 0);
		if (shots.length > 0) {
			// The ship moves to the lower left, away from the targets at 100, 60, so a shot test
			// has no collision.
			GameCanvas2.player.x = 10;
			GameCanvas2.player.y = GameCanvas.screenHeight - 10;
		}
	}

	/** One frame of play, as the loop runs it. */
	private void tick() {
		// update runs on the test thread while the loop is paused, so the state is forced to
		// PLAYING first.
		GameCanvas2.gameState = GameCanvas2.STATE_PLAYING;
		GameCanvas2.lastFrameTime = 0;
		game.update();
	}

	private void clearLevel() {
		Emulator.hostPause();
		Emulator.set(game, "asteroids", new Sprite2[0]);
		Emulator.set(game, "ufos", new Sprite2[0]);
		Emulator.hostResume();
		// The host resume leaves the game paused, and 0 resumes it so the loop sees the empty
		// level.
		Emulator.press(Canvas.KEY_NUM0);
	}

	/** Ends the run that a test set up and shows the menu. */
	private static void quitGame() {
		// No lives make the next START begin a new run. needsRedraw makes the menu paint again
		// once hostResume restarts the loop.
		GameCanvas2.player.lives = 0;
		GameCanvas2.gameState = GameCanvas2.STATE_MAIN_MENU;
		HighScoreScreen.needsRedraw = true;
		Emulator.hostResume();
	}
}
