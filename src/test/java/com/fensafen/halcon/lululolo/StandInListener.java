package com.fensafen.halcon.lululolo;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in game server (stubs/gameserver) when the test run starts, before Robolectric exists, so it
 * answers the calls the app makes while it starts. Surefire names it as a listener; does nothing when a stand-in
 * already answers on 127.0.0.1:443.
 */
public class StandInListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        gameserver.StandIn.start();
    }
}
