// Stand-in for the phone's own Nokia UI API (com.nokia.mid.ui), which no registry serves. The
// lights and the vibrator are the phone's hardware: here the calls do nothing.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
    }

    public static void startVibra(int freq, long duration) {
    }
}
