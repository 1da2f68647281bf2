/*
 * Models the player ship: position, velocity, lives and a heading made of angleStep 1 to 4 within
 * one of four quadrant suffixes "", "_up", "_lv" and "_dn", giving 16 headings. The same suffix
 * picks the rotated sprite in SpriteBank.lookupFrame and the sign pattern for thrust and shots.
 * accelerate adds thrust along the heading under a speed cap, and move applies the velocity and
 * then bounces off or wraps around the screen edges. draw blinks after a hit and adds a second
 * copy at the wrapped position. reset must run first, since it sets lives, heading, position and
 * sprite size.
 */
import javax.microedition.lcdui.Graphics;

public class Ship {
    public int x;
    public int y;
    public int shipWidth;
    public int shipHeight;
    public int angleStep;
    public String direction;
    private char margin;
    /**
     * Thrust multiplier indexed by stepCounter, so thrust grows with consecutive accelerate calls;
     * rotating or reset sets stepCounter back to 0.
     */
    private static final int[] stepWeights = new int[]{0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 7, 7};
    /**
     * accelerate rejects a change whose squared speed would reach 67: velocity (8, 1) gives 65 and
     * is allowed, while (8, 2) gives 68 and is not.
     */
    private static final int maxSpeedSq = 67;
    private int stepCounter;
    private int stepLimit;
    /**
     * Heading components scaled by 1000: for angleStep k one component is entry k-1 and the other
     * is entry 3+k, so step 4 reads 0 and 1000.
     */
    private static final int[] curveTable = new int[]{923, 707, 382, 0, 382, 707, 923, 1000};
    private Settings settings;
    private Settings fallbackSettings;
    public int lives;
    public boolean fresh;
    public int velocityX;
    public int velocityY;
    public int blinkTimer = 0;

    public Ship(Settings settings) {
        this.settings = settings;
    }

    public void reset() {
        // A missing Lives entry makes getString return the key itself, which parseInt rejects with
        // a NumberFormatException.
        this.lives = Integer.parseInt(this.settings.getString("Lives"));
        // Step 4 with no suffix thrusts along (0, -1000), straight up the screen.
        this.angleStep = 4;
        this.margin = (char)4;
        this.stepCounter = 0;
        this.x = GameCanvas.screenWidth >> 1;
        this.y = GameCanvas.screenHeight >> 1;
        this.velocityX = 0;
        this.velocityY = 0;
        this.direction = "";
        this.fresh = true;
        this.stepLimit = stepWeights.length - 1;
        // lookupFrame never returns null; an unknown name gives a Frame of size 0.
        Frame frame = SpriteBank.lookupFrame("spaceship" + this.angleStep + this.direction);
        this.shipWidth = frame.width;
        this.shipHeight = frame.height;
        this.blinkTimer = 0;
    }

    /**
     * Other quadrants reuse the dx/dy settings of the base quadrant with swapped step numbers and
     * flipped signs; "_lv" at step 2, for instance, gives -dx2k and -dy2k. For "_up" and "_dn",
     * step 4 is fixed at (-4, 0) or (4, 0) rather than read from step 0 keys.
     */
    public int[] shotVelocity() {
        String value;
        int[] velocity = new int[2];
        if (this.direction == "") {
            value = this.settings.getString("dx" + this.angleStep + "k");
            velocity[0] = value == null ? 0 : Integer.parseInt(value, 10);
            value = this.settings.getString("dy" + this.angleStep + "k");
            velocity[1] = value == null ? 0 : Integer.parseInt(value, 10);
        } else if (this.direction == "_up") {
            if (this.angleStep == 4) {
                velocity[0] = -4;
                velocity[1] = 0;
            } else {
                value = this.settings.getString("dx" + (4 - this.angleStep) + "k");
                velocity[0] = value == null ? 0 : -Integer.parseInt(value, 10);
                value = this.settings.getString("dy" + (4 - this.angleStep) + "k");
                velocity[1] = value == null ? 0 : Integer.parseInt(value, 10);
            }
        } else if (this.direction == "_lv") {
            value = this.settings.getString("dx" + this.angleStep + "k");
            velocity[0] = value == null ? 0 : -Integer.parseInt(value, 10);
            value = this.settings.getString("dy" + this.angleStep + "k");
            velocity[1] = value == null ? 0 : -Integer.parseInt(value, 10);
        } else if (this.direction == "_dn") {
            if (this.angleStep == 4) {
                velocity[0] = 4;
                velocity[1] = 0;
            } else {
                value = this.settings.getString("dx" + (4 - this.angleStep) + "k");
                velocity[0] = value == null ? 0 : Integer.parseInt(value, 10);
                value = this.settings.getString("dy" + (4 - this.angleStep) + "k");
                velocity[1] = value == null ? 0 : -Integer.parseInt(value, 10);
            }
        }
        return velocity;
    }

    public void loseLife() {
        // No loss while still blinking from the last hit; with cheatEnabled the ship still blinks
        // but keeps its lives, and lives never drop below 0.
        if (this.blinkTimer > 0) {
            return;
        }
        this.blinkTimer = 50;
        if (GameCanvas2.cheatEnabled) {
            return;
        }
        if (this.lives > 0) {
            --this.lives;
        } else {
            this.lives = 0;
        }
    }

    public void rotateClockwise() {
        ++this.angleStep;
        this.stepCounter = 0;
        // Passing step 4 wraps to step 1 of the next quadrant in the order "", "_up", "_lv",
        // "_dn"; for example, "" at step 4 becomes "_up" at step 1.
        if (this.angleStep == 5) {
            if (this.direction == "") {
                this.direction = "_up";
            } else if (this.direction == "_dn") {
                this.direction = "";
            } else if (this.direction == "_lv") {
                this.direction = "_dn";
            } else if (this.direction == "_up") {
                this.direction = "_lv";
            }
            this.angleStep = 1;
        }
    }

    public void rotateCounterClockwise() {
        --this.angleStep;
        this.stepCounter = 0;
        // The reverse wrap: step 0 becomes step 4 of the previous quadrant, so "" at step 1
        // becomes "_dn" at step 4.
        if (this.angleStep == 0) {
            if (this.direction == "") {
                this.direction = "_dn";
            } else if (this.direction == "_dn") {
                this.direction = "_lv";
            } else if (this.direction == "_lv") {
                this.direction = "_up";
            } else if (this.direction == "_up") {
                this.direction = "";
            }
            this.angleStep = 4;
        }
    }

    public boolean move() {
        this.x += this.velocityX;
        this.y += this.velocityY;
        if (GameCanvas2.boundsEnabled) {
            // Bounded mode reflects the velocity and clamps the position; the bottom limit leaves
            // out a band of hudY pixels.
            if (this.x > GameCanvas.screenWidth) {
                this.velocityX = -this.velocityX;
                this.x = GameCanvas.screenWidth;
            }
            if (this.x < 0) {
                this.velocityX = -this.velocityX;
                this.x = 0;
            }
            if (this.y >= GameCanvas.screenHeight - GameCanvas2.hudY) {
                this.velocityY = -this.velocityY;
                this.y = GameCanvas.screenHeight - GameCanvas2.hudY;
            }
            if (this.y < 0) {
                this.velocityY = -this.velocityY;
                this.y = 0;
            }
        } else {
            // Wrap mode moves the centre to the other side once it is more than a quarter ship
            // beyond an edge: with screenWidth 176 and shipWidth 20, x 183 exceeds 182 and becomes
            // 183 - 177 = 6.
            if (this.x > GameCanvas.screenWidth + (this.shipWidth >> 2) + 1) {
                this.x -= GameCanvas.screenWidth + 1;
            }
            if (this.x < -(this.shipWidth >> 2) - 1) {
                this.x += GameCanvas.screenWidth + 1;
            }
            if (this.y >= GameCanvas.screenHeight + (this.shipHeight >> 2) + 1 - GameCanvas2.hudY) {
                this.y -= GameCanvas.screenHeight + 1 - GameCanvas2.hudY;
            }
            if (this.y < -(this.shipHeight >> 2) - 1) {
                this.y += GameCanvas.screenHeight + 1 - GameCanvas2.hudY;
            }
        }
        return this.velocityX != 0 || this.velocityY != 0;
    }

    public void accelerate() {
        int[] delta = new int[]{0, 0};
        ++this.stepCounter;
        // Past stepLimit the delta stays zero, so thrust adds velocity only on the first 21 calls
        // after a reset or rotation.
        if (this.stepCounter > this.stepLimit) {
            this.stepCounter = this.stepLimit;
        } else {
            // Integer division truncates toward zero: weight 1 with component 382 gives 0, while
            // weight 3 with 1000 gives 3.
            delta[0] = stepWeights[this.stepCounter] * this.computeDeltaX(this.angleStep, this.direction) / 1000;
            delta[1] = stepWeights[this.stepCounter] * this.computeDeltaY(this.angleStep, this.direction) / 1000;
        }
        if ((this.velocityX + delta[0]) * (this.velocityX + delta[0]) + (this.velocityY + delta[1]) * (this.velocityY + delta[1]) < maxSpeedSq) {
            this.velocityX += delta[0];
            this.velocityY += delta[1];
        }
    }

    public void draw() {
        if (this.lives > 0) {
            // The timer is decremented before the test, so odd remaining values draw and even ones
            // skip: from 50 it draws at 49, skips at 48 and so on down to 0.
            if (this.blinkTimer > 0 && --this.blinkTimer % 2 == 0) {
                return;
            }
            Frame frame = SpriteBank.lookupFrame("spaceship" + this.angleStep + this.direction);
            if (frame != null) {
                // 1000 marks no wrapped copy; a copy is drawn only when both coordinates were set,
                // and a corner overlap gives one diagonal copy shifted on both axes.
                int wrapX = 1000;
                int wrapY = 1000;
                int left = this.x - (this.shipWidth >> 1);
                int top = this.y - (this.shipHeight >> 1);
                SpriteBank.drawFrame(left, top, frame);
                if (!GameCanvas2.boundsEnabled) {
                    if (left < 0) {
                        wrapX = left + GameCanvas.screenWidth;
                        wrapY = top;
                    } else if (left + this.shipWidth > GameCanvas.screenWidth) {
                        wrapX = left - GameCanvas.screenWidth;
                        wrapY = top;
                    }
                    if (top < 0) {
                        if (wrapX == 1000) {
                            wrapX = left;
                        }
                        wrapY = top + GameCanvas.screenHeight - GameCanvas2.hudY;
                    } else if (top + this.shipHeight > GameCanvas.screenHeight - GameCanvas2.hudY) {
                        if (wrapX == 1000) {
                            wrapX = left;
                        }
                        wrapY = top - GameCanvas.screenHeight + GameCanvas2.hudY;
                    }
                    if (wrapX != 1000 && wrapY != 1000) {
                        SpriteBank.drawFrame(wrapX, wrapY, frame);
                    }
                }
            } else {
                GameCanvas.graphics.setColor(255, 0, 0);
                GameCanvas.graphics.drawString("spaceship" + this.angleStep + this.direction + " - not found", this.x, this.y + 15, Graphics.HCENTER | Graphics.BASELINE);
            }
            // fresh stays true until the first drawn frame; a blink-skipped call returns before
            // clearing it.
            this.fresh = false;
        }
    }

    /**
     * Example: "_dn" at step 2 gives x 707 here and y 707 in computeDeltaY, a diagonal down and
     * right.
     */
    private int computeDeltaX(int angleStep, String direction) {
        int delta;
        if (direction == "") {
            delta = curveTable[angleStep - 1];
        } else if (direction == "_lv") {
            delta = -curveTable[angleStep - 1];
        } else if (direction == "_up") {
            delta = -curveTable[3 + angleStep];
        } else if (direction == "_dn") {
            delta = curveTable[3 + angleStep];
        } else {
            delta = 0;
        }
        return delta;
    }

    private int computeDeltaY(int angleStep, String direction) {
        int delta;
        if (direction == "_dn") {
            delta = curveTable[angleStep - 1];
        } else if (direction == "_up") {
            delta = -curveTable[angleStep - 1];
        } else if (direction == "_lv") {
            delta = curveTable[3 + angleStep];
        } else if (direction == "") {
            delta = -curveTable[3 + angleStep];
        } else {
            delta = 0;
        }
        return delta;
    }
}
