/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: hands out
 * a DirectGraphics that draws through MIDP 2.0 Graphics.drawRegion with Sprite transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Only getDirectGraphics is here; Nokia's DirectUtils also offers createImage.
 */
public class DirectUtils {
    // Sprite transforms for a clockwise turn of 0, 90, 180 and 270 degrees, plain and mirrored.
    private static final int[] PLAIN = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
    private static final int[] MIRRORED = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180,
            Sprite.TRANS_MIRROR_ROT270};

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform(manipulation), x, y, anchor);
            }
        };
    }

    static int transform(int manipulation) {
        boolean mirror = (manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0;
        int turn = manipulation & 511;
        // A vertical flip is a horizontal flip followed by a half turn.
        if ((manipulation & DirectGraphics.FLIP_VERTICAL) != 0) {
            mirror = !mirror;
            turn += 180;
        }
        int clockwise = (360 - turn % 360) % 360 / 90;
        return mirror ? MIRRORED[clockwise] : PLAIN[clockwise];
    }
}
