/*
 * Base for tests that need the app server: it is started once before a class's tests and stopped
 * after them. The static server is shared by every test in the class, and a subclass can configure
 * it in its own @BeforeClass, which runs after this one.
 */
package com.lannevel.box;

import com.video.kd.stub.AppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * A test class against the app server's stand-in, which runs for the whole class on this machine.
 */
public abstract class ServedTest {
    protected static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
