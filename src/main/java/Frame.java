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

    void setTransform(int n) {
        this.transform = n;
        if (n == Sprite.TRANS_MIRROR) {
            this.offsetX = SpriteBank.frameWidths[this.setIndex] - this.offsetX - this.width;
        }
        if (n == Sprite.TRANS_ROT270 || n == Sprite.TRANS_ROT90) {
            int n2 = this.width;
            this.width = this.height;
            this.height = n2;
            if (n == Sprite.TRANS_ROT270) {
                n2 = this.offsetX;
                this.offsetX = this.offsetY;
                this.offsetY = SpriteBank.frameWidths[this.setIndex] - n2 - this.height;
            } else {
                n2 = this.offsetX;
                this.offsetX = SpriteBank.frameHeights[this.setIndex] - this.offsetY - this.width;
                this.offsetY = n2;
            }
        }
    }

    public final void draw(int n, int n2) {
        SpriteBank.drawFrame(n, n2, this);
    }
}
