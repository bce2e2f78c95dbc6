// Stand-in for the ad service's configuration: only the slot that the app names. No ad service is
// reached from this build.
package com.mivorio.dev623845.app705364;

public final class AdConfig {
    public enum Slot {
        CONTENT
    }
}
