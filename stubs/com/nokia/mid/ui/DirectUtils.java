/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves. It hands out a
 * DirectGraphics that draws through MIDP 2.0 Graphics.drawRegion and its mirror transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform = Sprite.TRANS_NONE;
                if ((manipulation & FLIP_HORIZONTAL) != 0) {
                    transform = Sprite.TRANS_MIRROR;
                } else if ((manipulation & FLIP_VERTICAL) != 0) {
                    transform = Sprite.TRANS_MIRROR_ROT180;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
