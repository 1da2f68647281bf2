/*
 * Models one moving, animated game object with a position, a velocity, a hit box and a name that
 * selects its image. The constructors set type, size, position and speed from the category/subtype
 * sum and from the game's level and difficulty. update runs each tick to move, bounce or wrap the
 * object and step its frame. render draws it centred on its position and records the hit size that
 * update's wrapping relies on, and setVelocity redirects it, often toward the player for types 2
 * and up.
 */
import java.util.Random;

public class Sprite2 {
  public int posX;
  public int posY;
  public int velX;
  public int velY;
  public int hitWidth;
  public int hitHeight;
  private int speedScale;
  public int type;
  public int size;
  public int stage;
  public int fireTimer;
  public int cooldown;
  public int frame;
  public int age;
  private char ticks;
  private int tickLimit;
  private int inited;
  public String name;

  public Sprite2() {
    cooldown = 30;
    hitWidth = 0;
    hitHeight = 0;
    fireTimer = 0;
    age = 5;
    inited = 0;
    ticks = 0;
    stage = 1;
    Random rand = new Random();
    // nextInt can be negative, so this remainder ranges from -(screenWidth-1) to screenWidth-1.
    posX = rand.nextInt() % GameCanvas.screenWidth;
    posY = rand.nextInt() % GameCanvas.screenHeight;
    // A remainder of 3 at level 0 gives 40/20 = 2; a remainder of -7 gives -60/20 = -3.
    velX = ((rand.nextInt() % 8 + 1) * 10 + GameCanvas2.currentLevel) / 20;
    velY = ((rand.nextInt() % 8 + 1) * 10 + GameCanvas2.currentLevel) / 20;
    speedScale = 1;
    frame = Math.abs(rand.nextInt() % 11);
    tickLimit = Math.abs(rand.nextInt() % 5);
    if (GameCanvas2.difficulty == 1) {
      speedScale = 2;
      cooldown = 10;
    }
  }

  // x == -100 picks a position seeded from the name, vx == -100 picks a random velocity
  public Sprite2(int x, int y, int vx, int vy, int scale, int category, int subtype, String spriteName, int animDelay) {
    cooldown = 30;
    hitWidth = 0;
    hitHeight = 0;
    fireTimer = 0;
    age = 5;
    inited = 0;
    ticks = 0;
    if (category == 1) {
      size = 350;
    } else if (category == 2) {
      size = 250;
    } else {
      size = 200;
    }

    int kindSum = category + subtype;
    stage = 1;
    name = spriteName;
    // A sum of 100 gives type 0 and 200 gives type 6. A sum of 300 parses the type from the name
    // after three characters, and 3 becomes type 4 at stage 4 with size 430. Any other sum
    // rebuilds the name: category 1 with subtype 2 gives "a120", and type 3 because 3 divides the
    // sum.
    switch (kindSum) {
      case 100:
        type = 0;
        break;
      case 200:
        type = 6;
        break;
      case 300:
        type = Integer.parseInt(name.substring(3, name.length()));
        if (type == 3) {
          stage = 4;
          fireTimer = 0;
          type = 4;
          size = 430;
        } else if (type == 2) {
          size = 250;
        } else {
          size = 200;
        }
        break;
      default:
        name = "a" + category + subtype + "0";
        if (kindSum % 3 == 0) {
          type = 3;
        } else {
          type = 5;
        }
    }

    Random rand = new Random();
    if (x == -100) {
      // Seeding with the name's hash gives sprites with the same name the same position.
      rand.setSeed(name.hashCode());
      // The shift applies to the whole sum: with width 240 this is (r % 120 + 240) >> 1, which
      // lands in 60..179.
      posX = rand.nextInt() % (GameCanvas.screenWidth >> 1) + GameCanvas.screenWidth >> 1;
      posY = rand.nextInt() % ((GameCanvas.screenHeight >> 1) - GameCanvas2.hudY) + (GameCanvas.screenHeight >> 1) - GameCanvas2.hudY;
      // keep the sprite out of the middle of the screen
      if (posY > GameCanvas.screenHeight / 3 && posY < GameCanvas.screenHeight - GameCanvas.screenHeight / 3 && posX > GameCanvas.screenWidth / 3 && posX < GameCanvas.screenWidth - GameCanvas.screenWidth / 3) {
        posY = 10;
      }
    } else {
      posX = x;
      posY = y;
    }

    if (vx == -100) {
      // A remainder of 1 at level 0 gives 10/20 = 0, which the checks below replace with 2 for
      // velX or 3 for velY.
      velX = (rand.nextInt() % 8 * 10 + GameCanvas2.currentLevel) / 20;
      velY = (rand.nextInt() % 8 * 10 + GameCanvas2.currentLevel) / 20;
      speedScale = 1;
      if (GameCanvas2.difficulty == 1) {
        speedScale = 2;
      }

      if (velX == 0) {
        velX += 2;
      }

      if (velY == 0) {
        velY += 3;
      }

      // On small screens each axis is kept at least 30 pixels from the centre, and any velocity
      // heading toward the centre is reversed, judged by the offset before the push.
      if (GameCanvas.smallGraphics) {
        int offset = posX - (GameCanvas.screenWidth >> 1);
        if (Math.abs(offset) < 30) {
          posX = (GameCanvas.screenWidth >> 1) + (offset > 0 ? 30 : -30);
        }

        if (offset * velX < 0) {
          velX = -velX;
        }

        offset = posY - (GameCanvas.screenHeight >> 1);
        if (Math.abs(offset) < 30) {
          posY = (GameCanvas.screenHeight >> 1) + (offset > 0 ? 30 : -30);
        }

        if (offset * velY < 0) {
          velY = -velY;
        }
      }
    } else {
      // The arithmetic shift halves type 4 speeds rounding down, so 5 becomes 2 and -5 becomes -3.
      if (type == 4) {
        velX = vx >> 1;
        velY = vy >> 1;
      } else {
        velX = vx;
        velY = vy;
      }

      speedScale = scale;
      if (GameCanvas2.difficulty == 1) {
        speedScale += 2;
      }
    }

    frame = Math.abs(rand.nextInt() % 4);
    if (animDelay < 0) {
      tickLimit = Math.abs(rand.nextInt() % 5);
    } else {
      tickLimit = animDelay;
    }

  }

  public void update() {
    // Type 6 stays still; type 0 moves but skips the edge handling, animation and age below.
    if (type != 6) {
      posX += velX * speedScale;
      posY += velY * speedScale;
    }

    if (type != 0) {
      // With bounds on, the sprite is clamped to the play area above the HUD and bounces. With
      // bounds off, it wraps once a quarter of its hit size is past an edge.
      if (GameCanvas2.boundsEnabled) {
        if (posX > GameCanvas.screenWidth) {
          posX = GameCanvas.screenWidth;
          velX = -velX;
        }

        if (posX < 0) {
          posX = 0;
          velX = -velX;
        }

        if (posY >= GameCanvas.screenHeight - GameCanvas2.hudY) {
          posY = GameCanvas.screenHeight - 1 - GameCanvas2.hudY;
          velY = -velY;
        }

        if (posY < 0) {
          posY = 1;
          velY = -velY;
        }
      } else if (type == 4) {
        if (posX > GameCanvas.screenWidth + (hitWidth >> 2) + 1) {
          posX -= GameCanvas.screenWidth + hitWidth + 1;
        }

        if (posX < -(hitWidth >> 2) - 1) {
          posX += GameCanvas.screenWidth + hitWidth + 1;
        }

        if (posY >= GameCanvas.screenHeight + (hitHeight >> 2) + 1 - GameCanvas2.hudY) {
          posY -= GameCanvas.screenHeight + hitHeight + 1 - GameCanvas2.hudY;
        }

        if (posY < -(hitHeight >> 2) - 1) {
          posY += GameCanvas.screenHeight + hitHeight + 1 - GameCanvas2.hudY;
        }
      } else {
        // With width 240 and hitWidth 40, a sprite past 251 moves left by 241, so 252 becomes 11.
        if (posX > GameCanvas.screenWidth + (hitWidth >> 2) + 1) {
          posX -= GameCanvas.screenWidth + 1;
        }

        if (posX < -(hitWidth >> 2) - 1) {
          posX += GameCanvas.screenWidth + 1;
        }

        if (posY >= GameCanvas.screenHeight + (hitHeight >> 2) + 1 - GameCanvas2.hudY) {
          posY -= GameCanvas.screenHeight + 1 - GameCanvas2.hudY;
        }

        if (posY < -(hitHeight >> 2) - 1) {
          posY += GameCanvas.screenHeight + 1 - GameCanvas2.hudY;
        }
      }

      ++ticks;
      // frame advances every tickLimit+1 calls; type 6 also renames itself to its first five
      // characters plus the frame, through frame 6.
      if (ticks > tickLimit) {
        ++frame;
        ticks = 0;
        if (type == 6 && frame < 7) {
          name = name.substring(0, 5) + frame;
        }
      }

      ++age;
      // Small graphics cycle types 1 and 3 through frames 0..3 and type 2 through 0..5; otherwise
      // types 1-3 use 0..15. Type 4 cycles through 0..10 and type 6 holds at 7.
      if (type > 0) {
        if (GameCanvas.smallGraphics) {
          if (type == 1) {
            if (frame > 3) {
              frame = 0;
            }
          } else if (type == 2) {
            if (frame > 5) {
              frame = 0;
            }
          } else if (type == 3 && frame > 3) {
            frame = 0;
          }
        } else if (type < 4 && frame > 15) {
          frame = 0;
        }

        if (type == 4) {
          if (frame > 10) {
            frame = 0;
          }
        } else if (type == 6) {
          if (frame > 7) {
            frame = 7;
          }
        } else if (type == 5) {
          // direction suffix changes every four frames
          int phase = frame >> 2;
          if (phase == 4) {
            frame = 0;
            name = name.substring(0, name.length() - 3);
          } else if (phase == 1) {
            if (!name.endsWith("_up")) {
              name = name + "_up";
            }
          } else if (phase == 2) {
            if (!name.endsWith("_lv")) {
              name = name.substring(0, name.length() - 3) + "_lv";
            }
          } else if (phase == 3 && !name.endsWith("_dn")) {
            name = name.substring(0, name.length() - 3) + "_dn";
          }
        }
      }

    }
  }

  public boolean render(SpriteBank bank, Frame image, int width, int height) {
    // This size feeds update's wrap thresholds, so those thresholds use 0 until the first render.
    hitWidth = width;
    hitHeight = height;
    if (image != null) {
      // 1000 marks that no wrapped copy needs drawing
      int wrapX = 1000;
      int wrapY = 1000;
      int left = posX - (width >> 1);
      int top = posY - (height >> 1);
      // Returns false only when the frame, centred on the position, lies wholly outside the play
      // area above the HUD.
      if (left < GameCanvas.screenWidth && left + width > 0 && top < GameCanvas.screenHeight - GameCanvas2.hudY && top + height > 0) {
        SpriteBank.drawFrame(left, top, image);
        // Wrapping types draw one copy across the opposite edge: width 240 and left -10 put it at
        // 230, and touching two edges gives one diagonal copy.
        if (type != 0 && type != 6 && !GameCanvas2.boundsEnabled && type != 4) {
          if (left < 0) {
            wrapX = left + GameCanvas.screenWidth;
            wrapY = top;
          } else if (left + width > GameCanvas.screenWidth) {
            wrapX = left - GameCanvas.screenWidth;
            wrapY = top;
          }

          if (top < 0) {
            if (wrapX == 1000) {
              wrapX = left;
            }

            wrapY = top + GameCanvas.screenHeight - GameCanvas2.hudY;
          } else if (top + height > GameCanvas.screenHeight - GameCanvas2.hudY) {
            if (wrapX == 1000) {
              wrapX = left;
            }

            wrapY = top - GameCanvas.screenHeight + GameCanvas2.hudY;
          }

          if (wrapX != 1000 && wrapY != 1000) {
            SpriteBank.drawFrame(wrapX, wrapY, image);
          }
        }

        return true;
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  public void setVelocity(int[] values) {
    Random rand = new Random();
    // Uses values[0], [1], [3] and [4]. When [0] and [1] do not have opposite signs, velocity is
    // [3] and [4], otherwise their negation, each plus a jitter of -1, 0 or 1.
    if (values[0] * values[1] >= 0) {
      velX = values[3] + rand.nextInt() % 2;
      velY = values[4] + rand.nextInt() % 2;
    } else {
      velX = -values[3] + rand.nextInt() % 2;
      velY = -values[4] + rand.nextInt() % 2;
    }

    // The test passes unless nextInt is negative and odd; then each axis moving away from the
    // player is reversed.
    if (type >= 2 && rand.nextInt() % 2 + 1 >= 1) {
      if (GameCanvas2.player.x - posX < 0 && velX > 0) {
        velX = -velX;
      }

      if (GameCanvas2.player.y - posY < 0 && velY > 0) {
        velY = -velY;
      }
    }

    if (type == 4) {
      velX >>= 1;
      velY >>= 1;
    }

  }
}
