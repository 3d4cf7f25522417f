package com.nokia.mid.ui;

/**
 * Stand-in for the phone's device control, which no registry serves. The emulator has no lights
 * to set, so a valid request does nothing.
 */
public class DeviceControl {

	public static void setLights(int num, int level) {
		// The phone has one light, 0, and levels 0..100.
		if (num != 0 || level < 0 || level > 100)
			throw new IllegalArgumentException();
	}
}
