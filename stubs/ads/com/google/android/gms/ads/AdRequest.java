package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdRequest, which no registry serves: a request that carries nothing.
 * Built with the app so that its ad panels run; it fetches no ad.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
