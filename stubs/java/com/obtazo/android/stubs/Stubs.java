package com.obtazo.android.stubs;

/**
 * Stand-ins for what a phone has and the host (Robolectric) lacks. The start runs and the tests
 * register them the way the phone's system would, before the app uses them; the app itself never
 * does.
 */
public final class Stubs {

    private Stubs() {
    }

    /** Registers the stand-in system content providers. */
    public static void registerProviders() {
        UpdateFeed.register(org.robolectric.RuntimeEnvironment.getApplication());
        SystemAccounts.register(org.robolectric.RuntimeEnvironment.getApplication());
    }
}
