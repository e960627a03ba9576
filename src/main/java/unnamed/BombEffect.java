/*
 * Shows a two-cell grid effect and then a rising score badge. The owner calls update and render
 * each frame. In state 0 both cell positions are drawn with the same sheet frame, and two pieces
 * are updated and painted over them. Once either piece reports it is no longer flagged, the effect
 * moves to state 1. There the badge rises a few pixels per update, and at its limit the looked-up
 * value is added to the saved total and isDone turns true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Two linked grid cells that share one sprite frame. The effect stays in play until a button stops
 * being flagged, then a badge slides up and its value is added to the saved total.
 */
public class BombEffect {

    private byte state;

    private byte[] posA;
    private byte index;
    private short originX;
    private byte[] posB;
    private short originY;
    private Piece[] buttons;
    private SpriteSheet sprite;
    private boolean done;
    private SpriteSheet badge;
    private short[] offsets;
    private byte offset;

    /**
     * Grid cells are 20 px: x comes from the column (element 1) and y from the row (element 0).
     * With origin (10, 40) and posA {2, 3}, the piece sits at (70, 80). index must be in 0..27,
     * because it picks one of the 7 × 4 sheet frames and a row of the 28-entry position table.
     */
    public BombEffect(byte[] posA, byte[] posB, byte index, short originX, short originY) {
        this.posA = posA;
        this.posB = posB;
        this.index = index;
        this.originX = originX;
        this.originY = originY;
        this.sprite = new SpriteSheet(ResourceCache.getImage((byte) 1, (short) 5), (byte) 7, (byte) 4, 0, 0);
        this.buttons = new Piece[2];

        this.buttons[0] = new Piece((short) 4, (short) 4, originX + (posA[1] * 20), originY + (posA[0] * 20));
        this.buttons[0].setAnimation(0);
        this.buttons[0].setNext(-1);

        this.buttons[1] = new Piece((short) 4, (short) 4, originX + (posB[1] * 20), originY + (posB[0] * 20));
        this.buttons[1].setAnimation(0);
        this.buttons[1].setNext(-1);

        this.badge = new SpriteSheet(ResourceCache.getImage((byte) 2, (short) 7), (byte) 11, (byte) 1, 0, 0);
        this.offsets = PositionTable.lookup(index);
    }

    public void render(Graphics g) {
        switch (state) {
            case 0:
                renderPlay(g);
                break;
            case 1:
                renderEnd(g);
                break;
        }
    }

    public void update() {
        switch (state) {
            case 0:
                updatePlay();
                break;
            case 1:
                updateEnd();
                break;
        }
    }

    public void setState(byte state) {
        this.state = state;
    }

    public boolean isDone() {
        return this.done;
    }

    private void renderPlay(Graphics g) {
        this.sprite.drawFrame(this.index, g, (this.originX + (this.posA[1] * 20)), (this.originY + (this.posA[0] * 20)), 0, Graphics.HCENTER | Graphics.VCENTER);
        this.sprite.drawFrame(this.index, g, (this.originX + (this.posB[1] * 20)), (this.originY + (this.posB[0] * 20)), 0, Graphics.HCENTER | Graphics.VCENTER);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].paint(g);
        }
    }

    private void renderEnd(Graphics g) {
        // The badge starts 107 px above the screen centre and rises by offset, ending 149 px above
        // it.
        GameUtils.drawNumberWithLabel(g, this.badge, this.offsets[1], (Screen.width >> 1) + 68, (Screen.height >> 1) - 107 - this.offset, Graphics.HCENTER | Graphics.VCENTER, (byte) 0);
    }

    // switches to the end state once a button is no longer flagged
    private void updatePlay() {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].update();
            if (!buttons[i].isFlagged()) {
                this.setState((byte) 1);
            }
        }
    }

    // slides the badge up, then adds its value to the saved total
    private void updateEnd() {
        // offset is a byte stepped by 6, so it reaches 42 on the seventh update. Each update made
        // after that adds the value to the total again, so the owner must stop calling update once
        // isDone is true.
        this.offset += 6;
        if (this.offset >= 42) {
            this.offset = 42;
            GameData.save.total += this.offsets[1];
            this.done = true;
        }
    }
}
