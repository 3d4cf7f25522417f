package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's own full-screen canvas, which no registry serves: a MIDP 2.0 Canvas
 * that turns full-screen mode on.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
