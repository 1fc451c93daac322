package middleware;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in middleware and weather servers for a test class (use as a @ClassRule), from
 * their data file, and lets the JVM trust the stand-in CA, as devices trust the real server's CA.
 * What a class changes (bound devices, sessions, read announcements) lasts until its end.
 */
public class MiddlewareRule extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        System.setProperty("javax.net.ssl.trustStore", System.getProperty("middleware.dir", "stubs/middleware") + "/server.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", MiddlewareServer.KEYSTORE_PASSWORD);
        MiddlewareServer.start();
    }

    @Override
    protected void after() {
        MiddlewareServer.stop();
    }
}
