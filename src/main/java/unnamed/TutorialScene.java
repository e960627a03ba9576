/*
 * Runs a tutorial step over another scene, which it draws first on every render. Its mode picks
 * the work: 0 runs a help dialog, 1 counts ticks, 3 forwards to the parent and 4 waits for a key.
 * When the dialog closes or the count runs out, it sets a flag in the save, writes the save and
 * restores the parent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TutorialScene extends Scene {
    private byte mode;
    private boolean highlightOn;
    private boolean showOverlay;
    /**
     * Each entry holds x and y offsets from the screen centre plus a width and height, indexed by
     * cellIndex. The table starts empty, so a highlight needs entries here first.
     */
    public static short[][] cellRects = new short[0][];
    public static short[][] emptyShorts = new short[0][];
    public static int[][] extraData = new int[0][];
    private Scene parent;
    private TextDialog dialog;
    private short itemIndex;
    private short cellIndex;
    private byte maxCount;
    private byte waitTicks;
    private byte blinkTick;
    private Scroller overlay;
    private int pendingAction;
    private TextBox messageBox;
    private byte savedMode;

    /**
     * mode starts at 0, which needs dialog, so setItem() must run before the first update or
     * render.
     */
    public TutorialScene(Scene parent) {
        this.parent = parent;
        this.messageBox = new TextBox(ResourceCache.getImage((byte) 1, (short) 1), 11, 11);
    }

    public void render(Graphics g) {
        // The parent draws first so everything below lands on top of it.
        this.parent.render(g);

        if (this.highlightOn) {
            drawHighlight(g);
        }

        if (this.showOverlay) {
            drawOverlay(g);
        }

        switch (this.mode) {
            case 0:
                drawDialog(g);
                break;
            case 4:
                drawMessage(g);
                break;
            default:
                break;
        }
    }

    public void update() {
        // The blink advances in every mode, so the highlight keeps blinking while a dialog is
        // open.
        this.tickBlink();
        if (this.showOverlay) {
            this.overlay.update();
        }

        switch (this.mode) {
            case 0:
                updateDialog();
                break;
            case 1:
                updateTimer();
                break;
            case 3:
                doPending();
                break;
            case 4:
                checkKey();
                break;
            default:
                break;
        }
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setItem(short itemIndex, byte position) {
        this.dialog = new TextDialog(Screen.dialogWidth, 3, (byte) 1, ResourceCache.getImage((byte) 1, (short) 1), 11, 11, false);
        this.itemIndex = itemIndex;
        this.dialog.setPages(GameTexts.helpLines[itemIndex]);
        this.dialog.layout(position);
    }

    private void drawDialog(Graphics g) {
        this.dialog.paint(g);
    }

    private void drawMessage(Graphics g) {
        this.messageBox.paint(g, (byte) 1);
    }

    private void drawHighlight(Graphics g) {
        // Shows on three of every four ticks: 0, 1 and 2 draw, and 3 skips.
        if (this.blinkTick % 4 < 3) {
            g.setColor(16776960);
            g.drawRect((Screen.width >> 1) + cellRects[this.cellIndex][0], (Screen.height >> 1) + cellRects[this.cellIndex][1], cellRects[this.cellIndex][2], cellRects[this.cellIndex][3]);
        }
    }

    private void drawOverlay(Graphics g) {
        this.overlay.paint(g);
    }

    private void tickBlink() {
        this.blinkTick++;
        // Wraps after 120, so the byte never reaches its limit of 127.
        if (this.blinkTick > 120) {
            this.blinkTick = 0;
        }
    }

    private void updateDialog() {
        this.dialog.update();
        if (this.dialog.isClosed()) {
            // Row 0 of flags is indexed by help page and row 1 by cell, as in updateTimer. The
            // save is written before the scene switch.
            GameData.save.flags[0][this.itemIndex] = true;
            GameData.save.save();
            GameCanvas.setScene(this.parent);
        }
    }

    private void checkKey() {
        if (InputState.consumeKey(49184)) {
            // Returns to the mode held before the message once InputState.consumeKey accepts the
            // mask 49184.
            this.mode = this.savedMode;
        }
    }

    private void doPending() {
        switch (this.pendingAction) {
            // Every pendingAction value lands in default, so mode 3 only runs the parent's update.
            default:
                this.parent.update();
        }
    }

    private void updateTimer() {
        this.waitTicks++;
        // Leaves once waitTicks passes maxCount, so maxCount 3 ends on the fourth update.
        if (this.waitTicks > this.maxCount) {
            GameData.save.flags[1][this.cellIndex] = true;
            GameData.save.save();
            GameCanvas.setScene(this.parent);
        }
    }
}
