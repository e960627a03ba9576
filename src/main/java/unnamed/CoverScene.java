/*
 * Plays the title cover. The background stays centred while a second cover image slides down from
 * above the screen and bounces slightly. A blinking prompt then waits for any key before the menu
 * scene is set. update advances a phase (0 wait, 1 slide, 2 bounce, 3 prompt) and render draws by
 * that phase, with scrollY carrying the slide position between them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CoverScene extends Scene {

    private byte frame;
    private Image[] covers;
    private byte phase;
    private byte counter;
    private byte[] scrollSteps = new byte[]{0, -3, 2};
    private byte scrollIndex;
    private byte[] scrollOffsets = new byte[]{0, 25, 35, 50, 70};
    private byte scrollOffsetIndex;
    /**
     * Bottom edge of the sliding cover. It is static, so its value is shared by every instance,
     * and it starts at 0 when the class loads.
     */
    public static short scrollY;

    public CoverScene() {
        GameData.sound.load("/back2.mid");
        this.covers = new Image[2];
        for (int i = 0; i < this.covers.length; i++) {
            this.covers[i] = ImageLoader.loadImage("/image/cover" + i + ".png");
        }
        if (GameData.sound.getVolume() > 0) {
            GameData.sound.play();
        }
    }

    public void render(Graphics g) {
        g.drawImage(this.covers[0], Screen.width >> 1, Screen.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        switch (phase) {
            case 1:
            case 2:
                g.drawImage(this.covers[1], Screen.width >> 1, scrollY, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            case 3:
                g.drawImage(this.covers[1], Screen.width >> 1, scrollY, Graphics.HCENTER | Graphics.BOTTOM);
                if (frame % 4 < 3) {
                    GameUtils.drawOutlinedText(g, "请按任意键继续", Screen.width >> 1, Screen.height - 50, Graphics.TOP | Graphics.HCENTER, 0xFF0000, 0xFFFFFF);
                }
                break;
        }
    }

    public void update() {
        switch (phase) {
            case 0:
                counter++;
                if (counter >= 10) {
                    this.phase++;
                    counter = 0;
                }
                break;
            case 1:
                counter++;
                if (counter % 2 == 0) {
                    // Steps land on every second update and add 0, 25, 35, 50 and 70, so after ten
                    // updates the cover has moved down 180 px.
                    scrollY += scrollOffsets[this.scrollOffsetIndex];
                    this.scrollOffsetIndex++;
                    if (scrollOffsetIndex >= scrollOffsets.length) {
                        counter = 0;
                        this.phase++;
                    }
                }
                break;
            case 2:
                counter++;
                // The 0, -3 and +2 steps take three updates and pull the cover back 1 px net; the
                // fourth update only moves on to phase 3.
                if (scrollIndex >= scrollSteps.length) {
                    counter = 0;
                    scrollIndex = 0;
                    this.phase++;
                    break;
                }
                scrollY += scrollSteps[this.scrollIndex];
                this.scrollIndex++;

                break;
            case 3:
                // frame wraps after 120, so it stays inside a byte. render shows the prompt on
                // three of every four updates.
                frame++;
                if (frame > 120) {
                    frame = 0;
                }
                if (InputState.heldKeys != 0) {
                    // exit stops and closes the music and re-initialises the resource cache before
                    // the menu scene takes over.
                    exit();
                    GameCanvas.setScene(new MenuCanvas());
                }
                break;
        }
    }

    public void exit() {
        super.exit();
        ResourceCache.init();
    }

}
