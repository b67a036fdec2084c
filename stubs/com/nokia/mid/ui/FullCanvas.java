// Stand-in for the phone's own Nokia UI API (com.nokia.mid.ui), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas over the whole screen. On MIDP 2.0 full-screen mode gives the same: no title, no
 * commands, and the soft keys reach keyPressed as -6 and -7.
 */
public abstract class FullCanvas extends Canvas {
    public static final int KEY_UP_ARROW = -1;
    public static final int KEY_DOWN_ARROW = -2;
    public static final int KEY_LEFT_ARROW = -3;
    public static final int KEY_RIGHT_ARROW = -4;
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    /**
     * Nokia's FullCanvas throws IllegalStateException from addCommand; this stub keeps Canvas's,
     * which accepts commands.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
