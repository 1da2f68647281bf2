/*
 * Runs a single-screen shooter game on a Java ME canvas: loading resources and settings, switching
 * between menu, splash and play states, and drawing and stepping every moving object. The
 * gameState field is shared static state: update() changes it from input, timers and collisions,
 * and render() reads it to choose what to paint, so the two are expected to be called alternately
 * from one loop. initGame() must run first, and startLevel() must run before any play state is
 * rendered or updated, because those branches read the sprite arrays it creates. Collisions go
 * through findClosest(), which also starts explosions. Explosions live in ten slots, each owning
 * thirty rows of the particles table, and are advanced by updateExplosions() and updateParticles()
 * and drawn by drawExplosion(). Player name, bounds flag and sound flag persist in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Holds one game session; most state is static, so code elsewhere can read score, state and player
 * without a reference to the instance.
 */
public class GameCanvas2
{
	/**
	 * gameState holds one of these values; render() and update() both branch on it, and any state
	 * not handled explicitly falls into the timed gameplay branch.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LOGO = 1;
	public static final int STATE_SPLASH = 2;
	public static final int STATE_BLACK_SPLASH = 3;
	public static final int STATE_PLAYING = 4;
	public static final int STATE_GAME_OVER = 5;
	public static final int STATE_PAUSED = 6;
	public static final int STATE_HIGH_SCORES = 7;
	public static final int STATE_HELP = 8;
	public static final int STATE_LEVEL_START = 9;
	public static final int STATE_LEVEL_WIN = 10;
	public static final int STATE_MAIN_MENU = 11;
	public static final int STATE_ABOUT = 12;
	/**
	 * Shared between instances and static helpers such as pauseGame(), so any caller can switch
	 * the screen.
	 */
	public static int gameState;
	private SpriteBank resources;
	public static Settings properties;
	public static MusicPlayer sound;
	public int[] counters;
	public static HighScoreScreen mainMenu;
	public static HighScoreScreen scoreTable;
	public static HighScoreScreen helpMenu;
	private static String winText;
	private static String pauseText;
	private static String scoreLabel;
	private static String gameOverText;
	private static String levelLabel;
	public static String menuText;
	private static String versionText;
	/**
	 * Running score; each fired shot subtracts 30 and hits add 100, 200 or 500, so it can go below
	 * zero.
	 */
	public static int highScore;
	/**
	 * Time of the last gameplay tick; update() steps the game only when more than 50 ms have
	 * passed since it.
	 */
	public static long lastFrameTime;
	public static int score;
	public static int currentLevel;
	private int levelCount;
	/**
	 * Ticks left before a timed state moves on; at one tick per 50 ms at most, 15 gives at least
	 * 750 ms on the level start, level win or game over screen.
	 */
	public int countdown;
	/**
	 * Toggled from the main menu and persisted by saveSettings(); this class only stores and
	 * labels it.
	 */
	public static boolean boundsEnabled;
	private Frame lifePanel;
	public static int hudY;
	public static Ship player;
	/**
	 * Counts playing ticks since the last shot; firing needs it above 3, so at most one shot every
	 * four ticks.
	 */
	private int shotTimer;
	/**
	 * Ten explosion slots of [x, y, age, live particle count]; an age of -1 marks a free slot.
	 */
	private int[][] explosionSlots;
	/**
	 * Ten blocks of 30 rows, one block per explosion slot; each row is [x, y, dx, dy, stage], with
	 * stage -1 meaning the row is unused.
	 */
	private int[][] particles;
	/**
	 * Seven shot slots; shotCount is the number of leading slots in use, and entries inside that
	 * range may be null.
	 */
	private Sprite2[] playerShots;
	private Sprite2[] missiles;
	private Sprite2[] ufos;
	private Sprite2[] asteroids;
	/**
	 * One past the highest busy explosion slot; updateParticles() and drawHud() walk only that
	 * many slots.
	 */
	private int activeExplosions;
	private int shotCount;
	private int asteroidCount;
	/**
	 * Asteroids alive in the current tick, raised by splitAsteroid() when pieces are added;
	 * together with ufoCount it decides when a level is won.
	 */
	private int asteroidAliveCount;
	private int ufoCount;
	private static Image splashImage;
	private static Image backgroundImage;
	private static Image fontImage;
	/**
	 * Width of one glyph cell in the font strip, which is split into 11 equal cells.
	 */
	private static int charWidth;
	/**
	 * Left edge of the cell drawn for each digit: digit d uses cell d + 1, leaving cell 0 for the
	 * minus sign.
	 */
	private static int[] digitOffsets;
	public static boolean cheatEnabled;
	public static boolean needRedraw;
	public static int splashColor;
	public static int difficulty;
	public static boolean particlesEnabled;
	public static final int KIND_ZERO = 0;
	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	public static final int KIND_THREE = 3;
	public static final int KIND_FOUR = 4;
	public static final int KIND_THREE_B = 3;
	public static final int KIND_FIVE = 5;

	/**
	 * Sets only defaults; the arrays used by play are created in initGame() and startLevel().
	 */
	public GameCanvas2()
	{
		this.counters = new int[7];
		this.levelCount = 8;
		this.shotCount = 0;
	}

	/**
	 * Prepares everything in a fixed order: properties come first because almost every later step
	 * reads them, then splash screens, sprites, sounds, key codes, saved settings, menus, fonts,
	 * the score table and the ship. Each optional resource sits in its own try block so a missing
	 * file only skips that step.
	 */
	public void initGame()
	{
		GameCanvas2.gameState = GameCanvas2.STATE_NONE;
		try
		{
			GameCanvas.graphics.setColor(0xFFFFFF);
			// Clears a fixed 355 by 355 area before the real screen size is read on the next
			// lines.
			GameCanvas.graphics.fillRect(0, 0, 355, 355);
			GameCanvas.screenWidth = GameLib.canvas.getWidth();
			GameCanvas.screenHeight = GameLib.canvas.getHeight();

		}
		catch (Exception ex)
		{}
		this.levelCount = 8;
		this.countdown = 0;
		this.shotTimer = 0;
		this.explosionSlots = new int[10][4];
		this.particles = new int[300][5];
		this.playerShots = new Sprite2[7];
		this.shotCount = 0;
		try
		{
			// The properties object supplies localized strings, key codes and tuning values used
			// for the rest of the method.
			GameCanvas2.properties = new Settings("/res");
		}
		catch (Exception ex2)
		{}
		try
		{
			// The splash background colour comes from the properties, white when absent.
			GameCanvas2.splashColor = GameCanvas2.properties.getInt("ProvColor", 0xFFFFFF);
			GameCanvas2.splashImage = loadImage("/prov");
			// Each splash image is shown by setting the state, forcing a repaint (render() draws
			// it centred) and holding the thread for 1.5 s; loadImage() returns null for a missing
			// file, so that screen is skipped.
			if (GameCanvas2.splashImage != null)
			{
				GameCanvas2.gameState = GameCanvas2.STATE_SPLASH;
				GameLib.canvas.refresh();
				Thread.sleep(1500L);
			}
		}
		catch (Exception ex3)
		{}
		try
		{
			// The logo screen appears only when the property text is exactly "TRUE".
			if (GameCanvas2.properties.getString("SHOW_HLOGO").equals("TRUE"))
			{
				GameCanvas2.splashImage = loadImage("/logo");
				if (GameCanvas2.splashImage != null)
				{
					GameCanvas2.gameState = GameCanvas2.STATE_LOGO;
					GameLib.canvas.refresh();
					Thread.sleep(1500L);
				}
			}
		}
		catch (Exception ex4)
		{}
		try
		{
			GameCanvas2.splashImage = loadImage("/fs");
			if (GameCanvas2.splashImage != null)
			{
				GameCanvas2.gameState = GameCanvas2.STATE_SPLASH;
				GameLib.canvas.refresh();
				Thread.sleep(1500L);
			}
		}
		catch (Exception ex5)
		{}
		try
		{
			this.resources = new SpriteBank("/all");
		}
		catch (Exception ex6)
		{}
		try
		{
			final String[] files =
			{
				"/sounds/intro", "/sounds/level_end", "/sounds/fire", "/sounds/explose", "/sounds/missile", "/sounds/hit",
				"/sounds/blow"
			};
			GameCanvas2.sound = new MusicPlayer(files);
		}
		catch (Exception ex7)
		{}
		// Soft key codes can be remapped from the properties, the current codes acting as
		// defaults.
		KeyState.softLeftKey = GameCanvas2.properties.getInt("KEY_LEFT_SOFT1", KeyState.softLeftKey);
		KeyState.softLeftKey2 = GameCanvas2.properties.getInt("KEY_LEFT_SOFT2", KeyState.softLeftKey2);
		KeyState.softRightKey = GameCanvas2.properties.getInt("KEY_RIGHT_SOFT1", KeyState.softRightKey);
		KeyState.softRightKey2 = GameCanvas2.properties.getInt("KEY_RIGHT_SOFT2", KeyState.softRightKey2);
		if (GameCanvas2.properties.getString("SMALL_GRAPHICS").equals("TRUE"))
		{
			GameCanvas.smallGraphics = true;
		}
		GameCanvas2.sound.setPriority(GameCanvas2.properties.getString("SOUND_PRIORITY"));
		GameCanvas2.difficulty = GameCanvas2.properties.getInt("GAME_DIFFICULT", GameCanvas2.difficulty);
		if (GameCanvas2.properties.getString("PARTICLES").equals("FALSE"))
		{
			GameCanvas2.particlesEnabled = false;
		}
		// Saved settings load before the menu is built so the sound and bounds items show the
		// stored on or off text.
		loadSettings();
		BitmapFont.loadFonts(GameLib.instance, "/");
		(GameCanvas2.mainMenu = new HighScoreScreen()).screen = HighScoreScreen.STATE_LIST;
		// Item order is fixed: update() maps selectedIndex 0 start, 1 high scores, 2 help, 3 name
		// entry, 4 sound, 5 bounds, 6 about, 7 exit.
		final String[] mi =
		{
			GameCanvas2.properties.getString("START"), GameCanvas2.properties.getString("HIGH_SCORES"),
			GameCanvas2.properties.getString("HELP"), GameCanvas2.properties.getString("ENTER_NAME"),
			GameCanvas2.properties.getString(MusicPlayer.enabled ? "SOUND_ON" : "SOUND_OFF"),
			GameCanvas2.properties.getString(GameCanvas2.boundsEnabled ? "BOUNDS_ON" : "BOUNDS_OFF"),
			GameCanvas2.properties.getString("ABOUT"), GameCanvas2.properties.getString("EXIT")
		};
		GameCanvas2.mainMenu.layoutColumns(mi);
		GameCanvas2.winText = GameCanvas2.properties.getString("WIN");
		GameCanvas2.pauseText = GameCanvas2.properties.getString("PAUSE");
		GameCanvas2.scoreLabel = GameCanvas2.properties.getString("SCORE");
		GameCanvas2.gameOverText = GameCanvas2.properties.getString("OVER");
		GameCanvas2.levelLabel = GameCanvas2.properties.getString("LEVEL");
		GameCanvas2.versionText = GameCanvas2.properties.getString("VERSION");
		GameCanvas2.menuText = GameCanvas2.properties.getString("MENU");
		// The stored default name is swapped for the localized text.
		if (HighScoreScreen.playerName.equals("ANONYMUS"))
		{
			HighScoreScreen.playerName = GameCanvas2.properties.getString("ANONYMUS");
		}
		HighScoreScreen.cheatOnText = GameCanvas2.properties.getString("CHEAT_ON");
		HighScoreScreen.cheatOffText = GameCanvas2.properties.getString("CHEAT_OFF");
		// The level count comes from the "Levels" property, 8 when absent.
		this.levelCount = GameCanvas2.properties.getInt("Levels", this.levelCount);
		this.lifePanel = SpriteBank.lookupFrame("lifePanel");
		try
		{
			GameCanvas2.fontImage = loadImage("/f");
			// With a font strip 110 pixels wide, charWidth is 10 and digitOffsets become 10, 20,
			// up to 110.
			GameCanvas2.charWidth = GameCanvas2.fontImage.getWidth() / 11;
			GameCanvas2.digitOffsets = new int[11];
			for (int i = 0; i < GameCanvas2.digitOffsets.length; ++i)
			{
				GameCanvas2.digitOffsets[i] = i * GameCanvas2.charWidth + GameCanvas2.charWidth;
			}
		}
		catch (Exception ex8)
		{}
		(GameCanvas2.scoreTable = new HighScoreScreen()).loadScores(1);
		GameCanvas2.scoreTable.screen = HighScoreScreen.STATE_SCORES;
		// With no saved table, seven entries named by the "EMPTY" text with score 0 are created
		// and saved at once, so later loads find a table.
		if (GameCanvas2.scoreTable.names == null)
		{
			final String[] n = new String[7];
			final int[] s = new int[10];
			for (int j = 0; j < 7; ++j)
			{
				n[j] = GameCanvas2.properties.getString("EMPTY");
				s[j] = 0;
			}
			GameCanvas2.scoreTable.setEntries(n, s);
			GameCanvas2.scoreTable.saveScores(1);
		}
		(GameCanvas2.helpMenu = new HighScoreScreen()).screen = HighScoreScreen.STATE_HELP;
		GameCanvas2.helpMenu.loadHelp("/help", null);
		GameCanvas2.player = new Ship(GameCanvas2.properties);
		// Starts clip 0, the intro sound, with a loop count of -1 before handing control to the
		// main menu.
		playSound(0, -1);
		GameCanvas2.gameState = GameCanvas2.STATE_MAIN_MENU;
		HighScoreScreen.needsRedraw = true;

	}

	/**
	 * Can be called without an instance; it always requests a redraw and clears keys, but changes
	 * the state only when play is running.
	 */
	public static void pauseGame()
	{
		HighScoreScreen.needsRedraw = true;
		GameCanvas2.needRedraw = true;
		if (GameCanvas2.gameState == GameCanvas2.STATE_PLAYING)
		{
			GameCanvas2.gameState = GameCanvas2.STATE_PAUSED;
			HighScoreScreen.needsRedraw = true;
		}
		// Clears key flags so a key held at pause time does not act after resuming.
		KeyState.resetKeys();
	}

	/**
	 * Builds a level: frees the previous images and sprite arrays, loads a background, creates
	 * asteroids and UFOs, and clears all shots, missiles, explosions and particles. The level
	 * argument sets UFO numbers, while the background is chosen from currentLevel.
	 */
	public void startLevel(final int level, final int score)
	{
		GameCanvas2.backgroundImage = null;
		GameCanvas2.splashImage = null;
		this.asteroids = null;
		this.ufos = null;
		this.missiles = null;
		// Old images and arrays are dropped and collected before the new ones are allocated, so
		// both sets are not held at once.
		System.gc();
		try
		{
			// Backgrounds cycle through eight files: level 9 loads /images/1 again, level 12 loads
			// /images/4.
			GameCanvas2.backgroundImage = loadImage("/images/" + ((GameCanvas2.currentLevel - 1) % 8 + 1));
			// The background is copied into a screen-sized image that is passed to
			// GameCanvas.setImage() and drawn by render() as the playfield backdrop.
			GameCanvas2.splashImage = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
			GameCanvas2.splashImage.getGraphics().drawImage(GameCanvas2.backgroundImage, 0, 0, 0);
			GameCanvas.setImage(GameCanvas2.splashImage);
		}
		catch (Exception ex)
		{}
		GameCanvas2.player.reset();
		GameCanvas2.score = score;

		this.shotTimer = 0;
		this.playerShots[this.shotCount = 0] = new Sprite2();
		final Random r = new Random();
		// The array gets 0 to 6 slots at random; with 0 the level has no asteroids.
		this.asteroids = new Sprite2[this.asteroidCount = Math.abs(r.nextInt() % 7)];
		int i = 0;
		this.asteroidCount = 0;
		// i counts the slots used up, t the asteroids created so far
		for (int t = 0; i < this.asteroids.length; ++i, ++t)
		{
			final int freeSlots = this.asteroids.length - i;
			int type;
			int speed;
			if (freeSlots >= 4)
			{
				// r.nextInt() % 2 can be -1, 0 or 1, so this yields type 1, 2 or 3 when four or
				// more slots are free; fewer free slots allow only types 1 and 2, and the last
				// slot only type 3.
				type = r.nextInt() % 2 + 2;
			}
			else if (freeSlots >= 2)
			{
				type = Math.abs(r.nextInt() % 2) + 1;
			}
			else
			{
				type = 3;
			}
			// Type 1 uses four slots, type 2 two, type 3 one, so the array ends with empty tail
			// slots. With 5 slots, choosing type 2 then type 1 uses i up to 6 and creates two
			// asteroids; slots 2 to 4 stay null.
			switch (type)
			{
				case 1:
				{
					type = 1;
					i += 3;
					speed = Math.abs(r.nextInt() % 2) + 1;
					break;
				}
				case 2:
				{
					++i;
					speed = Math.abs(r.nextInt() % 2) + 1;
					break;
				}
				default:
				{
					// Type 3 gets speed 1 to 3 because the remainder may be negative; types 1 and
					// 2 get 1 or 2.
					speed = r.nextInt() % 2 + 2;
					break;
				}
			}
			this.asteroids[t] = new Sprite2(-100, 10, -100, r.nextInt() % 4 + 2, r.nextInt() % 3 + 1, type, speed, null, -1);
			++this.asteroidCount;
			// The first five asteroids never start with a positive vertical velocity.
			if (t < 5 && this.asteroids[t].velY > 0)
			{
				this.asteroids[t].velY = -this.asteroids[t].velY;
			}
		}
		final int[] ufosOfType =
		{
			0, 0, 0
		};
		// First-kind UFOs cycle 1, 2, 3 by level; the second kind appears from level 4 and the
		// third from level 7, growing every 6 and 9 levels. Level 10 gives 1, 2 and 1, four UFOs
		// in all.
		ufosOfType[0] = level % 3;
		if (ufosOfType[0] == 0)
		{
			ufosOfType[0] = 3;
		}
		if (level > 3)
		{
			ufosOfType[1] = (level - 4) / 6 + 1;
		}
		if (level > 6)
		{
			ufosOfType[2] = (level - 7) / 9 + 1;
		}
		this.ufoCount = ufosOfType[0] + ufosOfType[1] + ufosOfType[2];
		this.ufos = new Sprite2[this.ufoCount];
		// One missile slot per third-kind UFO, so on levels 1 to 6 no missile can be fired and the
		// missile loops do nothing.
		this.missiles = new Sprite2[ufosOfType[2]];
		int index = 0;
		for (int type = 0; type < 3; ++type)
		{
			for (int count = ufosOfType[type], k = 0; k < count; ++k, ++index)
			{
				// Seeding with the UFO index makes each UFO's vertical offset the same every time
				// that index is placed.
				r.setSeed(index);
				// UFOs are spread in columns of 100 per kind and 33 per UFO; a position past the
				// right edge wraps once and moves 20 down. On a 176-pixel screen, third kind,
				// first UFO: x = 210 becomes 34.
				int x = type * 100 + k * 33 + 10;
				int yy = Math.abs(r.nextInt() % 5) + x % 19;
				if (x > GameCanvas.screenWidth)
				{
					x %= GameCanvas.screenWidth;
					yy += 20;
				}
				this.ufos[index] = new Sprite2(x, yy, -100, 12 - (k << 1), 1, 150, 150, "ufo" + (type + 1), 0);
				// The first two UFOs of each kind never start with a positive vertical velocity.
				if (k <= 1 && this.ufos[index].velY > 0)
				{
					this.ufos[index].velY = -this.ufos[index].velY;
				}
			}
		}
		this.activeExplosions = 0;
		this.shotCount = 0;
		this.countdown = 0;
		// Marks every particle row unused and every explosion slot free with zero live particles,
		// so effects from the previous level do not continue.
		for (int j = 0; j < this.particles.length; ++j)
		{
			this.particles[j][4] = -1;
		}
		for (int j = 0; j < 10; ++j)
		{
			this.explosionSlots[j][2] = -1;
			this.explosionSlots[j][3] = 0;
		}
		for (int j = 0; j < this.playerShots.length; ++j)
		{
			this.playerShots[j] = null;
		}
		for (int j = 0; j < this.missiles.length; ++j)
		{
			this.missiles[j] = null;
		}
		System.gc();
	}

	/**
	 * Releases sound, sprites and the menu; the static fields are cleared, so initGame() must run
	 * again before the game is used.
	 */
	public void destroy()
	{
		GameCanvas2.sound.dispose();
		GameCanvas2.sound = null;
		this.resources = null;
		GameCanvas2.properties = null;
		GameCanvas2.player = null;
		this.playerShots = null;
		this.shotCount = 0;
		GameCanvas2.mainMenu.releaseResources();
		GameCanvas2.mainMenu = null;
	}

	/**
	 * Draws the first count entries, skipping null entries, entries with no name and names with no
	 * frame in the sprite bank.
	 */
	private void drawSprites(final Sprite2[] sprites, final int count)
	{
		for (int i = 0; i < count; ++i)
		{
			if (sprites[i] != null)
			{
				final Sprite2 entity = sprites[i];
				if (entity.name != null)
				{
					final Frame f = SpriteBank.lookupFrame(entity.name);
					if (f != null)
					{
						entity.render(this.resources, f, f.width, f.height);
					}
				}
			}
		}
	}

	/**
	 * Paints one frame for the current state: splash states repaint the whole screen, menu screens
	 * delegate to their HighScoreScreen, the about screen paints only when flagged, and the play
	 * states draw the backdrop, sprites and HUD.
	 */
	public void render()
	{
		if (GameCanvas2.gameState == GameCanvas2.STATE_NONE)
		{
			return;
		}
		if (GameCanvas2.gameState == GameCanvas2.STATE_LOGO || GameCanvas2.gameState == GameCanvas2.STATE_SPLASH || GameCanvas2.gameState == GameCanvas2.STATE_BLACK_SPLASH)
		{
			try
			{
				if (GameCanvas2.gameState == GameCanvas2.STATE_LOGO)
				{
					GameCanvas.graphics.setColor(0xFFFFFF);
				}
				else if (GameCanvas2.gameState == GameCanvas2.STATE_SPLASH)
				{
					GameCanvas.graphics.setColor(GameCanvas2.splashColor);
				}
				else
				{
					GameCanvas.graphics.setColor(0);
				}
				GameCanvas.graphics.fillRect(0, 0, 355, 355);
				// The screen size is re-read on every splash paint rather than trusted from
				// earlier.
				GameCanvas.screenWidth = GameLib.canvas.getWidth();
				GameCanvas.screenHeight = GameLib.canvas.getHeight();
				GameCanvas.graphics.drawImage(GameCanvas2.splashImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}
			catch (Exception ex)
			{}
			return;
		}
		if (GameCanvas2.gameState == GameCanvas2.STATE_MAIN_MENU)
		{
			GameCanvas2.mainMenu.paintScreen();
			return;
		}
		if (GameCanvas2.gameState == GameCanvas2.STATE_HIGH_SCORES)
		{
			GameCanvas2.scoreTable.paintScreen();
			return;
		}
		if (GameCanvas2.gameState == GameCanvas2.STATE_HELP)
		{
			GameCanvas2.helpMenu.paintScreen();
			return;
		}
		if (GameCanvas2.gameState == GameCanvas2.STATE_ABOUT)
		{
			// The about screen is painted once per entry; the logo is loaded again from resources
			// each time.
			if (GameCanvas2.needRedraw)
			{
				GameCanvas2.needRedraw = false;
				try
				{
					GameCanvas.graphics.setColor(0xFFFFFF);
					GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					System.gc();
					GameCanvas.graphics.drawImage(loadImage("/logo"), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				}
				catch (Exception ex3)
				{}
			}
			return;
		}
		// The level win screen shows the plain background; other play states draw the screen-sized
		// copy made by startLevel().
		if (GameCanvas2.gameState == GameCanvas2.STATE_LEVEL_WIN)
		{
			if (GameCanvas2.backgroundImage != null)
			{
				GameCanvas.graphics.drawImage(GameCanvas2.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		else if (GameCanvas2.splashImage != null)
		{
			GameCanvas.graphics.drawImage(GameCanvas2.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		GameCanvas2.player.fresh = true;
		if (GameCanvas2.gameState == GameCanvas2.STATE_GAME_OVER)
		{
			this.drawHud(GameCanvas2.gameOverText, 0xFF0000);
		}
		else if (GameCanvas2.gameState == GameCanvas2.STATE_LEVEL_WIN)
		{
			this.drawHud(GameCanvas2.winText, 0xFF0000);
		}
		else if (GameCanvas2.gameState == GameCanvas2.STATE_PAUSED)
		{
			BitmapFont.drawText(GameCanvas.graphics, GameCanvas2.pauseText, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
			BitmapFont.drawText(GameCanvas.graphics, GameCanvas2.scoreLabel + " " + GameCanvas2.score, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) + GameCanvas.graphics.getFont().getHeight() + 1, Graphics.HCENTER | Graphics.BASELINE);
		}
		else
		{
			this.drawSprites(this.playerShots, this.shotCount);
			// These lengths are read directly, so startLevel() must have created the arrays before
			// any play state is rendered.
			this.drawSprites(this.missiles, this.missiles.length);
			this.drawSprites(this.asteroids, this.asteroids.length);
			for (int i = 0; i < this.ufos.length; ++i)
			{
				if (this.ufos[i] != null)
				{
					final Sprite2 ufo = this.ufos[i];
					if (ufo.name != null)
					{
						// UFOs other than type 4 pick an animation frame by appending the frame
						// number, e.g. "ufo1" with frame 2 looks up "ufo12"; type 4 uses its plain
						// name.
						final Frame frame = SpriteBank.lookupFrame(ufo.name + (ufo.type != 4 ? String.valueOf(ufo.frame) : ""));
						// The overlays are drawn only for type 4 and only when the base render()
						// call returns true.
						if (frame != null && ufo.render(this.resources, frame, frame.width, frame.height) && ufo.type == 4)
						{
							// The blink overlay alternates between two frames on even and odd
							// frame numbers.
							final Frame blink = SpriteBank.lookupFrame("ufo3_blink" + (ufo.frame % 2));
							if (blink != null)
							{
								ufo.render(this.resources, blink, blink.width, blink.height);
							}
							// Damage marks build up as stage drops: below 4 adds damaged3, below 3
							// adds damaged2, below 2 adds damaged1. Each is placed relative to the
							// blink frame's top-left, with offsets halved on small graphics.
							if (ufo.stage < 4)
							{
								final Frame damage3 = SpriteBank.lookupFrame("ufo3_damaged3");
								if (damage3 != null)
								{
									int offX = 17;
									int offY = 27;
									if (GameCanvas.smallGraphics)
									{
										offX = 8;
										offY = 13;
									}
									SpriteBank.drawFrame(ufo.posX - (blink.width >> 1) + offX, ufo.posY - (blink.height >> 1) + offY, damage3);
								}
								if (ufo.stage < 3)
								{
									final Frame damage2 = SpriteBank.lookupFrame("ufo3_damaged2");
									if (damage2 != null)
									{
										int offX = 24;
										int offY = 4;
										if (GameCanvas.smallGraphics)
										{
											offX = 12;
											offY = 2;
										}
										SpriteBank.drawFrame(ufo.posX - (blink.width >> 1) + offX, ufo.posY - (blink.height >> 1) + offY, damage2);
									}
									if (ufo.stage < 2)
									{
										final Frame damage1 = SpriteBank.lookupFrame("ufo3_damaged1");
										if (damage1 != null)
										{
											int offX = 2;
											int offY = 15;
											if (GameCanvas.smallGraphics)
											{
												offX = 1;
												offY = 7;
											}
											SpriteBank.drawFrame(ufo.posX - (blink.width >> 1) + offX, ufo.posY - (blink.height >> 1) + offY, damage1);
										}
									}
								}
							}
						}
					}
				}
			}
			// The HUD shows "level N" text only while the level start countdown runs; otherwise an
			// empty string.
			this.drawHud((GameCanvas2.gameState == GameCanvas2.STATE_LEVEL_START) ? (GameCanvas2.levelLabel + " " + GameCanvas2.currentLevel) : "", 0x00FF00);
		}
	}

	/**
	 * Advances the game by one step: menu, high score, help and about screens handle input on
	 * every call, while all play states step at most once per 50 ms. Any exception is caught and
	 * printed, so one bad tick does not end the loop.
	 */
	public void update()
	{
		try
		{
			if (GameCanvas2.gameState == GameCanvas2.STATE_NONE)
			{
				return;
			}
			if (GameCanvas2.gameState == GameCanvas2.STATE_MAIN_MENU)
			{
				GameCanvas2.mainMenu.handleInput();
				// Menu actions fire only when the menu reports a confirmed selection.
				if (GameCanvas2.mainMenu.fireTriggered)
				{
					HighScoreScreen.needsRedraw = true;
					switch (GameCanvas2.mainMenu.selectedIndex)
					{
						case 0:
						{
							try
							{
								GameCanvas2.sound.releasePlayer();
							}
							catch (Exception ex)
							{}
							// A new game starts only when there is no ship or no lives left;
							// otherwise the current level resumes with its sprites as they were.
							if (GameCanvas2.player == null || GameCanvas2.player.lives == 0)
							{
								GameCanvas2.score = 0;
								GameCanvas2.currentLevel = 1;
								this.startLevel(GameCanvas2.currentLevel, GameCanvas2.score);
							}
							GameCanvas2.gameState = GameCanvas2.STATE_LEVEL_START;
							this.countdown = 15;
							GameCanvas2.player.fresh = true;
							break;
						}
						case 7:
						{
							// Clears the flag that keeps the main loop running.
							GameLib.running = false;
							break;
						}
						case 1:
						{
							GameCanvas2.gameState = GameCanvas2.STATE_HIGH_SCORES;
							HighScoreScreen.needsRedraw = true;
							GameCanvas2.scoreTable.finished = false;
							break;
						}
						case 3:
						{
							GameCanvas2.mainMenu.openNameEntry();
							break;
						}
						case 2:
						{
							// The help text is reloaded each time it is opened.
							GameCanvas2.helpMenu.loadHelp("/help", null);
							GameCanvas2.gameState = GameCanvas2.STATE_HELP;
							HighScoreScreen.needsRedraw = true;
							GameCanvas2.helpMenu.finished = false;
							break;
						}
						case 6:
						{
							GameCanvas2.needRedraw = true;
							GameCanvas2.gameState = GameCanvas2.STATE_ABOUT;
							break;
						}
						case 4:
						{
							// Flips the sound flag, rewrites this item's label in place and
							// restarts the intro clip.
							MusicPlayer.enabled = !MusicPlayer.enabled;
							GameCanvas2.mainMenu.names[GameCanvas2.mainMenu.selectedIndex] = GameCanvas2.properties.getString(MusicPlayer.enabled ? "SOUND_ON" : "SOUND_OFF");
							try
							{
								GameCanvas2.sound.releasePlayer();
							}
							catch (Exception ex2)
							{}
							playSound(0, -1);
							break;
						}
						case 5:
						{
							// Flips the bounds flag and relabels the item; nothing is saved here.
							GameCanvas2.boundsEnabled = !GameCanvas2.boundsEnabled;
							GameCanvas2.mainMenu.names[GameCanvas2.mainMenu.selectedIndex] = GameCanvas2.properties.getString(GameCanvas2.boundsEnabled ? "BOUNDS_ON" : "BOUNDS_OFF");
							break;
						}
					}
				}
			}
			else if (GameCanvas2.gameState == GameCanvas2.STATE_HIGH_SCORES)
			{
				GameCanvas2.scoreTable.handleInput();
				if (GameCanvas2.scoreTable.finished)
				{
					GameCanvas2.gameState = GameCanvas2.STATE_MAIN_MENU;
					HighScoreScreen.needsRedraw = true;
				}
			}
			else if (GameCanvas2.gameState == GameCanvas2.STATE_HELP)
			{
				GameCanvas2.helpMenu.handleInput();
				if (GameCanvas2.helpMenu.finished)
				{
					GameCanvas2.gameState = GameCanvas2.STATE_MAIN_MENU;
					HighScoreScreen.needsRedraw = true;
				}
			}
			else if (GameCanvas2.gameState == GameCanvas2.STATE_ABOUT)
			{
				if (KeyState.softRightPressed || KeyState.fire)
				{
					KeyState.fire = false;
					KeyState.softRightPressed = false;
					GameCanvas2.gameState = GameCanvas2.STATE_MAIN_MENU;
					HighScoreScreen.needsRedraw = true;
				}
			}
			else if (System.currentTimeMillis() - GameCanvas2.lastFrameTime > 50L)
			{
				// While the countdown runs, only the decrement happens here; state transitions
				// wait until it reaches zero.
				if (this.countdown > 0)
				{
					--this.countdown;
				}
				else
				{
					this.countdown = 0;
					if (GameCanvas2.gameState == GameCanvas2.STATE_LEVEL_START)
					{
						GameCanvas2.gameState = GameCanvas2.STATE_PLAYING;
						GameCanvas2.player.fresh = true;
					}
					else if (GameCanvas2.gameState != GameCanvas2.STATE_PLAYING && GameCanvas2.gameState != GameCanvas2.STATE_PAUSED)
					{
						// After the game over countdown the score is entered and saved, the game
						// is reset to level 1 and the menu's first item goes back to "start".
						if (GameCanvas2.gameState == GameCanvas2.STATE_GAME_OVER)
						{
							GameCanvas2.scoreTable.insertEntry(HighScoreScreen.playerName, GameCanvas2.score);
							GameCanvas2.scoreTable.saveScores(1);
							GameCanvas2.player.lives = 0;
							GameCanvas2.score = 0;
							GameCanvas2.currentLevel = 1;
							GameCanvas2.mainMenu.names[0] = GameCanvas2.properties.getString("START");
							playSound(0, -1);
							GameCanvas2.gameState = GameCanvas2.STATE_MAIN_MENU;
							HighScoreScreen.needsRedraw = true;
						}
						if (GameCanvas2.gameState == GameCanvas2.STATE_LEVEL_WIN)
						{
							playSound(1, 1);
							// Level 20 is the last: winning it records the score and returns to
							// the menu like a game over.
							if (GameCanvas2.currentLevel == 20)
							{
								GameCanvas2.scoreTable.insertEntry(HighScoreScreen.playerName, GameCanvas2.score);
								GameCanvas2.scoreTable.saveScores(1);
								GameCanvas2.player.lives = 0;
								GameCanvas2.score = 0;
								GameCanvas2.currentLevel = 1;
								GameCanvas2.mainMenu.names[0] = GameCanvas2.properties.getString("START");
								playSound(0, -1);
								GameCanvas2.gameState = GameCanvas2.STATE_MAIN_MENU;
								HighScoreScreen.needsRedraw = true;
							}
							else
							{
								++GameCanvas2.currentLevel;
								// Lives are saved before startLevel() and written back after it,
								// so the count carries over whatever player.reset() does to the
								// ship.
								final int lifes = GameCanvas2.player.lives;
								this.startLevel(GameCanvas2.currentLevel, GameCanvas2.score);
								GameCanvas2.player.lives = lifes;
								GameCanvas2.gameState = GameCanvas2.STATE_LEVEL_START;
								this.countdown = 15;
							}
						}
					}
				}
				// Effects and projectiles keep moving during the level start, win and game over
				// screens, so running explosions finish there.
				if (GameCanvas2.gameState != GameCanvas2.STATE_PAUSED)
				{
					this.updateParticles();
					this.updateExplosions();
					// lastUsed holds the 1-based index of the last live shot. When the loop
					// reaches the end, shotCount shrinks to it: with shotCount 4, shots 0 and 1
					// live and slots 2 and 3 already null, shotCount becomes 2. It stays unchanged
					// when no live shot was found.
					int lastUsed = 0;
					for (int i = 1; i <= this.shotCount; ++i)
					{
						if (this.playerShots[i - 1] != null)
						{
							if (this.playerShots[i - 1].stage <= 0)
							{
								this.playerShots[i - 1] = null;
								continue;
							}
							lastUsed = i;
							// A shot more than 26 pixels outside any screen edge is dropped
							// instead of updated.
							if (this.playerShots[i - 1].posX <= GameCanvas.screenWidth + 26 && this.playerShots[i - 1].posX >= -26 && this.playerShots[i - 1].posY <= GameCanvas.screenHeight + 26 && this.playerShots[i - 1].posY >= -26)
							{
								this.playerShots[i - 1].update();
							}
							else
							{
								this.playerShots[i - 1] = null;
							}
						}
						if (i == this.shotCount && lastUsed != this.shotCount && lastUsed != 0)
						{
							this.shotCount = lastUsed;
						}
					}
					if (this.missiles != null)
					{
						for (int i = 0; i < this.missiles.length; ++i)
						{
							if (this.missiles[i] != null)
							{
								if (this.missiles[i].stage <= 0)
								{
									this.missiles[i] = null;
								}
								else if (this.missiles[i].posX <= GameCanvas.screenWidth + 26 && this.missiles[i].posX >= -26 && this.missiles[i].posY <= GameCanvas.screenHeight + 26 && this.missiles[i].posY >= -26)
								{
									this.missiles[i].update();
									// Each missile is tested against the player's shots;
									// findClosest() returns null only when it has already handled
									// a hit, so the missile is removed.
									if (this.findClosest(this.playerShots, this.missiles[i], i) == null)
									{
										this.missiles[i] = null;
									}
								}
								else
								{
									this.missiles[i] = null;
								}
							}
						}
					}
				}
				if (GameCanvas2.gameState == GameCanvas2.STATE_PLAYING)
				{
					++this.shotTimer;
					if (GameCanvas2.player.move())
					{
						GameCanvas2.player.fresh = true;
					}
					for (int i = 0; i < this.missiles.length; ++i)
					{
						// Missile and ship collide when the squared distance is below the missile
						// size plus 240; for a size of 50 that is under 290, about 17 pixels.
						if (this.missiles[i] != null && (this.missiles[i].posX - GameCanvas2.player.x) * (this.missiles[i].posX - GameCanvas2.player.x) + (this.missiles[i].posY - GameCanvas2.player.y) * (this.missiles[i].posY - GameCanvas2.player.y) < this.missiles[i].size + 200 + 40)
						{
							playSound(5, 1);
							GameCanvas2.player.loseLife();
							this.missiles[i].render(null, null, this.missiles[i].hitWidth, this.missiles[i].hitHeight);
							int j = 0;
							// Takes the first free explosion slot and widens activeExplosions to
							// cover it; when all ten slots are busy no explosion is shown.
							while (j < this.explosionSlots.length)
							{
								if (this.explosionSlots[j][2] != -1)
								{
									++j;
								}
								else
								{
									if (j + 1 > this.activeExplosions)
									{
										this.activeExplosions = j + 1;
									}
									// The explosion slot is centred on the ship while the first
									// debris burst starts at the missile's position.
									this.explosionSlots[j][0] = GameCanvas2.player.x;
									this.explosionSlots[j][1] = GameCanvas2.player.y;
									this.explosionSlots[j][2] = 0;
									this.spawnExplosion(this.missiles[i].posX, this.missiles[i].posY, j, 3);
									break;
								}
							}
							this.missiles[i] = null;
							GameCanvas2.score += 200;
						}
					}
					// Recounted every tick; a UFO counted here and then destroyed later in the
					// tick is still counted, so a level is won one tick after the last UFO goes.
					this.ufoCount = 0;
					for (int i = 0; i < this.ufos.length; ++i)
					{
						if (this.ufos[i] != null)
						{
							// Both start as non-null zero rows so that the null tests further down
							// fail only when a lookup actually reported a hit.
							int[] closestShot = new int[5];
							int[] closestMissile = new int[5];
							if (this.ufos[i].stage <= 0)
							{
								this.ufos[i] = null;
							}
							else
							{
								if (this.ufos[i] != null)
								{
									++this.ufoCount;
									this.ufos[i].update();
								}
								// A null result means this UFO hit an asteroid and findClosest()
								// has already applied the damage; UFOs other than type 4 are
								// removed, while type 4 survives until its stage reaches zero.
								int[] closestAsteroid = this.findClosest(this.asteroids, this.ufos[i], i);
								if (this.ufos[i] != null)
								{
									if (closestAsteroid == null && this.ufos[i] != null)
									{
										if (this.ufos[i].type != 4)
										{
											this.ufos[i] = null;
											continue;
										}
										this.ufos[i].fireTimer = 0;
										if (this.ufos[i].stage <= 0)
										{
											this.ufos[i] = null;
											continue;
										}
									}
									// The shot check runs only while shots exist; after a hit,
									// UFOs of size 250 or less are removed for 200 points, larger
									// ones only once their stage reaches zero, and the rest of
									// this UFO's tick is skipped either way.
									if (this.ufos[i] != null && this.shotCount > 0)
									{
										final int size = this.ufos[i].size;
										if ((closestShot = this.findClosest(this.playerShots, this.ufos[i], i)) == null)
										{
											playSound(3, 1);
											if (size <= 250)
											{
												this.ufos[i] = null;
												GameCanvas2.score += 200;
												continue;
											}
											if (this.ufos[i] != null && this.ufos[i].stage <= 0)
											{
												this.ufos[i] = null;
												GameCanvas2.score += 200;
											}
											continue;
										}
									}
									// Only UFOs other than type 4 can be hit by missiles; type 4
									// gets a distance of 60000 so missiles never count as its
									// nearest object.
									if (this.ufos[i].type != 4)
									{
										closestMissile = this.findClosest(this.missiles, this.ufos[i], i);
										if (this.ufos[i] == null)
										{
											continue;
										}
										if (closestMissile == null)
										{
											playSound(5, 1);
											this.ufos[i] = null;
											GameCanvas2.score += 200;
											continue;
										}
									}
									else
									{
										closestMissile[2] = 60000;
									}
									// A UFO hits the ship when the squared distance is below its
									// size plus 200. The ship loses a life and the UFO a stage;
									// type 4 survives until its stage reaches zero and is then
									// worth 500, others are removed for 200.
									if ((this.ufos[i].posX - GameCanvas2.player.x) * (this.ufos[i].posX - GameCanvas2.player.x) + (this.ufos[i].posY - GameCanvas2.player.y) * (this.ufos[i].posY - GameCanvas2.player.y) < this.ufos[i].size + 200)
									{
										playSound(3, 1);
										GameCanvas2.player.loseLife();
										--this.ufos[i].stage;
										this.ufos[i].render(null, null, this.ufos[i].hitWidth, this.ufos[i].hitHeight);
										int j = 0;
										while (j < this.explosionSlots.length)
										{
											if (this.explosionSlots[j][2] != -1)
											{
												++j;
											}
											else
											{
												if (j + 1 > this.activeExplosions)
												{
													this.activeExplosions = j + 1;
												}
												this.explosionSlots[j][0] = this.ufos[i].posX;
												this.explosionSlots[j][1] = this.ufos[i].posY;
												this.explosionSlots[j][2] = 0;
												this.spawnExplosion(this.ufos[i].posX, this.ufos[i].posY, j, 3);
												break;
											}
										}
										if (this.ufos[i].type != 4)
										{
											this.ufos[i] = null;
											GameCanvas2.score += 200;
											continue;
										}
										this.ufos[i].fireTimer = 0;
										if (this.ufos[i].stage <= 0)
										{
											this.ufos[i] = null;
											GameCanvas2.score += 500;
											continue;
										}
									}
									// Every ten ticks of age the UFO steers: it takes the nearest
									// of the asteroid, shot and missile rows by squared distance
									// and copies that object's velocity when it is within 50000
									// (about 223 pixels) and moving.
									if (this.ufos[i].age >= 10)
									{
										// A null row means an object was hit in this tick, so
										// steering is skipped.
										if (closestAsteroid == null || closestShot == null || closestMissile == null)
										{
											continue;
										}
										if (closestShot[2] < closestAsteroid[2])
										{
											closestAsteroid = closestShot;
										}
										if (closestMissile[2] < closestAsteroid[2])
										{
											closestAsteroid = closestMissile;
										}
										this.ufos[i].render(null, null, this.ufos[i].hitWidth, this.ufos[i].hitHeight);
										if (closestAsteroid[2] < 50000 && (closestAsteroid[3] != 0 || closestAsteroid[4] != 0))
										{
											this.ufos[i].setVelocity(closestAsteroid);
										}
										this.ufos[i].age = 0;
									}
									++this.ufos[i].fireTimer;
									// Only type 4 fires; when no missile could be launched the
									// timer is set to the cooldown, so it tries again next tick.
									if (this.ufos[i].fireTimer >= this.ufos[i].cooldown && this.ufos[i].type == 4)
									{
										final int xx = GameCanvas2.player.x - this.ufos[i].posX;
										final int yy = GameCanvas2.player.y - this.ufos[i].posY;
										if (this.fireRocket(i, this.ufos[i].posX, this.ufos[i].posY, xx, yy))
										{
											playSound(4, 1);
											this.ufos[i].fireTimer = 0;
										}
										else
										{
											this.ufos[i].fireTimer = this.ufos[i].cooldown;
										}
									}
								}
							}
						}
					}
					this.asteroidAliveCount = 0;
					for (int j = 0; j < this.asteroids.length; ++j)
					{
						if (this.asteroids[j] != null)
						{
							if (this.asteroids[j].stage <= 0)
							{
								this.asteroids[j] = null;
							}
							else
							{
								++this.asteroidAliveCount;
								this.asteroids[j].update();
								// The frame name is rebuilt from the first three characters and
								// the current frame, so the name must have at least three
								// characters (four for type 5). Type 5 keeps the text after index
								// 4: "abc1_b" at frame 7 becomes "abc3_b"; other types give e.g.
								// "abc5".
								final String prefix = this.asteroids[j].name.substring(0, 3);
								String name;
								if (this.asteroids[j].type == 5)
								{
									final String postfix = this.asteroids[j].name.substring(4, this.asteroids[j].name.length());
									name = prefix + this.asteroids[j].frame % 4 + postfix;
								}
								else
								{
									name = prefix + this.asteroids[j].frame;
								}
								this.asteroids[j].name = name;
								if (this.asteroids[j] != null && this.shotCount > 0)
								{
									final int size = this.asteroids[j].size;
									// After a shot hit, asteroids smaller than 250 are removed;
									// larger ones were split or lost a stage inside findClosest(),
									// and 200 points are added either way.
									if (this.findClosest(this.playerShots, this.asteroids[j], j) == null)
									{
										if (size < 250)
										{
											this.asteroids[j] = null;
										}
										GameCanvas2.score += 200;
										continue;
									}
								}
								if (this.asteroids[j] != null)
								{
									final int size = this.asteroids[j].size;
									// Same handling as for shots, this time against UFO missiles.
									if (this.findClosest(this.missiles, this.asteroids[j], j) == null)
									{
										if (size < 250)
										{
											this.asteroids[j] = null;
										}
										GameCanvas2.score += 200;
										continue;
									}
								}
								// The asteroid hits the ship when squared distance plus 40 is
								// below its size.
								if ((this.asteroids[j].posX - GameCanvas2.player.x) * (this.asteroids[j].posX - GameCanvas2.player.x) + ((this.asteroids[j].posY - GameCanvas2.player.y) * (this.asteroids[j].posY - GameCanvas2.player.y) + 40) < this.asteroids[j].size)
								{
									playSound(3, 1);
									GameCanvas2.player.loseLife();
									this.asteroids[j].render(null, null, this.asteroids[j].hitWidth, this.asteroids[j].hitHeight);
									int k = 0;
									while (k < this.explosionSlots.length)
									{
										if (this.explosionSlots[k][2] != -1)
										{
											++k;
										}
										else
										{
											if (k + 1 > this.activeExplosions)
											{
												this.activeExplosions = k + 1;
											}
											this.explosionSlots[k][0] = this.asteroids[j].posX;
											this.explosionSlots[k][1] = this.asteroids[j].posY;
											this.explosionSlots[k][2] = 0;
											this.spawnExplosion(this.asteroids[j].posX, this.asteroids[j].posY, k, 3);
											break;
										}
									}
									// Size 350 splits for 100 here plus the 100 added by
									// splitAsteroid(); any other size is removed for 200.
									if (this.asteroids[j].size == 350)
									{
										GameCanvas2.score += 100;
										this.splitAsteroid(this.asteroids[j].posX, this.asteroids[j].posY, j);
									}
									else
									{
										GameCanvas2.score += 200;
										this.asteroids[j] = null;
									}
								}
							}
						}
					}
					// With no asteroids and no UFOs left the level is won; the lives check runs
					// after it, so losing the last life in the same tick turns this into game
					// over.
					if (this.asteroidAliveCount + this.ufoCount == 0)
					{
						this.countdown = 15;
						GameCanvas2.gameState = GameCanvas2.STATE_LEVEL_WIN;
					}
					if (GameCanvas2.player.lives == 0)
					{
						this.countdown = 15;
						GameCanvas2.gameState = GameCanvas2.STATE_GAME_OVER;
						HighScoreScreen.needsRedraw = true;
					}
				}
				// Stamping the time after the step keeps the 50 ms spacing from the end of the
				// work; every handled key stamps it again.
				GameCanvas2.lastFrameTime = System.currentTimeMillis();
				if (GameCanvas2.gameState == GameCanvas2.STATE_PLAYING)
				{
					if (KeyState.right)
					{
						GameCanvas2.player.rotateCounterClockwise();
						GameCanvas2.player.fresh = true;
						GameCanvas2.lastFrameTime = System.currentTimeMillis();
					}
					if (KeyState.left)
					{
						GameCanvas2.player.rotateClockwise();
						GameCanvas2.player.fresh = true;
						GameCanvas2.lastFrameTime = System.currentTimeMillis();
					}
					if (KeyState.fire)
					{
						// Each shot costs 30 points, taken before a slot is searched, so a shot
						// that finds no free slot still costs them. Its frame name combines the
						// ship's angle step and direction.
						if (this.shotTimer > 3)
						{
							final int[] velocity = GameCanvas2.player.shotVelocity();
							String name = "bb" + GameCanvas2.player.angleStep + GameCanvas2.player.direction;
							if (GameCanvas.smallGraphics)
							{
								name = "br" + GameCanvas2.player.angleStep + GameCanvas2.player.direction;
							}
							final int xx = GameCanvas2.player.x;
							final int yy = GameCanvas2.player.y;
							final Sprite2 shot = new Sprite2(xx, yy, velocity[0], velocity[1], 4, 50, 50, name, 0);
							GameCanvas2.score -= 30;
							if (this.shotCount == 0)
							{
								playSound(2, 1);
								this.playerShots[this.shotCount] = shot;
								++this.shotCount;
							}
							else
							{
								// Reuses the first slot that is null or has posX -26, or appends
								// one slot when the last used one is reached and room remains;
								// with all seven slots busy nothing is added.
								for (int j = 0; j < this.shotCount; ++j)
								{
									if (this.playerShots[j] == null || this.playerShots[j].posX == -26)
									{
										playSound(2, 1);
										this.playerShots[j] = shot;
										break;
									}
									if (j + 1 == this.shotCount && this.shotCount < this.playerShots.length)
									{
										this.playerShots[this.shotCount] = shot;
										++this.shotCount;
										break;
									}
								}
							}
							GameCanvas2.player.fresh = true;
							this.shotTimer = 0;
						}
						GameCanvas2.lastFrameTime = System.currentTimeMillis();
					}
					if (KeyState.down)
					{
						GameCanvas2.player.fresh = true;
						GameCanvas2.lastFrameTime = System.currentTimeMillis();
					}
					if (KeyState.up)
					{
						GameCanvas2.player.accelerate();
						GameCanvas2.player.fresh = true;
						GameCanvas2.lastFrameTime = System.currentTimeMillis();
					}
					// Soft left leaves to the menu; while lives remain the first item reads
					// "continue", and choosing it resumes without restarting the level.
					if (KeyState.softLeftPressed)
					{
						KeyState.softLeftPressed = false;
						if (GameCanvas2.player == null || GameCanvas2.player.lives == 0)
						{
							GameCanvas2.mainMenu.names[0] = GameCanvas2.properties.getString("START");
						}
						else
						{
							GameCanvas2.mainMenu.names[0] = GameCanvas2.properties.getString("CONTINUE");
						}
						playSound(0, -1);
						GameCanvas2.gameState = GameCanvas2.STATE_MAIN_MENU;
						HighScoreScreen.needsRedraw = true;
						GameCanvas2.lastFrameTime = System.currentTimeMillis();
					}
					if (KeyState.key0)
					{
						KeyState.key0 = false;
						GameCanvas2.gameState = GameCanvas2.STATE_PAUSED;
						GameCanvas2.lastFrameTime = System.currentTimeMillis();
					}
				}
				else if ((KeyState.key0 || KeyState.fire) && GameCanvas2.gameState == GameCanvas2.STATE_PAUSED)
				{
					KeyState.key0 = (KeyState.fire = false);
					GameCanvas2.gameState = GameCanvas2.STATE_PLAYING;
					GameCanvas2.lastFrameTime = System.currentTimeMillis();
				}
			}
		}
		catch (Exception ex3)
		{
			System.out.println("ERROR: Process() - " + ex3);
		}
	}

	/**
	 * Finds the sprite nearest to entity and returns a row [x, y, squared distance, dx, dy]; with
	 * none closer than 60000 the row is zeros with distance 60000. If it finds a sprite within hit
	 * range it handles the collision instead (damage, splitting, explosion, removing a dead
	 * sprite) and returns null at once without checking further sprites. Null is also returned for
	 * a null entity, and callers treat null as a hit.
	 */
	private int[] findClosest(final Sprite2[] sprites, final Sprite2 entity, final int arrayIndex)
	{
		if (entity == null)
		{
			return null;
		}
		int closestDistance = 60000;
		final int[] closestSprite = new int[5];
		closestSprite[2] = closestDistance;
		for (int l = 0; l < sprites.length; ++l)
		{
			// Sprites left of or above -25 are ignored, both for nearest search and for hits.
			if (sprites[l] != null && sprites[l].posX >= -25 && sprites[l].posY >= -25)
			{
				final int distance = (sprites[l].posX - entity.posX) * (sprites[l].posX - entity.posX) + (sprites[l].posY - entity.posY) * (sprites[l].posY - entity.posY);
				if (distance < closestDistance)
				{
					closestDistance = distance;
					closestSprite[0] = sprites[l].posX;
					closestSprite[1] = sprites[l].posY;
					closestSprite[3] = sprites[l].velX;
					closestSprite[4] = sprites[l].velY;
					closestSprite[2] = closestDistance;
				}
				// Sizes are compared with the squared distance, so they act as squared radii:
				// sizes 50 and 150 hit at a squared distance of 200 or less, about 14 pixels. Type
				// 4 entities get 50 extra.
				int hitDistance = sprites[l].size + entity.size;
				if (entity.type == 4)
				{
					hitDistance += 50;
				}
				// Pairs whose combined size reaches 700 never collide here.
				if (distance <= hitDistance && hitDistance < 700)
				{
					entity.render(null, null, sprites[l].hitWidth, sprites[l].hitHeight);
					// Entities of size 230 or more with an odd type split instead of losing a
					// stage; splitAsteroid() works on the asteroid at arrayIndex and returns early
					// if that slot is null.
					if (entity.size >= 230 && entity.type % 2 != 0)
					{
						this.splitAsteroid(entity.posX, entity.posY, arrayIndex);
					}
					else
					{
						--entity.stage;
					}
					sprites[l].render(null, null, sprites[l].hitWidth, sprites[l].hitHeight);
					int j = 0;
					while (j < this.explosionSlots.length)
					{
						if (this.explosionSlots[j][2] != -1)
						{
							++j;
						}
						else
						{
							if (j + 1 > this.activeExplosions)
							{
								this.activeExplosions = j + 1;
							}
							this.explosionSlots[j][0] = entity.posX;
							this.explosionSlots[j][1] = entity.posY;
							this.explosionSlots[j][2] = 0;
							this.spawnExplosion(entity.posX, entity.posY, j, 3);
							break;
						}
					}
					if (sprites[l].size >= 230 && sprites[l].type % 2 != 0)
					{
						this.splitAsteroid(sprites[l].posX, sprites[l].posY, l);
					}
					else
					{
						--sprites[l].stage;
					}
					if (sprites[l].stage <= 0)
					{
						sprites[l] = null;
					}
					return null;
				}
			}
		}
		closestSprite[2] = closestDistance;
		return closestSprite;
	}

	/**
	 * Breaks the asteroid at index into pieces at its position and awards 100 points. The piece
	 * that replaces it is type 3 when the original had size 250, otherwise type 2 with roughly two
	 * chances in three. Type 2 gives two pieces; type 3 from size 250 gives two, any other type 3
	 * gives three. Extra pieces use free null slots only, so with no free slot only the
	 * replacement exists.
	 */
	private void splitAsteroid(final int x, final int y, final int index)
	{
		if (this.asteroids[index] == null)
		{
			return;
		}
		GameCanvas2.score += 100;
		final int x2 = this.asteroids[index].posX;
		final int y2 = this.asteroids[index].posY;
		int velX = 0;
		int velY = 0;
		final Random r = new Random();
		int speed = Math.abs(r.nextInt() % 2) + 1;
		int counter = 0;
		int type;
		if (this.asteroids[index].size == 250)
		{
			type = 3;
			++counter;
		}
		else if (r.nextInt() % 3 != 0)
		{
			type = 2;
		}
		else
		{
			type = 3;
		}
		this.asteroids[index] = new Sprite2(x2, y2, -100, r.nextInt() % 4 + 2, 2, type, speed, null, -1);
		// A piece at or past a screen edge with no speed along that axis gets -2, so it does not
		// stay still on the edge.
		if ((this.asteroids[index].posX <= 0 || this.asteroids[index].posX >= GameCanvas.screenWidth) && this.asteroids[index].velX == 0)
		{
			this.asteroids[index].velX = -2;
		}
		if ((this.asteroids[index].posY <= 0 || this.asteroids[index].posY >= GameCanvas.screenHeight) && this.asteroids[index].velY == 0)
		{
			this.asteroids[index].velY = -2;
		}
		velX += this.asteroids[index].velX;
		velY += this.asteroids[index].velY;
		++counter;
		if (type != 2)
		{
			for (int j = 0; j < this.asteroids.length; ++j)
			{
				if (this.asteroids[j] == null)
				{
					if (counter >= 2)
					{
						break;
					}
					++counter;
					final int pieceSpeed = Math.abs(r.nextInt() % 2) + 1;
					this.asteroids[j] = new Sprite2(x2, y2, -100, r.nextInt() % 4, 2, type, pieceSpeed, null, -1);
					if (((this.asteroids[j].posX <= 0 || this.asteroids[j].posX >= GameCanvas.screenWidth) && this.asteroids[j].velX == 0))
					{
						this.asteroids[j].velX = -2;
					}
					if (((this.asteroids[j].posY <= 0 || this.asteroids[j].posY >= GameCanvas.screenHeight) && this.asteroids[j].velY == 0))
					{
						this.asteroids[j].velY = -2;
					}
					// An extra piece with the same vertical velocity as the replacement is flipped
					// so the two separate.
					if (this.asteroids[j].velY == this.asteroids[index].velY)
					{
						this.asteroids[j].velY = -this.asteroids[j].velY;
					}
					++this.asteroidAliveCount;
					velX += this.asteroids[j].velX;
					velY += this.asteroids[j].velY;
				}
			}
		}
		// the last piece flies against the summed velocity of the others
		for (int j = 0; j < this.asteroids.length; ++j)
		{
			if (this.asteroids[j] == null)
			{
				final int pieceSpeed = Math.abs(r.nextInt() % 2) + 1;
				this.asteroids[j] = new Sprite2(x2, y2, -velX, -velY, 2, type, pieceSpeed, null, -1);
				++this.asteroidAliveCount;
				break;
			}
		}
	}

	/**
	 * Draws one explosion slot: the shock wave as four quadrant frames around its centre, then
	 * sparks and trails when particles are enabled, then debris. Each frame is drawn only when it
	 * overlaps the screen.
	 */
	private void drawExplosion(final int i, final boolean visible)
	{
		if (!visible)
		{
			return;
		}
		if (this.activeExplosions == 0)
		{
			return;
		}
		final int offset = i * 30;
		if (this.particles[offset][4] > -1 && this.particles[offset][4] / 3 < 7)
		{
			// The wave stage starts at its kind (0 to 2) and rises by 3 per tick, so stage % 3
			// keeps the variant and stage / 3 is the growth step: kind 2 after two ticks is stage
			// 8, frame "wave2_3". Small graphics cycle "wave1_0" to "wave1_3".
			String name = "wave" + this.particles[offset][4] % 3 + "_" + (this.particles[offset][4] / 3 + 1);
			if (GameCanvas.smallGraphics)
			{
				name = "wave1_" + this.particles[offset][4] % 4;
			}
			final Frame f = SpriteBank.lookupFrame(name);
			// The four quadrants around the centre use "_up" lower left, the base frame upper
			// left, "_dn" upper right and "_lv" lower right; the base frame must exist, since its
			// size places the others.
			if (this.particles[offset][0] > 0 && this.particles[offset][0] - f.width < GameCanvas.screenWidth && this.particles[offset][1] + f.height > 0 && this.particles[offset][1] < GameCanvas.screenHeight)
			{
				SpriteBank.drawFrame(this.particles[offset][0] - f.width, this.particles[offset][1], SpriteBank.lookupFrame(name + "_up"));
			}
			if (this.particles[offset][0] > 0 && this.particles[offset][0] - f.width < GameCanvas.screenWidth && this.particles[offset][1] > 0 && this.particles[offset][1] - f.height < GameCanvas.screenHeight)
			{
				SpriteBank.drawFrame(this.particles[offset][0] - f.width, this.particles[offset][1] - f.height, f);
			}
			if (this.particles[offset][0] + f.width > 0 && this.particles[offset][0] < GameCanvas.screenWidth && this.particles[offset][1] > 0 && this.particles[offset][1] - f.height < GameCanvas.screenHeight)
			{
				SpriteBank.drawFrame(this.particles[offset][0], this.particles[offset][1] - f.height, SpriteBank.lookupFrame(name + "_dn"));
			}
			if (this.particles[offset][0] + f.width > 0 && this.particles[offset][0] < GameCanvas.screenWidth && this.particles[offset][1] + f.height > 0 && this.particles[offset][1] < GameCanvas.screenHeight)
			{
				SpriteBank.drawFrame(this.particles[offset][0], this.particles[offset][1], SpriteBank.lookupFrame(name + "_lv"));
			}
		}
		if (GameCanvas2.particlesEnabled)
		{
			for (int j = offset + 5; j < offset + 30; ++j)
			{
				if (this.particles[j][4] > -1)
				{
					// The five spark rows use "bp0"; trail rows use "bp" plus their stage, 1 to 4.
					final Frame f2 = SpriteBank.lookupFrame((j < offset + 10) ? "bp0" : ("bp" + this.particles[j][4]));
					if (f2 != null)
					{
						final int x = this.particles[j][0] - (f2.width >> 1);
						final int y = this.particles[j][1] - (f2.height >> 1);
						if (x < GameCanvas.screenWidth && x + f2.width > 0 && y < GameCanvas.screenHeight && y + f2.height > 0)
						{
							SpriteBank.drawFrame(x, y, f2);
						}
					}
				}
			}
		}
		for (int j = offset + 1; j < offset + 5; ++j)
		{
			int length = 13;
			if (GameCanvas.smallGraphics)
			{
				length = 7;
			}
			// Debris frames "p1" onwards are drawn while the stage is below 13, or below 7 on
			// small graphics.
			if (this.particles[j][4] > -1 && this.particles[j][4] < length)
			{
				final Frame f2 = SpriteBank.lookupFrame("p" + (this.particles[j][4] + 1));
				if (f2 != null)
				{
					final int x = this.particles[j][0] - (f2.width >> 1);
					final int y = this.particles[j][1] - (f2.height >> 1);
					if (x < GameCanvas.screenWidth && x + f2.width > 0 && y < GameCanvas.screenHeight && y + f2.height > 0)
					{
						SpriteBank.drawFrame(x, y, f2);
					}
				}
			}
		}
	}

	// Each explosion slot owns 30 particle rows: 0 the shock wave, 1-4 debris, 5-9 sparks, 10-29 spark trails.
	private void updateParticles()
	{
		// One pass over the rows of every active slot; i is the row's position within its slot,
		// restarting at 0 every 30 rows.
		final int last = this.activeExplosions * 30;
		int i = 0;
		for (int j = 0; j < last; ++j)
		{
			if (this.particles[j][4] != -1)
			{
				if (i > 0 && i < 10)
				{
					if (i < 5)
					{
						// Debris moves by its velocity, which then shrinks to two thirds with
						// integer division (6, 4, 2, 1, 0); it dies at stage 13 and lowers its
						// slot's live count.
						this.particles[j][0] += this.particles[j][2];
						this.particles[j][1] += this.particles[j][3];
						this.particles[j][2] *= 2;
						this.particles[j][2] /= 3;
						this.particles[j][3] <<= 1;
						this.particles[j][3] /= 3;
						++this.particles[j][4];
						if (this.particles[j][4] >= 13)
						{
							this.particles[j][4] = -1;
							--this.explosionSlots[j / 30][3];
						}
					}
					else if (i < 10)
					{
						// Each spark leaves a trail in one of its own four trail rows, chosen by
						// stage % 4: spark row 7 at stage 6 writes row 10 + 8 + 2 = 20. The
						// spark's velocity then shrinks to four fifths (13, 10, 8, 6, 4, 3, 2, 1,
						// 0) and it dies once both parts are zero.
						int slot = 10;
						slot += (i - 5) * 4;
						slot += this.particles[j][4] % 4;
						final int newSlot = j / 30 * 30 + slot;
						this.particles[newSlot][0] = this.particles[j][0];
						this.particles[newSlot][1] = this.particles[j][1];
						this.particles[newSlot][2] = 0;
						this.particles[newSlot][3] = 0;
						this.particles[newSlot][4] = 1;
						this.particles[j][0] += this.particles[j][2];
						this.particles[j][1] += this.particles[j][3];
						this.particles[j][2] *= 4;
						this.particles[j][2] /= 5;
						this.particles[j][3] <<= 2;
						this.particles[j][3] /= 5;
						++this.particles[j][4];
						if (this.particles[j][2] == 0 && this.particles[j][3] == 0)
						{
							this.particles[j][4] = -1;
							--this.explosionSlots[j / 30][3];
						}
					}
				}
				else
				{
					if (i == 0)
					{
						// The wave grows 3 stages per tick and dies after its seventh step.
						this.particles[j][4] += 3;
						if (this.particles[j][4] / 3 > 6)
						{
							this.particles[j][4] = -1;
							--this.explosionSlots[j / 30][3];
						}
					}
					if (i >= 10)
					{
						// Trail rows start at stage 1 and die once past 4. They are never added to
						// the live count, yet lower it when they die, so the count can reach zero
						// early.
						++this.particles[j][4];
						if (this.particles[j][4] > 4)
						{
							this.particles[j][4] = -1;
							--this.explosionSlots[j / 30][3];
						}
					}
				}
			}
			++i;
			if (i >= 30)
			{
				i = 0;
			}
		}
	}

	/**
	 * Runs the timeline of each busy slot: at age 0 debris spawns (+4 live), at age 2 sparks
	 * (count reset, then +5), at age 4 a random kind 1 to 3, where 1 or 2 starts the wave and 3
	 * restarts the debris. Afterwards the age rises by one.
	 */
	private void updateExplosions()
	{
		int lastActive = -1;
		for (int i = 0; i < 10; ++i)
		{
			if (this.explosionSlots[i][2] != -1)
			{
				if (i > lastActive)
				{
					lastActive = i;
				}
				if (this.explosionSlots[i][2] == 0)
				{
					this.spawnExplosion(this.explosionSlots[i][0], this.explosionSlots[i][1], i, 3);
					this.explosionSlots[i][3] += 4;
				}
				if (this.explosionSlots[i][2] == 2)
				{
					this.explosionSlots[i][3] = 0;
					this.spawnExplosion(this.explosionSlots[i][0], this.explosionSlots[i][1], i, 4);
					this.explosionSlots[i][3] += 5;
				}
				if (this.explosionSlots[i][2] == 4)
				{
					final int type = Math.abs(new Random().nextInt() % 3) + 1;
					this.spawnExplosion(this.explosionSlots[i][0], this.explosionSlots[i][1], i, type);
					++this.explosionSlots[i][3];
				}
				++this.explosionSlots[i][2];
				// Past age 13 with a count of zero or less, the rows are recounted because trail
				// deaths can push the counter below the real number; the slot is freed only when
				// no row is live.
				if (this.explosionSlots[i][3] <= 0 && this.explosionSlots[i][2] > 13)
				{
					int remain = 0;
					for (int p = i * 30; p < i * 30 + 30; ++p)
					{
						if (this.particles[p][4] != -1)
						{
							++remain;
						}
					}
					if (remain > 0)
					{
						this.explosionSlots[i][3] = remain;
					}
					else
					{
						this.drawExplosion(i, false);
						this.explosionSlots[i][2] = -1;
					}
				}
			}
		}
		// activeExplosions is recomputed as one past the highest busy slot, 0 when none is busy.
		this.activeExplosions = lastActive + 1;
		if (lastActive == -1)
		{
			this.activeExplosions = 0;
		}
	}

	/**
	 * Fills the rows of one explosion slot: kinds 0 to 2 set the wave row with that stage, kind 3
	 * four debris rows within 4 pixels of the centre with speeds -6 to 6, and kind 4 five spark
	 * rows at the centre with speeds -13 to 13, starting at stage 4.
	 */
	private void spawnExplosion(final int x, final int y, final int slot, final int kind)
	{
		final Random r = new Random();
		final int offset = slot * 30;
		if (kind < 3)
		{
			this.particles[offset][0] = x;
			this.particles[offset][1] = y;
			this.particles[offset][2] = 0;
			this.particles[offset][3] = 0;
			this.particles[offset][4] = kind;
		}
		else if (kind == 3)
		{
			for (int i = 1; i < 5; ++i)
			{
				this.particles[offset + i][0] = x + r.nextInt() % 5;
				this.particles[offset + i][1] = y + r.nextInt() % 5;
				this.particles[offset + i][2] = r.nextInt() % 7;
				this.particles[offset + i][3] = r.nextInt() % 7;
				this.particles[offset + i][4] = 0;
			}
		}
		else if (kind == 4)
		{
			for (int i = 5; i < 10; ++i)
			{
				this.particles[offset + i][0] = x;
				this.particles[offset + i][1] = y;
				this.particles[offset + i][2] = r.nextInt() % 14;
				this.particles[offset + i][3] = r.nextInt() % 14;
				this.particles[offset + i][4] = 4;
			}
		}
	}

	/**
	 * Launches a missile from a UFO towards the ship only along a few fixed directions and returns
	 * whether one was placed. Near-vertical and near-horizontal aims use speed 4; other aims must
	 * match one of three slopes. The velocity is doubled when the sprite is created, and false
	 * means no direction fitted or every missile slot is full.
	 */
	private boolean fireRocket(final int ufoIndex, final int x, final int y, final int deltaX, final int deltaY)
	{
		final int[] slopes = { 4, 10, 24 };
		final int[] speedsX = { 2, 2, 3 };
		final int[] speedsY = { 3, 2, 2 };
		String name = null;
		final int[] velocity = new int[2];
		boolean directionFound = false;
		// Math.abs() is never negative, so this tests |deltaX| <= 1 and fires straight up or down;
		// the next test, |deltaY| <= 1, overrides it with a horizontal shot when both hold.
		if (Math.abs(deltaX) >= -1 && Math.abs(deltaX) <= 1)
		{
			velocity[0] = 0;
			directionFound = true;
			if (deltaY < 0)
			{
				name = "rocket0";
				velocity[1] = -4;
			}
			else
			{
				name = "rocket0_lv";
				velocity[1] = 4;
			}
		}
		if (Math.abs(deltaY) >= -1 && Math.abs(deltaY) <= 1)
		{
			velocity[1] = 0;
			directionFound = true;
			if (deltaX > 0)
			{
				name = "rocket0_dn";
				velocity[0] = 4;
			}
			else
			{
				name = "rocket0_up";
				velocity[0] = -4;
			}
		}
		if (directionFound)
		{
			for (int i = 0; i < this.missiles.length; ++i)
			{
				if (this.missiles[i] == null)
				{
					this.missiles[i] = new Sprite2(x, y, velocity[0] << 1, velocity[1] << 1, 1, 50, 50, name, 0);
					this.ufos[ufoIndex].fireTimer = 0;
					return true;
				}
			}
			return false;
		}
		// Reached only with |deltaY| of at least 2, so the division is safe. The ratio times ten
		// must be within 1 of 4, 10 or 24, giving velocities (2,3), (2,2) or (3,2); e.g. deltaX
		// 30, deltaY 30 gives 10 and (2,2), and deltaX 24, deltaY 10 gives 24 and (3,2).
		final int slope = Math.abs(deltaX) * 10 / Math.abs(deltaY);
		for (int i = 0; i < 3; ++i)
		{
			if (slope >= slopes[i] - 1 && slope <= slopes[i] + 1)
			{
				velocity[0] = speedsX[i];
				velocity[1] = speedsY[i];
				// Both deltas with the same sign take a "_dn" frame, or "_up" with both velocity
				// parts flipped when they are negative; e.g. -30, -30 gives "rocket2_up" and (-2,
				// -2).
				if (deltaX * deltaY > 0)
				{
					name = "rocket" + (3 - i) + "_dn";
					directionFound = true;
					if (deltaX < 0)
					{
						name = "rocket" + (3 - i) + "_up";
						velocity[0] = -velocity[0];
						velocity[1] = -velocity[1];
					}
				}
				else
				{
					name = "rocket" + (3 - i);
					if (deltaX < 0)
					{
						name = "rocket" + (i + 1) + "_lv";
						velocity[0] = -velocity[0];
					}
					else if (deltaY < 0)
					{
						name = "rocket" + (i + 1) + "";
						velocity[1] = -velocity[1];
					}
					directionFound = true;
				}
				break;
			}
		}
		if (directionFound)
		{
			for (int l = 0; l < this.missiles.length; ++l)
			{
				if (this.missiles[l] == null && name != null)
				{
					this.missiles[l] = new Sprite2(x, y, velocity[0] << 1, velocity[1] << 1, 1, 50, 50, name, 0);
					this.ufos[ufoIndex].fireTimer = 0;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Draws the ship, every active explosion, the centred message, the life panel at hudY, the
	 * score digits from x 50 and the lives from x 25.
	 */
	private void drawHud(final String text, final int textColor)
	{
		GameCanvas2.player.draw();
		for (int i = 0; i < this.activeExplosions; ++i)
		{
			if (this.explosionSlots[i][2] >= 0)
			{
				this.drawExplosion(i, true);
			}
		}
		if (text != null)
		{
			BitmapFont.drawText(GameCanvas.graphics, text, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
		}
		SpriteBank.drawFrame(0, GameCanvas2.hudY, this.lifePanel);
		this.drawDigits(String.valueOf(GameCanvas2.score), 50, 6);
		this.drawDigits(String.valueOf(GameCanvas2.player.lives), 25, 6);
	}

	/**
	 * Draws a number from the font strip one glyph at a time: x advances by charWidth + 1 before
	 * each glyph, the clip is set to one cell, and the strip is shifted left by that glyph's cell
	 * offset. With charWidth 10, "4" at x 50 clips 61 to 71 and draws the strip at 11, showing
	 * cell 5.
	 */
	private void drawDigits(final String text, int x, final int y)
	{
		try
		{
			int offset = 0;
			for (int i = 0; i < text.length(); ++i)
			{
				final char c = text.charAt(i);
				// A minus sign uses offset 0, the first cell; any other non-digit makes parseInt
				// throw, which stops drawing the rest of the text.
				if (c == '-')
				{
					offset = 0;
				}
				else
				{
					final int digit = Integer.parseInt("" + c);
					offset = GameCanvas2.digitOffsets[digit];
				}
				x += GameCanvas2.charWidth + 1;
				GameCanvas.graphics.setClip(x, y, GameCanvas2.charWidth, GameCanvas2.fontImage.getHeight());
				GameCanvas.graphics.drawImage(GameCanvas2.fontImage, x - offset, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		catch (Exception ex)
		{}
		// The clip is reset to the full screen even after a failure, so later drawing is not cut.
		GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Tries the .jpg resource first and then .png, returning null when neither loads.
	 */
	public static Image loadImage(final String name)
	{
		Image img = null;
		try
		{
			img = Image.createImage(name + ".jpg");
		}
		catch (Exception ex)
		{
			try
			{
				img = Image.createImage(name + ".png");
			}
			catch (Exception ex2)
			{}
		}
		return img;
	}

	/**
	 * Reads record 1 of store "c": the player name, then the bounds flag, then the sound flag, in
	 * the same order saveSettings() writes them. When the store is empty the current values stay.
	 */
	public static void loadSettings()
	{
		RecordStore r = null;
		try
		{
			r = RecordStore.openRecordStore("c", true);
			if (r.getNumRecords() != 0)
			{
				final byte[] buf = r.getRecord(1);
				final ByteArrayInputStream bais = new ByteArrayInputStream(buf);
				final DataInputStream dis = new DataInputStream(bais);
				HighScoreScreen.playerName = dis.readUTF();
				GameCanvas2.boundsEnabled = dis.readBoolean();
				MusicPlayer.enabled = dis.readBoolean();
			}
			r.closeRecordStore();
		}
		catch (Exception ex)
		{
			// Closing is attempted again after any failure; if the store never opened, that
			// attempt fails and is ignored as well.
			try
			{
				r.closeRecordStore();
			}
			catch (Exception ex2)
			{}
		}
	}

	/**
	 * Serialises name, bounds flag and sound flag into one record, adding it when the store is
	 * empty and overwriting record 1 otherwise.
	 */
	public static void saveSettings()
	{
		RecordStore r = null;
		try
		{
			r = RecordStore.openRecordStore("c", true);
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(HighScoreScreen.playerName);
			dos.writeBoolean(GameCanvas2.boundsEnabled);
			dos.writeBoolean(MusicPlayer.enabled);
			final byte[] buf = baos.toByteArray();
			dos.close();
			if (r.getNumRecords() == 0)
			{
				r.addRecord(buf, 0, buf.length);
			}
			else
			{
				r.setRecord(1, buf, 0, buf.length);
			}
			r.closeRecordStore();
		}
		catch (Exception ex)
		{
			try
			{
				r.closeRecordStore();
			}
			catch (Exception ex2)
			{}
		}
	}

	/**
	 * Any exception from the player is swallowed, including when no player exists, so sound
	 * problems never stop the game.
	 */
	public static void playSound(final int clip, final int loops)
	{
		try
		{
			GameCanvas2.sound.playClip(clip, loops);
		}
		catch (Exception ex)
		{}
	}

	/**
	 * Initial static values: level 1, no player or images, particles enabled unless initGame()
	 * reads PARTICLES as FALSE.
	 */
	static
	{
		GameCanvas2.gameState = GameCanvas2.STATE_NONE;
		GameCanvas2.properties = null;
		GameCanvas2.sound = null;
		GameCanvas2.currentLevel = 1;
		GameCanvas2.hudY = 0;
		GameCanvas2.player = null;
		GameCanvas2.splashImage = null;
		GameCanvas2.backgroundImage = null;
		GameCanvas2.fontImage = null;
		GameCanvas2.cheatEnabled = false;
		GameCanvas2.needRedraw = true;
		GameCanvas2.splashColor = 0;
		GameCanvas2.difficulty = 0;
		GameCanvas2.particlesEnabled = true;
	}
}
