/*
 * Starts every subclass test from the same state: FakeServer is cleared and set to answer the
 * config path with its CONFIG body, a game activity is created, and the SDK is inited with the
 * shared Recorder and waited on until it reports init. After each test the container's onDestroy
 * is called with that activity.
 */
package com.gartavia;

import android.app.Activity;

import com.gartavia.container.JuHeSdkContainer;
import com.gartavia.juhesdk.JuHeSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A started game with the SDK inited, against the fake server with a usable channel config.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected final Recorder game = new Recorder();
    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        // Reset runs before the config answer is set, so the answer is not lost by the reset.
        FakeServer.reset();
        FakeServer.answer("/yofun/config", FakeServer.CONFIG);
        activity = FakeServer.gameActivity();
        JuHeSdk.getInstance().doJuHeInit(activity, game);
        game.await("initSuccess");
    }

    @After
    public void destroyGame() {
        JuHeSdkContainer.getInstance().onDestroy(activity);
    }
}
