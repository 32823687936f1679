/*
 * Runs the broker, the two MQTT clients and the three views in one fixed order. First it picks a
 * free local port and starts an in-memory Moquette broker on it. Next it connects a receiver and a
 * sender with the same broker, group and topics, and waits for two payloads before closing both
 * clients and the broker. Last it puts the views in the activity, advances the main looper so the
 * count-up and the tap can finish, and prints what the circle draws.
 */
package com.talmenix.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.talmenix.common_lesson.view.ScrollListView;
import com.talmenix.widget.CircleTextView;
import com.talmenix.widget.MediaPlayerView.MQTT.MqttRecClient;
import com.talmenix.widget.MediaPlayerView.MQTT.MqttSendClient;
import com.talmenix.widget.RiseNmuberTextView.RiseNumberTextView;
import com.welvoza.zyysks.R;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Uses the lesson library's parts as another app would, under Robolectric: sends two messages
 * through a Moquette broker on 127.0.0.1 from an MqttSendClient to an MqttRecClient that prints
 * them; shows a CircleTextView, a RiseNumberTextView counting to 250 and a ScrollListView on one
 * screen, taps a row and prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port; the socket closes at once so that the
        // broker can bind the same port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        // A fresh temporary directory keeps this broker from sharing a data path with any other
        // run.
        p.setProperty("data_path", Files.createTempDirectory("moquette").toString());
        Server server = new Server();
        server.startServer(new MemoryConfig(p));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Counts down once per received payload, so it opens after both messages arrive.
        CountDownLatch two = new CountDownLatch(2);
        MqttRecClient rec = new MqttRecClient(activity);
        MqttSendClient send = new MqttSendClient(activity);
        String broker = "tcp://127.0.0.1:" + port;
        rec.setBroker(broker);
        rec.setGroupID("GID_example");
        rec.setAcessKey("key");
        rec.setSecretKey("secret");
        rec.setFirTopic("lesson");
        rec.setSecTopic("room1");
        send.setBroker(broker);
        send.setGroupID("GID_example");
        send.setAcessKey("key");
        send.setSecretKey("secret");
        send.setFirTopic("lesson");
        send.setSecTopic("room1");
        rec.setMqttRecMsgLisitener(message -> {
            System.out.println("mqtt received: " + new String(message.getPayload()));
            two.countDown();
        });
        // The receiver is set up before the sender so its subscription can be in place when the
        // two messages are published.
        rec.init();
        send.init();
        send.sendMessage("Lesson 3 starts at 8");
        send.sendMessage("Handout 3 is up");
        // await returns false on a timeout, and the run goes on either way after at most 10
        // seconds.
        two.await(10, TimeUnit.SECONDS);
        rec.cancelSubscribe();
        send.close();
        // The broker stops only after both clients are done with it.
        server.stopServer();

        // The attributes are built through Robolectric, so the view reads its text, colours and px
        // sizes as if they came from XML.
        CircleTextView circle = new CircleTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "A+").addAttribute(R.attr.text_color, "#ff0000")
                .addAttribute(R.attr.text_size, "20px").addAttribute(R.attr.lineColor, "#00ff00")
                .addAttribute(R.attr.roundWidth, "4px").build());
        RiseNumberTextView rise = new RiseNumberTextView(activity);
        ScrollListView list = new ScrollListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("Lesson 1", "Lesson 2", "Lesson 3")));
        list.setOnItemClickListener((parent, row, position, id) ->
                System.out.println("list tapped row " + position + ": " + parent.getItemAtPosition(position)));
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        // 100 by 100 px matches the bitmap the circle is drawn into at the end.
        screen.addView(circle, new LayoutParams(100, 100));
        screen.addView(rise);
        screen.addView(list);
        activity.setContentView(screen);

        // The int overload makes the view show whole numbers, so the text counts 0, ..., 250.
        rise.withNumber(250);
        rise.setDuration(500);
        rise.setOnEndListener(() -> System.out.println("rise number end called at " + rise.getText()));
        rise.start();
        // Advancing the looper by 1 second passes the 500 ms animation, so the end listener prints
        // "rise number end called at 250". The same pass also lays out the list, which getChildAt
        // below needs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // 5 px below the top of the second row, so the tap lands on position 1, "Lesson 2".
        int y = list.getChildAt(1).getTop() + 5;
        // DOWN then UP at the same point and time makes a tap at x = 10.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
        }
        // Lets the click the list queued on the main thread run, so the listener prints "list
        // tapped row 1: Lesson 2".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // CircleTextView's text shows only in its drawing.
        circle.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            // Prints each string the view draws instead of painting it, so this prints "circle
            // shows: A+".
            @Override
            public void drawText(String text, float x, float yy, Paint paint) {
                System.out.println("circle shows: " + text);
            }
        });
    }
}
