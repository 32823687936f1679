/*
 * Runs the MQTT send and receive clients against an in-process Moquette broker on a free local
 * port. The receiver subscribes with a listener feeding a queue, and the sender publishes on the
 * same topic pair; the test then checks delivery, the login each client presents and that calling
 * init again does not add connections or duplicate messages. The broker's authenticator accepts
 * every login and records the client id, user name and password so they can be checked afterwards.
 */
package com.talmenix.widget.MediaPlayerView.MQTT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MqttClientsTest {

    @Test
    public void sentMessageReachesSubscribedReceiverThroughBroker() throws Exception {
        int port;
        // Binding port 0 picks a free port; the socket is closed at once so the broker can bind
        // it.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        File data = Files.createTempDirectory("moquette").toFile();
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("allow_anonymous", "true");
        // Without persistence, no session or message survives between runs; data_path points at a
        // temporary directory.
        p.setProperty("persistence_enabled", "false");
        p.setProperty("data_path", data.getAbsolutePath());
        p.setProperty("telemetry_enabled", "false");
        final List<String> logins = new CopyOnWriteArrayList<>();
        Server broker = new Server();
        broker.startServer(new MemoryConfig(p), Collections.emptyList(), null,
                (clientId, user, password) -> logins.add(clientId + " " + user + " " + new String(password, StandardCharsets.UTF_8)),
                null);
        try {
            Context context = RuntimeEnvironment.getApplication();
            String url = "tcp://127.0.0.1:" + port;
            MqttRecClient rec = new MqttRecClient(context);
            rec.setBroker(url);
            rec.setGroupID("GID_live");
            rec.setAcessKey("ak");
            rec.setSecretKey("sk");
            rec.setFirTopic("room");
            rec.setSecTopic("42");
            final BlockingQueue<MqttMessage> got = new LinkedBlockingQueue<>();
            // The listener only queues messages, so the test thread can wait on them with a
            // timeout.
            rec.setMqttRecMsgLisitener(got::add);
            rec.init();
            MqttSendClient send = new MqttSendClient(context);
            send.setBroker(url);
            send.setGroupID("GID_live");
            send.setAcessKey("ak");
            send.setSecretKey("sk");
            send.setFirTopic("room");
            send.setSecTopic("42");
            send.init();
            send.sendMessage("hello room");
            // poll returns null after 10 s, and the next line would then fail with a
            // NullPointerException rather than an assertion.
            MqttMessage message = got.poll(10, TimeUnit.SECONDS);
            assertEquals("hello room", new String(message.getPayload(), StandardCharsets.UTF_8));

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec("sk".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // The expected password is the Base64 HMAC-SHA1 of the group id under the secret key.
            String sign = Base64.getEncoder().encodeToString(mac.doFinal("GID_live".getBytes(StandardCharsets.UTF_8)));
            assertEquals(2, logins.size());
            for (String login : logins) {
                // Each client id has to start with the group id followed by "@@@", and the user
                // name has to be the access key.
                assertTrue(login, login.startsWith("GID_live@@@") && login.endsWith(" ak " + sign));
            }

            rec.init();
            send.init();
            send.sendMessage("again");
            assertEquals("again", new String(got.poll(10, TimeUnit.SECONDS).getPayload(), StandardCharsets.UTF_8));
            // Still two connections after both init calls run again, so a second init replaces a
            // client's connection instead of adding one.
            assertEquals(2, connected(broker, 2));
            // No second copy of "again" arrives within 500 ms.
            assertNull(got.poll(500, TimeUnit.MILLISECONDS));
            rec.cancelSubscribe();
            send.close();
            // Both clients have disconnected after cancelSubscribe and close.
            assertEquals(0, connected(broker, 0));
        } finally {
            broker.stopServer();
            data.delete();
        }
    }

    /** The number of clients connected to the broker, once it is n or after 5 s. */
    private static int connected(Server broker, int n) throws InterruptedException {
        // Checks up to 100 times at 50 ms intervals and returns the last count either way.
        for (int i = 0; i < 100 && broker.listConnectedClients().size() != n; i++) Thread.sleep(50);
        return broker.listConnectedClients().size();
    }
}
