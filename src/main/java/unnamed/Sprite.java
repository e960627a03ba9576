/*
 * Plays frame animations described by an AnimData and draws each frame as a list of ops: image
 * regions from a texture set, or arcs, lines, rectangles and rounded rectangles. setAnimation
 * picks an animation and resets to its first frame. update advances frames by their durations and
 * passes each new frame's dx, dy to moveBy, and paint runs the ops of the current frame.
 * Subclasses supply the draw origin, flip and movement, and receive onReset and onAnimEnd. Part
 * coordinates are relative to the origin and are mirrored around it when the sprite is flipped.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite {

    /**
     * animations holds two entries per animation (first and last frame entry). steps holds four
     * per frame entry. frameRanges holds a start/end range into ops per frame. ops holds four per
     * op (id, x, y, flag). regions holds four per image region.
     */
    private AnimData data;
    private int animIndex;
    private int frameIndex;
    private int frameCount;
    private int nextFrame;
    private int elapsed;
    private int currentFrame;
    private int[] lastX = new int[4];
    private int[] lastY = new int[4];
    /**
     * Drawing op flags are odd, because an even flag marks an image op in paintOp.
     */
    private final byte OP_ARC = 0x01,
            OP_FILL_ARC = 0x03,
            OP_LINE = 0x05,
            OP_RECT = 0x07,
            OP_FILL_RECT = 0x09,
            OP_ROUND_RECT = 0x0B,
            OP_FILL_ROUND_RECT = 0x0D,
            OP_RESERVED = 0x0F;
    private Image[] images;

    public Sprite(short aid, short textureID) {
        data = ResourceCache.getAnimData(aid);
        images = ResourceCache.getImageSet(textureID);
    }

    public void setAnimation(int value) {
        animIndex = value; //current animation ID 
        int pos = animIndex << 1;
        // For example, animations entries 4 and 7 give 4 frames.
        frameCount = data.animations[pos + 1] - data.animations[pos] + 1; //number of frames
        setFrame(0);
        // onReset runs after frame 0 is already selected.
        onReset();
    }

    public void setFrame(int value) {
        frameIndex = value;
        elapsed = 0;
        // Each frame entry holds four values, hence the shift by two; with a first entry of 4 and
        // value 1, pos is 20. The entry's first value picks the frameRanges pair that paint uses.
        int pos = (data.animations[animIndex << 1] + value) << 2;
        currentFrame = data.steps[pos];
    }

    public void setNext(int value) { //frame to continue from after the last one; negative ends the animation
        nextFrame = value;
    }

    public void update() {
        int pos = (data.animations[animIndex << 1] + frameIndex) << 2;//current frame entry [frame:duration:dx:dy]
        // elapsed restarts at 0 on setAnimation but at 1 after an advance, since the advancing
        // call counts too, so the first frame holds one update longer than a later frame of the
        // same duration.
        if (elapsed < data.steps[pos + 1]) {
            elapsed++;
            return;
        }

        if (frameIndex >= frameCount - 1) {

            // With a negative nextFrame the sprite stays on its last frame, and onAnimEnd is
            // called again on every later update.
            if (nextFrame < 0) {
                onAnimEnd();
                return;
            } else {
                // Minus one because setFrame below adds one, so setNext(0) restarts at frame 0.
                frameIndex = nextFrame - 1;
            }
        }

        setFrame(frameIndex + 1);
        // The movement comes from the frame just entered and is negated on the flipped axis.
        pos = (data.animations[animIndex << 1] + frameIndex) << 2;
        short dx = data.steps[pos + 2],
                dy = data.steps[pos + 3];
        moveBy(getFlip() == 1 ? -dx : dx, getFlip() == 2 ? -dy : dy);
        elapsed++;
    }

    public void paint(Graphics g) {
        // frameRanges gives a start and an exclusive end into ops for the frame id read in
        // setFrame.
        int sequence = data.frameRanges[currentFrame << 1];
        short sequenceEnd = data.frameRanges[(currentFrame << 1) + 1];

        int clipX, clipY, clipWidth, clipHeight;
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();

        // Each op uses four values of ops; the range end is exclusive.
        while (sequence < sequenceEnd) {
            short id = data.ops[sequence++],
                    x = data.ops[sequence++],
                    y = data.ops[sequence++];
            byte flag = (byte) data.ops[sequence++];

            paintOp(g, x, y, id, flag);
            // The clip is restored after every op because paintImage narrows it with clipRect.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    protected void paintOp(Graphics g, int x, int y, int id, byte flag) {
        // Image op layout: bits 3-7 index images, bits 1-2 hold the part's own flip, and id
        // indexes regions. For example, 0x0A is image 1 with a horizontal flip.
        if ((flag & 0x01) == 0) {
            paintImage(g, x, y, (byte) ((flag & 0xF8) >> 3), id, (byte) ((flag & 0x07) >> 1));
            return;
        }

        // Only the flag values below draw; any other odd flag draws nothing.
        switch (flag) {
            case OP_ARC:
            case OP_FILL_ARC:
                // Arc and round-rectangle entries take five values, line and rectangle entries
                // three, and id counts whole entries, so arc id 2 reads arcs[10] to arcs[14].
                int h = id * 5;
                paintArc(g, x, y, data.arcs[h], data.arcs[h + 1], data.arcs[h + 2], data.arcs[h + 3], data.arcs[h + 4], flag == OP_FILL_ARC);
                break;
            case OP_LINE:
                h = id * 3;
                paintLine(g, x, y, data.lines[h], data.lines[h + 1], data.lines[h + 2]);
                break;
            case OP_RECT:
            case OP_FILL_RECT:
                h = id * 3;
                paintRect(g, x, y, data.rects[h], data.rects[h + 1], data.rects[h + 2], flag == OP_FILL_RECT);
                break;
            case OP_ROUND_RECT:
            case OP_FILL_ROUND_RECT:
                h = id * 5;
                paintRoundRect(g, x, y, data.roundRects[h], data.roundRects[h + 1], data.roundRects[h + 2], data.roundRects[h + 3], data.roundRects[h + 4], flag == OP_FILL_ROUND_RECT);
                break;
            case OP_RESERVED:
                break;
        }
    }

    protected void paintImage(Graphics g, int x, int y, byte imageIndex, int regionIndex, byte flip) {
        // Each region is x, y, width and height within the source image.
        regionIndex = regionIndex << 2;
        int ix = data.regions[regionIndex++],
                iy = data.regions[regionIndex++],
                ww = data.regions[regionIndex++],
                wh = data.regions[regionIndex++];
        byte flipid;
        byte f = getFlip(); //0==none,1==H,2==V

        // The part's flip and the sprite's flip combine: equal flips cancel, a flip against none
        // is kept, and horizontal against vertical is not drawn.
        if (flip == f) {
            flipid = 0;
        } else {
            if (flip == 0 || f == 0) {
                flipid = (byte) (flip + f);
            } else {
                System.out.println("FLIP H and FLIP V, cannot be used at a same time, use your own implementation");
                return;
            }

        }

        // Mirroring around the origin: x = 5 with width 10 becomes -15, so the part spans -15 to
        // -5 instead of 5 to 15.
        if (f == 1) {//horizontal flip
            x = -x - ww;
        } else if (f == 2) { //vertical flip
            y = -y - wh;
        }

        // the source region moves when the whole image is mirrored
        if (flipid == 1) {
            // For a 64-wide image, a region at x 8 with width 16 sits at 40 in the flipped image.
            ix = images[imageIndex].getWidth() - ww - ix;
        } else if (flipid == 2) {
            iy = images[imageIndex].getHeight() - wh - iy;
        }

        x += getOffsetX();
        y += getOffsetY();
        // The whole sheet is drawn offset by the region origin; narrowing the caller's clip leaves
        // only the region visible.
        g.clipRect(x, y, ww, wh);
        switch (flipid) {
            case 0:
                g.drawImage(images[imageIndex], x - ix, y - iy, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                DirectUtils.getDirectGraphics(g).drawImage(images[imageIndex], x - ix, y - iy, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                break;
            case 2:
                DirectUtils.getDirectGraphics(g).drawImage(images[imageIndex], x - ix, y - iy, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
                break;
            default:
                break;
        }
    }

    protected void paintArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle, int color, boolean fill) {
        byte f = getFlip();
        // Mirroring also turns the arc: an angle a becomes 180 - a horizontally and -a vertically.
        if (f == 1) {
            x = -x - width;
            startAngle = 180 - startAngle - arcAngle;
        } else if (f == 2) {
            y = -y - height;
            startAngle = -startAngle - arcAngle;
        }

        x += getOffsetX();
        y += getOffsetY();
        g.setColor(color);
        if (fill) {
            g.fillArc(x, y, width, height, startAngle, arcAngle);
        } else {
            g.drawArc(x, y, width, height, startAngle, arcAngle);
        }
    }

    /**
     * Lines only negate their endpoints, since they have no width to subtract.
     */
    protected void paintLine(Graphics g, int xA, int yA, int xB, int yB, int color) {
        byte f = getFlip();
        if (f == 1) {
            xA = -xA;
            xB = -xB;
        } else if (f == 2) {
            yA = -yA;
            yB = -yB;
        }

        int x0 = xA + getOffsetX();
        int x1 = xB + getOffsetX();
        int y0 = yA + getOffsetY();
        int y1 = yB + getOffsetY();
        g.setColor(color);
        g.drawLine(x0, y0, x1, y1);
    }

    protected void paintRect(Graphics g, int x, int y, int width, int height, int color, boolean fill) {
        g.setColor(color);
        byte f = getFlip();
        if (f == 1) {
            x = -x - width;
        } else if (f == 2) {
            y = -y - height;
        }

        x += getOffsetX();
        y += getOffsetY();
        if (fill) {
            g.fillRect(x, y, width, height);
        } else {
            g.drawRect(x, y, width, height);
        }
    }

    protected void paintRoundRect(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight, int color, boolean fill) {
        byte f = getFlip();
        if (f == 1) {
            x = -x - width;
        } else if (f == 2) {
            y = -y - height;
        }

        x += getOffsetX();
        y += getOffsetY();
        g.setColor(color);
        if (fill) {
            g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        } else {
            g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
        }
    }

    protected abstract int getOffsetX();

    protected abstract int getOffsetY();

    /**
     * Receives each new frame's offset from update, already negated for the flip.
     */
    protected abstract void moveBy(int dx, int dy);

    protected abstract byte getFlip(); //NONE=0,H=1,V=2

    protected abstract void onReset();

    /**
     * Called from update whenever the last frame has run out and nextFrame is negative.
     */
    protected abstract void onAnimEnd();
}
