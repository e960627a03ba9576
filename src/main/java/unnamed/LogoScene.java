/*
 * Plays the animated logo intro that leads to the cover scene. Phases run in the order 0, 3, 1, 2.
 * First the three starting logos show, then they slide down out of a clipped band. Next, three
 * slots cycle through logos 5 to 7 at different rates until each locks and its final logo drops in
 * from above. Last, the final logos hold before CoverScene is set. update and render both dispatch
 * on phase, and setPhase resets frame and step so each phase times itself from zero. The jingle
 * starts once in the constructor with a loop count of 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoScene extends Scene {

    public byte phase;
    public Image background = null;
    public Image[] logos;
    public short bgWidth;
    public short bgHeight;
    /**
     * Horizontal distance between the three logo slots, and also the height of the clip band,
     * which is spacing * 4 wide and centred on centerY.
     */
    public short spacing = 52;
    public int frame;
    public int step;
    /**
     * A slot locks once frame exceeds delay × frames: after 40, 30 and 36 updates for the left,
     * middle and right slots.
     */
    public byte leftDelay = 4;
    public byte middleDelay = 2;
    public byte rightDelay = 3;
    public byte leftFrames = 10;
    public byte middleFrames = 15;
    public byte rightFrames = 12;
    public boolean leftDone;
    public boolean middleDone;
    public boolean rightDone;
    public byte[] offsets;
    /**
     * Per-slot index into offsets. It counts down from 3 to 0 after the slot locks, so the locked
     * logo is drawn offsets[remaining] px above centerY and settles on it.
     */
    public byte[] remaining = new byte[]{3, 3, 3};
    /**
     * Per-slot update counters between decrements of remaining.
     */
    public byte[] counters = new byte[3];
    public short centerX;
    public short centerY;

    public LogoScene() {
        this.logos = new Image[8];
        this.logos[0] = ImageLoader.loadImage("/logo/logo2.png");
        this.logos[1] = ImageLoader.loadImage("/logo/logo0.png");
        this.logos[2] = ImageLoader.loadImage("/logo/logo1.png");
        this.logos[3] = ImageLoader.loadImage("/logo/logo3.png");
        this.logos[4] = ImageLoader.loadImage("/logo/logo4.png");
        this.logos[5] = ImageLoader.loadImage("/logo/logo5.png");
        this.logos[6] = ImageLoader.loadImage("/logo/logo51.png");
        this.logos[7] = ImageLoader.loadImage("/logo/logo52.png");
        this.background = ImageLoader.loadImage("/logo/bg.png");
        this.bgWidth = (short) this.background.getWidth();
        this.bgHeight = (short) this.background.getHeight();
        // Slide distances of 0, 1/6, 1/3 and 1/2 of the first logo's width; a 48 px logo gives {0,
        // 8, 16, 24}. The byte cast keeps them exact only for widths up to 255.
        this.offsets = new byte[]{0, (byte) (this.logos[0].getWidth() / 6), (byte) (this.logos[0].getWidth() / 3), (byte) (this.logos[0].getWidth() / 2)};
        centerX = (short) ((Screen.width >> 1) - 1);
        // The background is drawn centred, so this places the logo row 102 px below the
        // background's top edge. centerX sits one pixel left of the screen centre.
        centerY = (short) ((Screen.height - this.background.getHeight()) / 2 + 102);
        GameData.sound.load("/logo/sound1.mid");
        GameData.sound.setLoopCount((byte) 1);
        if (GameData.sound.getVolume() > 0) {
            GameData.sound.play();
        }
        phase = 0;
    }

    public void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        g.drawImage(this.background, Screen.width >> 1, Screen.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        switch (phase) {
            case 0:
                renderPhase0(g);
                break;
            case 1:
                renderPhase1(g);
                break;
            case 2:
                renderPhase2(g);
                break;
            case 3:
                renderPhase3(g);
                break;
        }
    }

    public void update() {
        switch (phase) {
            case 0:
                updatePhase0();
                break;
            case 1:
                updatePhase1();
                break;
            case 2:
                updatePhase2();
                break;
            case 3:
                updatePhase3();
                break;
        }
    }

    public void setPhase(byte phase) {
        frame = 0;
        step = 0;
        this.phase = phase;
    }

    private void renderPhase0(Graphics g) {
        g.drawImage(logos[0], centerX - spacing, centerY, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(logos[1], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(logos[2], centerX + spacing, centerY, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void renderPhase3(Graphics g) {
        // step runs from 0 to 3, so the row moves down by offsets[step] and leaves the band
        // through its bottom edge. The clip is reset afterwards so later drawing is not cut.
        g.setClip((Screen.width >> 1) - (spacing * 2), centerY - (spacing / 2), spacing * 4, spacing);
        g.drawImage(logos[0], centerX - spacing, centerY + offsets[step], Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(logos[1], centerX, centerY + offsets[step], Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(logos[2], centerX + spacing, centerY + offsets[step], Graphics.HCENTER | Graphics.VCENTER);
        g.setClip(0, 0, Screen.width, Screen.height);
    }

    private void renderPhase2(Graphics g) {
        g.drawImage(logos[3], centerX - spacing, centerY, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(logos[0], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(logos[4], centerX + spacing, centerY, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void renderPhase1(Graphics g) {
        if (leftDone) {
            g.setClip(centerX - (spacing * 2), centerY - (spacing / 2), spacing * 4, spacing);
            // The locked logo starts offsets[3] px above the centre and drops to it as remaining
            // counts down; the band clip hides whatever lies outside.
            g.drawImage(logos[3], centerX - spacing, centerY - offsets[remaining[0]], Graphics.HCENTER | Graphics.VCENTER);
            g.setClip(0, 0, Screen.width, Screen.height);
        } else {
            // A slot cycles logos 5, 6 and 7, changing every delay frames. The slots use 4, 2
            // and 3, so they flicker out of step.
            if ((frame / leftDelay) % 3 == 0) {
                g.drawImage(logos[5], centerX - spacing, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
            if ((frame / leftDelay) % 3 == 1) {
                g.drawImage(logos[6], centerX - spacing, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
            if ((frame / leftDelay) % 3 == 2) {
                g.drawImage(logos[7], centerX - spacing, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        if (middleDone) {
            g.setClip(centerX - (spacing * 2), centerY - (spacing / 2), spacing * 4, spacing);
            g.drawImage(logos[0], centerX, centerY - offsets[remaining[1]], Graphics.HCENTER | Graphics.VCENTER);
            g.setClip(0, 0, Screen.width, Screen.height);
        } else {
            if ((frame / middleDelay) % 3 == 0) {
                g.drawImage(logos[5], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
            if ((frame / middleDelay) % 3 == 1) {
                g.drawImage(logos[6], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
            if ((frame / middleDelay) % 3 == 2) {
                g.drawImage(logos[7], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        if (rightDone) {
            g.setClip(centerX - (spacing * 2), centerY - (spacing / 2), spacing * 4, spacing);
            g.drawImage(logos[4], centerX + spacing, centerY - offsets[remaining[2]], Graphics.HCENTER | Graphics.VCENTER);
            g.setClip(0, 0, Screen.width, Screen.height);
        } else {
            if ((frame / rightDelay) % 3 == 0) {
                g.drawImage(logos[5], centerX + spacing, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
            if ((frame / rightDelay) % 3 == 1) {
                g.drawImage(logos[6], centerX + spacing, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
            if ((frame / rightDelay) % 3 == 2) {
                g.drawImage(logos[7], centerX + spacing, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    private void updatePhase3() {
        frame++;
        // Each step lasts three updates. After steps 0 to 3, twelve updates in all, step becomes 4
        // and phase 1 begins in the same update, so render never indexes offsets with 4.
        if (frame >= offsets.length - 1) {
            step++;
            frame = 0;
        }
        if (step > offsets.length - 1) {
            setPhase((byte) 1);
        }
    }

    private void updatePhase0() {
        frame++;
        // The starting logos show for 11 updates, at least 550 ms given the 50 ms minimum frame
        // time.
        if (frame > 10) {
            setPhase((byte) 3);
        }
    }

    private void updatePhase2() {
        frame++;
        // The final logos stay up for 41 updates. exit stops and closes the jingle before the
        // cover scene starts its own music.
        if (frame > 40) {
            exit();
            InputState.reset();
            GameCanvas.setScene(new CoverScene());
        }
    }

    private void updatePhase1() {
        frame++;
        if (frame > leftDelay * leftFrames) {
            leftDone = true;
        }
        if (frame > middleDelay * middleFrames) {
            middleDone = true;
        }
        if (frame > rightDelay * rightFrames) {
            rightDone = true;
        }
        if (leftDone) {
            counters[0]++;
            // A locked slot's remaining drops every delay + 1 updates, then holds at 0. With
            // delay 2 it steps every 3 updates.
            if (counters[0] > leftDelay) {
                counters[0] = 0;
                remaining[0]--;
                if (remaining[0] <= 0) {
                    remaining[0] = 0;
                }
            }
        }
        if (middleDone) {
            counters[1]++;
            if (counters[1] > middleDelay) {
                counters[1] = 0;
                remaining[1]--;
                if (remaining[1] <= 0) {
                    remaining[1] = 0;
                }
            }
        }
        if (rightDone) {
            counters[2]++;
            if (counters[2] > rightDelay) {
                counters[2] = 0;
                remaining[2]--;
                if (remaining[2] <= 0) {
                    remaining[2] = 0;
                }
            }
        }
        // With the values above, this first holds at frame 41, the update in which the left slot
        // locks, so phase 2 starts there.
        if (leftDone && middleDone && rightDone) {
            setPhase((byte) 2);
        }
    }
}
