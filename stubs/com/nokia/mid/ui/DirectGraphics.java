// Stand-in for the phone's own Nokia UI API (com.nokia.mid.ui), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws whole images flipped or rotated through MIDP 2.0 drawRegion. Nokia's rotations turn
 * counter-clockwise and MIDP's clockwise, so ROTATE_270 is TRANS_ROT90.
 */
public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    private Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        int transform = Sprite.TRANS_NONE;
        switch (manipulation) {
            case FLIP_HORIZONTAL:
                transform = Sprite.TRANS_MIRROR;
                break;
            case ROTATE_180:
                transform = Sprite.TRANS_ROT180;
                break;
            case ROTATE_270:
                transform = Sprite.TRANS_ROT90;
                break;
            // Other or ORed-together manipulations draw unchanged here, while Nokia's
            // DirectGraphics accepts flips and rotations combined.
            default:
                break;
        }
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
