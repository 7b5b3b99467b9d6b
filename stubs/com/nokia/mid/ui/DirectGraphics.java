/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: drawing
 * with flips and rotations. Rotations are counter-clockwise; flips apply before the rotation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    /**
     * Only drawImage is declared; Nokia's DirectGraphics also has pixel and polygon methods.
     */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
