/*
 * Cuts a grid sprite sheet into equally sized frames and draws one frame by index. Frame size is
 * the image size divided by columns and rows, so a 100×20 image with 5 columns and 1 row gives
 * 20×20 frames; integer division drops leftover pixels. Frames are numbered row by row, so index 7
 * with 5 columns is column 2 of row 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {

    private Image image; //精灵图
    private byte frameCount;//总帧数
    private byte drawOffsetX;
    private byte drawOffsetY;
    private short frameWidth;
    private short frameHeight;
    private byte columns;
    private byte rows;

    public SpriteSheet(Image image, byte columns, byte rows, int drawOffsetX, int drawOffsetY) {
        this.image = image;
        this.frameWidth = (short) (this.image.getWidth() / columns);
        this.frameHeight = (short) (this.image.getHeight() / rows);
        // Offsets are narrowed to byte, so only values from -128 to 127 keep their value.
        this.drawOffsetX = (byte) drawOffsetX;
        this.drawOffsetY = (byte) drawOffsetY;
        this.columns = columns;
        this.rows = rows;
        this.frameCount = (byte) (this.columns * this.rows);
    }

    /**
     * Same as the image constructor, but first loads the sheet through ImageLoader from a resource
     * path.
     */
    public SpriteSheet(String imagePath, byte columns, byte rows, int drawOffsetX, int drawOffsetY) {
        this.image = ImageLoader.loadImage(imagePath);
        this.frameWidth = (short) (this.image.getWidth() / columns);
        this.frameHeight = (short) (this.image.getHeight() / rows);
        this.drawOffsetX = (byte) drawOffsetX;
        this.drawOffsetY = (byte) drawOffsetY;
        this.columns = columns;
        this.rows = rows;
        this.frameCount = (byte) (this.columns * this.rows);
    }

    /**
     * The draw offset is subtracted from the target point before the anchor applies. frameIndex is
     * expected to be 0 to frameCount-1 so the source rectangle stays on the sheet.
     */
    public void drawFrame(int frameIndex, Graphics g, int x, int y, int transform, int anchor) {
        g.drawRegion(this.image, frameIndex % this.columns * this.frameWidth, frameIndex / this.columns * this.frameHeight, this.frameWidth, this.frameHeight, transform, x - this.drawOffsetX, y - this.drawOffsetY, anchor);
    }

    public int getFrameWidth() {
        return this.frameWidth;
    }

    public int getFrameHeight() {
        return this.frameHeight;
    }

    /**
     * Computed from columns and rows rather than read from the byte field, so the result is not
     * narrowed to byte.
     */
    public int getFrameCount() {
        return this.columns * this.rows;
    }

}
