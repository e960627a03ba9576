/*
 * Draws one line of outlined text inside a clip rectangle and scrolls it left as a marquee when it
 * is wider than the clip. update moves the offset, and paint draws from it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Scroller {

    private int clipX;
    private int clipY;
    private int offset;
    private int clipW;
    private int clipH;
    private int tick;
    private String text;
    private int speed;
    private int textWidth;
    
    public void paint(Graphics g) {
        g.setClip(this.clipX, this.clipY, this.clipW, this.clipH);
        if (this.textWidth <= this.clipW) {
            GameUtils.drawOutlinedText(g, text, this.clipX, this.clipY, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
        } else {
            // text wider than the clip: draw it twice so the scroll wraps around
            GameUtils.drawOutlinedText(g, text, this.clipX + this.offset, this.clipY, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
            GameUtils.drawOutlinedText(g, text, this.clipX + this.offset + this.textWidth + 20, this.clipY, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
        }
        g.setClip(0, 0, Screen.width, Screen.height);
    }

    public void update() {
        tick++;
        // The first 20 updates only count, which delays the scroll. For example, with textWidth
        // 100 and speed 2, the second copy reaches clipX at offset -120; offset then drops to -122
        // and resets to 0, so the loop continues within one step.
        if (tick >= 20) {
            tick = 20;
            offset -= speed;
            if (-offset > this.textWidth + 20) {
                offset = 0;
            }
        }
    }
}
