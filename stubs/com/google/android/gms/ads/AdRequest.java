// Stand-in for the ad SDK: no ads are fetched and nothing leaves the machine.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad request; it only keeps the test devices it was built with.
 */
public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public final List<String> testDevices;

    AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {

        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
