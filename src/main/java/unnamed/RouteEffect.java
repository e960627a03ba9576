/*
 * Plays a three-stage effect over a route of grid cells; render and update both switch on state.
 * Stage 0 draws the route as red lines with markers at both ends for a short delay. Stage 1
 * animates two Pieces on the first and last cells. Stage 2 slides up a bonus number taken from
 * PositionTable, adds it to GameData.save.total and then reports isFinished. Each route entry is a
 * row, column pair scaled by 20 pixels from originX, originY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RouteEffect {
    /**
     * Row, column pairs; the first and last entries are read, so at least one entry is needed.
     */
    private byte[][] route;
    private byte levelIndex;
    private SpriteSheet startMarker;
    private byte state;
    private short[] levelParams;
    private Piece[] nodes;
    private short originX;
    private short originY;
    private boolean finished;
    private byte tickCount;
    private byte slideOffset;
    private SpriteSheet bonusIcon;

    public RouteEffect(byte[][] route, byte levelIndex, short originX, short originY) {
        this.route = route;
        this.levelIndex = levelIndex;
        this.originX = originX;
        this.originY = originY;
        startMarker = new SpriteSheet(
                ResourceCache.getImage((byte) 1, (short) 5), (byte) 7, (byte) 4, 0, 0);
        nodes = new Piece[2];
        // Cell to pixel: route[0] = {2, 3} with origin (10, 40) gives (10 + 3*20, 40 + 2*20) =
        // (70, 80).
        nodes[0] = new Piece((short) 3, (short) 3, originX + route[0][1] * 20, originY + route[0][0] * 20);
        nodes[0].setAnimation(0);
        nodes[0].setNext(-1);

        nodes[1] = new Piece((short) 3, (short) 3, originX + route[route.length - 1][1] * 20, originY + route[route.length - 1][0] * 20);
        nodes[1].setAnimation(0);
        nodes[1].setNext(-1);
        bonusIcon = new SpriteSheet(ResourceCache.getImage((byte) 2, (short) 7), (byte) 11, (byte) 1, 0, 0);
        // levelParams[1] is the bonus that stage 2 both draws and adds to the saved total.
        levelParams = PositionTable.lookup(levelIndex);
        setState((byte) 0);
    }

    public void render(Graphics g) {
        switch (state) {
            case 0:
                renderRoute(g);
                break;
            case 1:
                renderNodes(g);
                break;
            case 2:
                renderBonus(g);
                break;
        }
    }

    public void update() {
        switch (state) {
            case 0:
                tickDelay();
                break;
            case 1:
                updateNodes();
                break;
            case 2:
                slideBonus();
                break;
        }
    }

    public void setState(byte state) {
        this.state = state;
    }

    private void renderBonus(Graphics g) {
        // The label rises as slideOffset grows and ends 42 pixels above where it started.
        GameUtils.drawNumberWithLabel(g,
                bonusIcon, levelParams[1], (Screen.screenWidth >> 1) + 68, (Screen.screenHeight >> 1) - 107 - slideOffset, 3, (byte) 0);
    }

    private void renderRoute(Graphics g) {
        //start marker
        startMarker.drawFrame(levelIndex,
                g, originX + route[0][1] * 20, originY + route[0][0] * 20,
                0, Graphics.VCENTER | Graphics.HCENTER);
        //end marker
        startMarker.drawFrame(levelIndex,
                g, originX + route[route.length - 1][1] * 20, originY + route[route.length - 1][0] * 20,
                0, Graphics.VCENTER | Graphics.HCENTER);

        g.setColor(0xFF0000);

        // Three one-pixel lines thicken each segment, the second shifted down by one and the third
        // right by one; the last point has no successor and starts no segment.
        for (int i = 0; i < route.length; i++) {
            if (i + 1 < route.length) {
                g.drawLine(originX + route[i][1] * 20, originY + route[i][0] * 20, originX + route[i + 1][1] * 20, originY + route[i + 1][0] * 20);
                g.drawLine(originX + route[i][1] * 20, originY + route[i][0] * 20 + 1, originX + route[i + 1][1] * 20, originY + route[i + 1][0] * 20 + 1);
                g.drawLine(originX + route[i][1] * 20 + 1, originY + route[i][0] * 20, originX + route[i + 1][1] * 20 + 1, originY + route[i + 1][0] * 20);
            }
        }
    }

    private void renderNodes(Graphics g) {
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].paint(g);
        }
        //start marker
        startMarker.drawFrame(
                levelIndex,
                g, originX + route[0][1] * 20, originY + route[0][0] * 20,
                0, Graphics.VCENTER | Graphics.HCENTER);
        //end marker
        startMarker.drawFrame(levelIndex,
                g, originX + route[route.length - 1][1] * 20, originY + route[route.length - 1][0] * 20,
                0, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * tickCount counts calls, so this turns true on the 11th call, which gives stage 0 eleven
     * updates.
     */
    private boolean isDelayOver() {
        tickCount++;
        if (tickCount > 10) {
            return true;
        }
        return false;
    }

    private void slideBonus() {
        // Steps of 6 reach 42 in seven updates; the offset is clamped there, the bonus is credited
        // and finished is set.
        slideOffset += 6;
        if (slideOffset >= 42) {
            slideOffset = 42;
            GameData.save.total += levelParams[1];
            finished = true;
        }
    }

    private void tickDelay() {
        if (isDelayOver()) {
            setState((byte) 1);
        }
    }

    private void updateNodes() {
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].update();
            // The stage moves on as soon as either node reports isFlagged() false, though the
            // other node is still updated in the same pass.
            if (!nodes[i].isFlagged()) {
                setState((byte) 2);
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
