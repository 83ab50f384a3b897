/*
 * Stand-in for the Nokia UI API's FullCanvas, which MicroEmulator cannot provide: a plain MIDP
 * Canvas that asks for the whole screen, with no title or soft-key area.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas also defines soft-key constants, but this stub has none.
 */
public abstract class FullCanvas extends Canvas {
  protected FullCanvas() {
    setFullScreenMode(true);
  }
}
