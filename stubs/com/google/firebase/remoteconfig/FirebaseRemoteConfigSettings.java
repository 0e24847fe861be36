package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings (see FirebaseRemoteConfig): the app only builds
 * the default ones.
 */
public class FirebaseRemoteConfigSettings {

    public static class Builder {
        /**
         * Builds empty settings; the real builder also takes a fetch timeout and a minimum fetch
         * interval.
         */
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
