/*
 * Shows a bonus reward in two phases driven by update() and draw(). State 0 pulses the item number
 * beside an icon for 20 updates. State 1 then slides a second number, twice the item type, upward
 * and adds it to the saved total, and callers poll isDone() to see the slide finish.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ComboBonus {
    private byte itemType;
    private byte state;
    private Image icon;
    private byte slideY;
    private boolean done;
    private byte offset;
    private SpriteSheet slideSprite;
    private SpriteSheet pulseSprite;
    private byte timer;

    public ComboBonus(byte type) {
        this.itemType = type;
        // The reward is twice the type, so type 3 gives 6, kept as a byte.
        this.offset = (byte) (this.itemType * 2);
        this.icon = ResourceCache.getImage((byte) 1, (short) 7);
        this.pulseSprite = new SpriteSheet(ResourceCache.getImage((byte) 2, (short) 8), (byte) 10, (byte) 1, 0, 0);
        this.slideSprite = new SpriteSheet(ResourceCache.getImage((byte) 2, (short) 7), (byte) 11, (byte) 1, 0, 0);
    }

    public void draw(Graphics g) {
        switch (this.state) {
            case 0:
                this.drawIdle(g);
                break;
            case 1:
                this.drawSlide(g);
        }
    }

    public void update() {
        switch (this.state) {
            case 0:
                this.tickIdle();
                break;
            case 1:
                this.tickSlide();
        }
    }

    private void drawIdle(Graphics g) {
        GameUtils.drawNumber(g, this.pulseSprite, this.itemType, Screen.width >> 1, (Screen.height >> 1) - 107, 6);
        // Anchor 10 is RIGHT|VCENTER, so the icon's right edge sits on the screen's centre line.
        g.drawImage(this.icon, Screen.width >> 1, (Screen.height >> 1) - 107, 10);
    }

    private void drawSlide(Graphics g) {
        GameUtils.drawNumberWithLabel(g, this.slideSprite, this.offset, (Screen.width >> 1) + 68, (Screen.height >> 1) - 107 - this.slideY, 3, (byte) 0);
    }

    private void tickIdle() {
        this.timer++;
        if (this.timer >= 20) {
            this.timer = 0;
            this.setState((byte) 1);
        }
    }

    private void tickSlide() {
        this.slideY += 6;
        // Seven ticks of 6 reach 42. Each tick at or past 42 adds offset again, so total grows by
        // offset once per update until the caller stops updating after isDone().
        if (this.slideY >= 42) {
            this.slideY = 42;
            GameData.save.total += this.offset;
            this.done = true;
        }
    }

    public void setState(byte newState) {
        this.state = newState;
    }

    public boolean isDone() {
        return this.done;
    }
}
