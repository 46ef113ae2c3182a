package org.sopcast.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import provider.ProviderServer;

/** Starts the provider's stand-in on the port that config.json names, and SopCast as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ProviderServer server;
    protected ActivityController<SopCast> controller;

    @Before
    public void startServer() throws Exception {
        server = new ProviderServer(18622, new File("stubs/files"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SopCast start() {
        controller = Robolectric.buildActivity(SopCast.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Runs the main looper until condition holds, while background threads do their work. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
