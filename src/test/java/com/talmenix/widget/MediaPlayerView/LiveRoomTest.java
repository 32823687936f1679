/*
 * Drives the live-room activity end to end against a local chat server. Each test points the
 * websocket client's shared static URL at a fresh server, and some tests open the room through the
 * page's plugin call. Other members are plain OkHttp sockets that send raw protocol frames and
 * collect what they receive. Because network replies arrive on other threads, every check that
 * depends on them polls the main looper through until(). The last three tests use the websocket
 * client directly and check how it connects, reconnects and closes.
 */
package com.talmenix.widget.MediaPlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.talmenix.websocket.WebSocketClient;
import com.talmenix.websocket.WebSocketUrlConfig;
import com.welvoza.zyysks.PGPlugintest;
import com.welvoza.zyysks.R;
import com.welvoza.zyysks.TestHost;
import com.welvoza.zyysks.videoActivity.LiveActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ChatServer;

/** The live room opened by the page's call, its chat over the chat server, its tool bar. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    /**
     * A new server is started before each test and stopped after it, so no room state carries
     * over.
     */
    private ChatServer chat;
    /**
     * Stays null in tests that never open the room; stopAll depends on that.
     */
    private ActivityController<LiveActivity> room;
    /**
     * Sockets of the extra members, in the order they were opened. say() uses the last one, and
     * one test closes the first.
     */
    private final List<WebSocket> sockets = new ArrayList<>();

    @Before
    public void startChat() throws Exception {
        chat = new ChatServer();
        chat.start();
        // The URL is a static, so it has to be set before the room activity creates its client, or
        // the client would connect elsewhere.
        WebSocketUrlConfig.URL = chat.getUrl();
    }

    @After
    public void stopAll() throws Exception {
        // Skips teardown when a test already finished the activity, such as after a kick or the
        // back button, or never opened one.
        if (room != null && !room.get().isDestroyed()) room.pause().stop().destroy();
        // Code 1000 is a normal websocket closure.
        for (WebSocket s : sockets) s.close(1000, null);
        chat.stop();
    }

    /** The page opens the room of live 5 for member u7 "Lin"; returns once Lin's arrival is shown. */
    private LiveActivity open() throws Exception {
        TestHost host = new TestHost();
        // The arguments are a callback id followed by an object naming the member, stream, chat
        // room and live id.
        host.call(new PGPlugintest(), "PluginPlayLiveFunction", "[\"p\",{\"uId\":\"u7\",\"uName\":\"Lin\","
                + "\"rtmp\":\"rtmp://127.0.0.1/live/5\",\"ChatId\":\"5\",\"liveId\":\"5\",\"accessToken\":\"t\"}]");
        // The page only records the intent it started, so the activity is built from that intent
        // here.
        room = Robolectric.buildActivity(LiveActivity.class, shadowOf(host.page).getNextStartedActivity()).setup();
        // The join line is the sign that the room's socket is connected and registered.
        until(() -> chatLines().contains("Lin 加入房间"));
        return room.get();
    }

    /** Another member of room 5, speaking the chat protocol on a socket of its own. */
    private List<String> member(String userId) {
        // The list is copy-on-write because OkHttp adds frames on its own thread while the test
        // thread reads them.
        final List<String> got = new CopyOnWriteArrayList<>();
        WebSocket s = new OkHttpClient().newWebSocket(new Request.Builder().url(chat.getUrl()).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        got.add(text);
                    }
                });
        // A type 0 frame with a userId and roomId joins the member to room 5.
        s.send("{\"type\":0,\"userId\":\"" + userId + "\",\"roomId\":5}");
        sockets.add(s);
        return got;
    }

    private void say(String frame) {
        // Always sends from the socket opened most recently.
        sockets.get(sockets.size() - 1).send(frame);
    }

    private static boolean has(List<String> frames, String part) {
        for (String f : frames) if (f.contains(part)) return true;
        return false;
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times, pumping 20 ms each time, about 5 s in all, and then fails if
        // the condition is still false.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) TestHost.pump(20);
        assertTrue(done.getAsBoolean());
    }

    private List<String> chatLines() {
        List<String> lines = new ArrayList<>();
        // Only the list's current child views are read, so a line that scrolled out of its views
        // would be missed.
        ViewGroup list = room.get().findViewById(R.id.recyclerviewid);
        for (int i = 0; i < list.getChildCount(); i++) {
            lines.add(((TextView) list.getChildAt(i).findViewById(R.id.talkview_item_name)).getText().toString());
        }
        return lines;
    }

    private TextView view(int id) {
        return room.get().findViewById(id);
    }

    private void click(int id) throws InterruptedException {
        room.get().findViewById(id).performClick();
        // The 40 ms pump lets work posted by the click run before the next check.
        TestHost.pump(40);
    }

    @Test
    public void roomPlaysJoinsSendsCommentAndLeaves() throws Exception {
        Activity activity = open();
        AliyunVodPlayerView player = activity.findViewById(R.id.aliyunVodPlayerView);
        // The player view is expected to play the rtmp address given to the page call.
        assertEquals("rtmp://127.0.0.1/live/5", player.getLocalSource().getSource());
        assertTrue(player.isPlaying());
        // Lin is the only member, so both the server and the on-screen counter read 1.
        assertEquals(1, chat.getOnlineCount(5));
        assertEquals("1", view(R.id.numtv).getText().toString());

        click(R.id.tlbtn);
        EditText edit = (EditText) view(R.id.ed_talk_id);
        edit.setText("hi ");
        // The caret is put after "hi " so the picked emoji is inserted at the end.
        edit.setSelection(3);
        click(R.id.icon_btn_id);
        GridView emoji = activity.findViewById(R.id.emojicons_view);
        assertTrue(emoji.isShown());
        // Picking grid position 16 should add one emoji character to the text, which then appears
        // in Lin's own echoed line.
        emoji.performItemClick(null, 16, 16);
        click(R.id.send_btn_id);
        until(() -> chatLines().contains("Lin: hi \uD83D\uDC4D"));
        // After a send the input is cleared and the tool bar comes back.
        assertEquals("", edit.getText().toString());
        assertTrue(activity.findViewById(R.id.toolviewid).isShown());

        click(R.id.tlbtn);
        // With the input open, back only closes the input and the activity keeps running; the back
        // button then finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(edit.isShown());
        click(R.id.btn_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherMembersCommentRewardArriveAndGetTheAnswers() throws Exception {
        open();
        List<String> bo = member("u9");
        // Bo's join should raise the on-screen count to 2.
        until(() -> "2".equals(view(R.id.numtv).getText().toString()));
        // dataType 3 is sent as a join, dataType 1 as a comment and dataType 2 as a reward. The
        // test expects the comment's img tag to be shown as an emoji character.
        say("{\"type\":1,\"dataType\":3,\"roomId\":5,\"message\":{\"name\":\"Bo\"}}");
        say("{\"type\":1,\"dataType\":1,\"roomId\":5,\"message\":{\"name\":\"Bo\",\"text\":\"ok<img src=\\\"https://"
                + "static.example/arclist4/3.png\\\" style=\\\"height:20px;width:20px;\\\" />\"}}");
        say("{\"type\":1,\"dataType\":2,\"roomId\":5,\"message\":{\"name\":\"Bo\",\"text\":\"8\"}}");
        until(() -> chatLines().contains("Bo 打赏了8 元 "));
        // Lines are expected in arrival order, starting with Lin's own join.
        assertEquals(Arrays.asList("Lin 加入房间", "Bo 加入房间", "Bo: ok\uD83D\uDE0A", "Bo 打赏了8 元 "), chatLines());

        click(R.id.zdbtn);
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // Clicks four of the dialog's options before confirming; the frame expected on Bo's socket
        // is the flower option's character followed by C.
        for (int id : new int[] {R.id.dialog_a_id, R.id.dialog_flower_id, R.id.dialog_c_id, R.id.dialog_a_id}) {
            dialog.findViewById(id).performClick();
        }
        dialog.findViewById(R.id.dialog_sure_id).performClick();
        until(() -> has(bo, "\"text\":\"\uD83C\uDF39C\""));
        until(() -> chatLines().contains("Lin: \uD83C\uDF39C"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Index 0 is Bo's socket, the only member here, and closing it should bring the count back
        // to 1.
        sockets.get(0).close(1000, null);
        until(() -> "1".equals(view(R.id.numtv).getText().toString()));
    }

    @Test
    public void toolBarHidesChatAndFollowsMutesAndKick() throws Exception {
        open();
        View chatView = room.get().findViewById(R.id.talkviewid);
        // The hide button toggles the chat view and changes its own label to the shown text.
        click(R.id.hidebtn);
        assertFalse(chatView.isShown());
        assertEquals("显示", view(R.id.hidebtn).getText().toString());
        click(R.id.hidebtn);
        assertTrue(chatView.isShown());
        click(R.id.dmbtn);
        assertFalse(chatView.isShown());
        // While the second tool button has the chat hidden, two toggles of the hide button still
        // leave it hidden, so that button's hidden state wins.
        click(R.id.hidebtn);
        click(R.id.hidebtn);
        assertFalse(chatView.isShown());
        click(R.id.dmbtn);
        assertTrue(chatView.isShown());

        List<String> admin = member("admin");
        until(() -> "2".equals(view(R.id.numtv).getText().toString()));
        click(R.id.tlbtn);
        ((EditText) view(R.id.ed_talk_id)).setText("  ");
        click(R.id.send_btn_id);
        assertEquals("评论内容为空,取消发送", ShadowToast.getTextOfLatestToast());

        Button talk = (Button) view(R.id.tlbtn);
        // A type 11 frame for u7 with flag false disables both the talk and reward buttons and
        // relabels the talk button; flag true reverses this with a toast.
        say("{\"type\":11,\"roomId\":5,\"userId\":\"u7\",\"message\":{\"flag\":false}}");
        until(() -> !talk.isEnabled());
        assertEquals(" 禁言中 ", talk.getText().toString());
        assertFalse(view(R.id.zdbtn).isEnabled());
        say("{\"type\":11,\"roomId\":5,\"userId\":\"u7\",\"message\":{\"flag\":true}}");
        until(() -> talk.isEnabled());
        assertEquals(" 讨论 ", talk.getText().toString());
        assertEquals("你被管理员解除了禁言", ShadowToast.getTextOfLatestToast());
        // Type 100 mutes the whole room and type 101 lifts it.
        say("{\"type\":100,\"roomId\":5}");
        until(() -> !talk.isEnabled());
        assertEquals("当前直播间开启了全员禁言", ShadowToast.getTextOfLatestToast());
        assertFalse(has(admin, "\"dataType\":1"));
        say("{\"type\":101,\"roomId\":5}");
        until(() -> talk.isEnabled());
        assertTrue(view(R.id.zdbtn).isEnabled());

        // A type 12 frame naming u7 finishes the activity with a toast.
        say("{\"type\":12,\"roomId\":5,\"userId\":\"u7\"}");
        until(() -> room.get().isFinishing());
        assertEquals("你被管理员踢出了房间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reconnectingClosesTheOldConnection() throws Exception {
        // Bo joins first, so Lin's join frames can be counted on Bo's socket.
        List<String> bo = member("u9");
        until(() -> chat.getOnlineCount(5) == 1);
        WebSocketClient lin = new WebSocketClient(chat.getUrl(), "u7", "Lin", 5);
        lin.openConnection();
        until(() -> bo.stream().filter(f -> f.contains("\"dataType\":3")).count() == 1);
        lin.reConnection();
        // A second join frame with the count staying at 2, not 3, shows the reconnect replaced the
        // first connection.
        until(() -> bo.stream().filter(f -> f.contains("\"dataType\":3")).count() == 2);
        until(() -> chat.getOnlineCount(5) == 2);
        lin.sendMsg("hi");
        until(() -> has(bo, "\"text\":\"hi\""));
        // Shuts the client down so it does not outlive the test.
        lin.onDestory();
    }

    @Test
    public void closedClientStaysClosed() throws Exception {
        WebSocketClient lin = new WebSocketClient(chat.getUrl(), "u7", "Lin", 5);
        // Closing before any connection does not stop a later openConnection from connecting.
        lin.close();
        lin.openConnection();
        until(() -> chat.getOnlineCount(5) == 1);
        lin.close();
        until(() -> chat.getOnlineCount(5) == 0);
        Thread.sleep(32000); // the silence check first runs 30 s after opening
        assertEquals(0, chat.getOnlineCount(5));
    }

    @Test
    public void destroyedClientDoesNotReconnectAfterAFailure() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once gives a local port that most likely has no
        // listener, so the connection fails.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        final AtomicInteger opens = new AtomicInteger();
        WebSocketClient lin = new WebSocketClient("ws://127.0.0.1:" + port + "/", "u7", "Lin", 5) {
            @Override
            public synchronized void openConnection() {
                opens.incrementAndGet();
                super.openConnection();
            }
        };
        lin.openConnection();
        lin.onDestory();
        Thread.sleep(3000);
        // A count of 1 after 3 s shows that no reconnect followed once the client was destroyed.
        assertEquals(1, opens.get());
    }
}
