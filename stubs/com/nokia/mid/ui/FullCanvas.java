/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: a Canvas
 * that runs in full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    /**
     * Unlike Nokia's FullCanvas, addCommand is not refused here.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
