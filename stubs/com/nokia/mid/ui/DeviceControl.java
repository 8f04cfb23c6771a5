// Stand-in for the Nokia UI API's DeviceControl, which no registry here serves:
// these machines have no vibra motor, so each call is printed instead.
package com.nokia.mid.ui;

public class DeviceControl {

    /**
     * Accepts any values; Nokia's throws IllegalArgumentException when out of range.
     */
    public static void startVibra(int frequency, long duration) {
        System.out.println("DeviceControl.startVibra(" + frequency + ", " + duration + ")");
    }
}
