/**
 * Plays a fixed array of frames at a given position: each updateAndDraw call counts a tick and,
 * while looping is set, advances one frame every ticksPerFrame calls. It wraps to the first frame
 * and raises cycleEnded for that single call. looping starts false, so the frame stays put until
 * reset is called.
 */
public class Animation {
    public Frame[] frames;
    public int frameIndex;
    public int frameCount;
    public int ticksPerFrame = 2;
    public int ticks;
    public boolean looping;
    public boolean cycleEnded;

    public Animation(int count) {
        this.frames = new Frame[count];
    }

    public Animation(String[] frameNames) {
        this.frames = new Frame[frameNames.length];
        for (int i = 0; i < this.frames.length; i++) {
            this.frames[i] = SpriteBank.lookupFrame(frameNames[i]);
            if (this.frames[i] == null) {
                System.out.println("No frame name:" + frameNames[i]);
            }
        }
    }

    public final void addFrame(Frame frame) {
        this.frames[this.frameCount++] = frame;
    }

    public final void reset() {
        this.looping = true;
        this.ticks = 0;
        this.frameIndex = 0;
    }

    public final void updateAndDraw(int x, int y) {
        this.cycleEnded = false;
        // With ticksPerFrame 2, after reset calls one and two draw frame 0 and call three advances
        // to frame 1, so each frame is shown for two calls.
        if (this.looping && this.ticks == this.ticksPerFrame) {
            this.ticks = 0;
            ++this.frameIndex;
            if (this.frameIndex == this.frames.length) {
                this.frameIndex = 0;
                this.cycleEnded = true;
            }
        }
        ++this.ticks;
        this.frames[this.frameIndex].draw(x, y);
    }

    public String toString() {
        return null;
    }
}
