/*
 * Tests the Ybit client end to end. Two tests use the shared shop server: SendLocation must post
 * one JSON body with the user, admin and position fields, and Update must report the
 * highest-numbered package the server holds. The third test runs its own HTTPS server, whose
 * status and body are set before each call. It checks how 401, 500 and an unreadable 200 are
 * classified.
 */
package com.dravovia.liangjiaju.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dravovia.liangjiaju.ShopStandIn;
import com.dravovia.liangjiaju.common.error.YbitCredentialsException;
import com.dravovia.liangjiaju.common.error.YbitError;
import com.dravovia.liangjiaju.common.error.YbitException;
import com.dravovia.liangjiaju.common.types.UpdateResult;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YbitTest {
    private static final ShopStandIn shop = ShopStandIn.start();

    private static Ybit ybit(String apiDomain) {
        return new Ybit(Ybit.createHttpApi(apiDomain, "liangjiaju", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void sendLocationPostsItsFields() throws Exception {
        ybit(shop.apiDomain).SendLocation("7", "3", new Ybit.Location("31.23", "121.47", "15", null, null));

        // The test expects the server to have logged the posted body as one line of upgeo.log in
        // its folder, and only this test sends one.
        List<String> received = Files.readAllLines(new File(shop.folder, "upgeo.log").toPath());
        assertEquals(1, received.size());
        JSONObject sent = new JSONObject(received.get(0));
        assertEquals("7", sent.getString("user_id"));
        assertEquals("3", sent.getString("admin_id"));
        assertEquals("31.23", sent.getString("lat"));
        assertEquals("121.47", sent.getString("lon"));
        assertEquals("15", sent.getString("acc"));
    }

    @Test
    public void updateReturnsTheHighestVersion() throws Exception {
        // Version 12 must beat 9. Comparing numbers gives that, but comparing text would not,
        // since "9" sorts after "12".
        shop.serve("liangjiaju-9.apk", new byte[] {1});
        shop.serve("liangjiaju-12.apk", new byte[] {2});

        UpdateResult result = ybit(shop.apiDomain).Update();

        assertEquals(12, result.getVersionCode());
        // The offered URL is the server's HTTPS URL of that file.
        assertEquals(shop.url("liangjiaju-12.apk"), result.getUrl());
    }

    @Test
    public void answersOtherThanTheExpectedOneAreErrors() throws Exception {
        // Index 0 holds the status and index 1 the body. An array lets the handler's lambda read
        // values the test changes between calls.
        final String[] answer = new String[2];
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // SSLContext.getDefault uses the keystore that ShopStandIn set in the system properties
        // when this class loaded, so the client trusts this server too.
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Ybit ybit = ybit("127.0.0.1:" + server.getAddress().getPort() + "/mapi");

            answer[0] = "401";
            answer[1] = "who are you";
            // A 401 maps to the credentials exception.
            assertThrows(YbitCredentialsException.class, ybit::Update);

            answer[0] = "500";
            // A 500, still with the previous body, must be a plain YbitException whose message
            // names the status.
            YbitException e = assertThrows(YbitException.class, ybit::Update);
            assertFalse(e instanceof YbitCredentialsException || e instanceof YbitError);
            assertTrue(e.getMessage(), e.getMessage().contains("500"));

            answer[0] = "200";
            // A 200 answer that is not JSON fails to parse and must surface as YbitError.
            answer[1] = "<html>busy</html>";
            assertThrows(YbitError.class, ybit::Update);
        } finally {
            // stop(0) closes the server at once, even when an assertion failed.
            server.stop(0);
        }
    }
}
