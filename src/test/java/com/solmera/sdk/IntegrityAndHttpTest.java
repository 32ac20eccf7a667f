/*
 * Checks two SDK helpers: HttpUtils against a local echo server, and the signature and debuggable
 * checks, which must finish the activity and end the process. assertExits installs a
 * SecurityManager that turns System.exit into an exception, so a check's exit can be observed
 * without stopping the test JVM.
 */
package com.solmera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IntegrityAndHttpTest {

    @Test
    public void httpHelperSendsGetWithTheQueryAndPostWithTheBody() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // The response echoes the method, the query and the body, separated by spaces.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        try {
            // GET puts a=1 in the query and sends an empty body, giving "GET a=1 "; POST leaves
            // the query null and sends b=2 in the body.
            assertEquals("GET a=1 ", HttpUtils.get(url, Collections.singletonMap("a", "1")));
            assertEquals("POST null b=2", HttpUtils.send(url, "POST", Collections.singletonMap("b", "2"), null));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void integrityChecksEndTheGameOnAForeignSignatureOrADebuggableBuild() {
        Activity signed = Robolectric.buildActivity(Activity.class).setup().get();
        // Replaces the package's signatures with a single given one before running the check.
        shadowOf(signed.getPackageManager()).getInternalMutablePackageInfo(signed.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        assertExits(() -> SignCheckUtils.CheckSign(signed));
        assertTrue(signed.isFinishing());

        Activity debuggable = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets FLAG_DEBUGGABLE on the activity's application info before the check.
        debuggable.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertExits(() -> DebuggerCheckUtils.CheckDebugger(debuggable));
        assertTrue(debuggable.isFinishing());
    }

    @SuppressWarnings("removal")
    private static void assertExits(Runnable check) {
        SecurityManager previous = System.getSecurityManager();
        // Allows every other permission, so the test and the later restore are not blocked, and
        // turns an exit into a SecurityException naming the status. Setting a security manager at
        // run time needs a JVM that permits it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            check.run();
            fail("the process was not ended");
        } catch (SecurityException expected) {
            // The check must exit with status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored even when the check fails, so later tests run without this manager.
            System.setSecurityManager(previous);
        }
    }
}
