/*
 * A Sprite with its own mutable position, moved by the setters or moveBy, plus a flag that onReset
 * sets, onAnimEnd clears and isFlagged reports.
 */
package unnamed;

public class Piece extends Sprite {
    private int posX;
    private int posY;
    private byte kind;
    private boolean flagged;

    public Piece(short type, short id, int x, int y) {
        super(type, id);
        this.posX = x;
        this.posY = y;
    }

    public void setX(int x) {
        this.posX = x;
    }

    public void setY(int y) {
        this.posY = y;
    }

    public void onReset() {
        this.flagged = true;
    }

    public void onAnimEnd() {
        this.flagged = false;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public byte getFlip() {
        return this.kind;
    }

    public int getOffsetX() {
        return this.posX;
    }

    public int getOffsetY() {
        return this.posY;
    }

    /**
     * Adds to the current position, so dx -3 from x 10 gives 7.
     */
    public void moveBy(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
    }
}
