package com.brarara.wcs;

import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.annotation.ConscryptMode;

import com.brarara.service.config.SysConfig;
import com.brarara.service.service.WcsNetworkService;

import server.StubServer;

/**
 * Base of the tests that run the app against the backend stand-in (stubs/server) on 127.0.0.1.
 * Both ends use the JDK's TLS, with the stand-in's certificate as trust store (pom.xml).
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class StubServerTest {

    public static final int PORT = 18443;

    @BeforeClass
    public static void startServer() {
        StubServer.start(PORT);
    }

    /** Switching the app's language sets the JVM's default locale, which Robolectric leaves to the next test. */
    @Before
    public void phoneInEnglish() {
        Locale.setDefault(Locale.US);
    }

    /** The app's edition for a test's steps, put back when they end. */
    protected interface Edition extends AutoCloseable {
        @Override
        void close();
    }

    /** Switches the app to the given edition: {@code try (Edition edition = inEdition("zh")) { ... }}. */
    protected static Edition inEdition(String edition) {
        SysConfig config = WcsNetworkService.getInstance().getSysConfig();
        String before = config.edition;
        config.edition = edition;
        return () -> config.edition = before;
    }
}
