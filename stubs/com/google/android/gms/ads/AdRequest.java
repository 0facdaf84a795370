package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad SDK, which is not served here: a request for an ad. The stand-in serves
 * only blank test ads, so a test device changes nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * The device id is ignored here, unlike the SDK, which serves test ads to the listed
         * device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
