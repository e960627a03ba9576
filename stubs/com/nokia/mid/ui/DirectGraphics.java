/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves. It holds only
 * the members the game calls: drawImage with a horizontal or vertical flip.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;

    /**
     * Draws the whole image at x, y by anchor, mirrored as manipulation asks.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
