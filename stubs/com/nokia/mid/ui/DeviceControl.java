/*
 * Stand-in for the Nokia UI API's DeviceControl, which MicroEmulator cannot provide. The phone's
 * backlight and vibrator are not emulated, so both calls do nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
  private DeviceControl() {
  }

  /** Sets the backlight; there is none to set. */
  public static void setLights(int num, int level) {
  }

  /** Starts the vibrator; there is none to start. */
  public static void startVibra(int freq, long duration) {
  }
}
