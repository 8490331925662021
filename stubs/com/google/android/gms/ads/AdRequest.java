// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served): no ad network is asked, so a
// request carries nothing the placeholders use.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
