// Stand-in for the Nokia UI API's FullCanvas, which no registry here serves:
// a canvas that takes the whole screen, so that the soft keys reach keyPressed (-6, -7).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, addCommand here does not throw IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
