/*
 * Describes one drawable rectangle inside a SpriteBank sheet, or a standalone image, and draws it
 * through SpriteBank. setTransform rewrites the offsets and size so they address the same region
 * within the rotated or mirrored sheet.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Frame {
    public Image image;
    public int setIndex;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    public int transform;

    void setTransform(int transform) {
        this.transform = transform;
        if (transform == Sprite.TRANS_MIRROR) {
            // Mirroring flips across the sheet width: a sheet 100 wide with offsetX 10 and width
            // 20 gives offsetX 70.
            this.offsetX = SpriteBank.frameWidths[this.setIndex] - this.offsetX - this.width;
        }
        if (transform == Sprite.TRANS_ROT270 || transform == Sprite.TRANS_ROT90) {
            int swap = this.width;
            this.width = this.height;
            this.height = swap;
            if (transform == Sprite.TRANS_ROT270) {
                swap = this.offsetX;
                this.offsetX = this.offsetY;
                // height already holds the old width at this point.
                this.offsetY = SpriteBank.frameWidths[this.setIndex] - swap - this.height;
            } else {
                swap = this.offsetX;
                this.offsetX = SpriteBank.frameHeights[this.setIndex] - this.offsetY - this.width;
                this.offsetY = swap;
            }
        }
    }

    public final void draw(int x, int y) {
        SpriteBank.drawFrame(x, y, this);
    }
}
