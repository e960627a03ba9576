/*
 * Plays a two-phase sprite animation on two grid cells at once, then writes one value into both
 * cells of a tile map. Cells lie on a 20-pixel grid measured from originX and originY, and the
 * sprites are drawn centered on them. State 0 shows spritesB frames and state 1 shows spritesA
 * frames; each frame lasts durations[i]+1 ticks. After state 1 the map is written, and the next
 * update in state 2 sets finished, so callers run update each tick and poll isFinished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class TileAnimation {

    private byte state;
    private byte[][] tileMap;
    private byte[] cursorA;
    private byte[] cursorB;
    private byte tileValue;
    private byte[] spritesA;
    private byte[] spritesB;
    private byte[] durations;
    private SpriteSheet sheet;
    private byte frameIndex;
    private int frameTimer;
    private short originX;
    private short originY;
    private boolean finished;

    /**
     * cursorA and cursorB are {row, column}. spritesA and spritesB index frames of sheet and need
     * as many entries as durations.
     */
    public TileAnimation(byte[][] tileMap, byte[] cursorA, byte[] cursorB, byte tileValue, SpriteSheet sheet, byte[] spritesA, byte[] spritesB, byte[] durations, short originX, short originY) {
        this.tileMap = tileMap;
        this.cursorA = cursorA;
        this.cursorB = cursorB;
        this.tileValue = tileValue;
        this.sheet = sheet;
        this.spritesA = spritesA;
        this.spritesB = spritesB;
        this.durations = durations;
        this.originX = originX;
        this.originY = originY;
    }

    /**
     * State 2 draws nothing; the animation has ended by then.
     */
    public void paint(Graphics g) {
        switch (state) {
            case 1:
                this.paintSpritesA(g);
                break;
            case 0:
                this.paintSpritesB(g);
        }
    }

    public void update() {
        switch (state) {
            case 0:
                this.advanceIntro();
                break;
            case 1:
                this.advanceOutro();
                break;
            case 2:
                this.finish();
        }
    }

    private void paintSpritesB(Graphics g) {
        // The column sets x and the row sets y: cell {2,3} with origin (10,40) draws at (70,80).
        this.sheet.drawFrame(spritesB[frameIndex], g, originX + cursorA[1] * 20, originY + cursorA[0] * 20, Sprite.TRANS_NONE, Graphics.HCENTER | Graphics.VCENTER);
        this.sheet.drawFrame(spritesB[frameIndex], g, originX + cursorB[1] * 20, originY + cursorB[0] * 20, Sprite.TRANS_NONE, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void paintSpritesA(Graphics g) {
        this.sheet.drawFrame(spritesA[frameIndex], g, originX + cursorA[1] * 20, originY + cursorA[0] * 20, Sprite.TRANS_NONE, Graphics.HCENTER | Graphics.VCENTER);
        this.sheet.drawFrame(spritesA[frameIndex], g, originX + cursorB[1] * 20, originY + cursorB[0] * 20, Sprite.TRANS_NONE, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void setState(byte newState) {
        this.state = newState;
    }

    private void finish() {
        finished = true;
    }

    /**
     * The timer counts up past durations[frameIndex], so a duration of 0 shows that frame for one
     * tick. Running past the last frame resets frameIndex to 0, so the second phase starts at its
     * first frame.
     */
    private void advanceIntro() {
        ++this.frameTimer;
        if (this.frameTimer > this.durations[this.frameIndex]) {
            this.frameTimer = 0;
            ++this.frameIndex;
            if (this.frameIndex >= this.durations.length) {
                this.frameIndex = 0;
                setState((byte) 1);
            }
        }
    }

    private void advanceOutro() {
        ++this.frameTimer;
        if (this.frameTimer > this.durations[this.frameIndex]) {
            this.frameTimer = 0;
            ++this.frameIndex;
            if (this.frameIndex >= this.durations.length) {
                this.frameIndex = 0;
                // Both cells are written only after the second phase has shown every frame; the
                // index order is row, then column.
                this.tileMap[cursorA[0]][cursorA[1]] = tileValue;
                this.tileMap[cursorB[0]][cursorB[1]] = tileValue;
                setState((byte) 2);
            }
        }
    }

    /**
     * Becomes true on the update after the map is written.
     */
    public boolean isFinished() {
        return finished;
    }
}
