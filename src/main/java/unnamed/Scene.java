/*
 * Base class for the screens that GameCanvas runs: subclasses supply render and update. exit stops
 * and closes the shared sound player, and CoverScene extends it to also reset the resource cache.
 * drawLoading and drawFrame are shared helpers for a loading bar and a two-button dialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Scene
{

    protected int progress;
    protected Image panelImage;
    protected SpriteSheet buttonSprite;

    public abstract void render(Graphics g);

    public abstract void update();

    protected void drawLoading(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.drawString("正在加载……", Screen.width >> 1, Screen.height >> 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(progress + "%", Screen.width >> 1, Screen.height - 75, Graphics.TOP | Graphics.HCENTER);
        // progress is both the percentage and the bar width in pixels, so 100 fills a 100 px bar
        // centred horizontally. On a 240 px wide screen the bar starts at x 70.
        g.fillRect(Screen.width - 100 >> 1, Screen.height - 50, progress, 5);
    }

    public void exit()
    {
        stopAudio();
    }

    public void stopAudio()
    {
        GameData.sound.stop();
        GameData.sound.close();
    }

    public void drawFrame(Graphics g)
    {
        // panelImage and buttonSprite must be set first. The dialog is a centered 180 by 90
        // panel with an 11 px border. Frame 0 sits bottom-left and frame 1 bottom-right, inside
        // the border.
        final int EDGE = 11;
        GameUtils.drawNineSlice(this.panelImage, g, Screen.width - 180 >> 1, Screen.height - 90 >> 1, 180, 90, EDGE, EDGE);
        this.buttonSprite.drawFrame(0, g, (Screen.width - 180 >> 1) + EDGE, (Screen.height + 90 >> 1) - EDGE, 0, Graphics.LEFT | Graphics.BOTTOM);
        this.buttonSprite.drawFrame(1, g, (Screen.width + 180 >> 1) - EDGE, (Screen.height + 90 >> 1) - EDGE, 0, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
