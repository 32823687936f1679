// Stand-in for the live-room chat server (WebSocket) that com.talmenix.websocket.WebSocketClient
// talks to: rooms joined with type 0, room messages (type 1: comment, reward, add-room) relayed to
// the room, the room's online count (type 41) sent on every join and leave, a heartbeat (type 13),
// and the mute / blacklist / mute-all messages (11, 12, 100, 101) relayed as clients send them.
// Runs in-process on 127.0.0.1 only on Java-WebSocket; the app reaches it through
// WebSocketUrlConfig.URL = getUrl().
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Protocol (JSON text frames, as WebSocketClient builds and parses them):
 * <ul>
 * <li>{"type":0,"userId":U,"roomId":R}: the connection joins room R as U; then every member of R
 * gets {"type":41,"roomId":R,"message":{"num":N}}. Leaving (close) sends the new count too.</li>
 * <li>{"type":1,"dataType":1|2|3,"roomId":R,"message":{...}}: comment, reward, add-room; the frame
 * goes unchanged to every member of room R, the sender included.</li>
 * <li>{"type":11|12,"roomId":R,"userId":U,...}: mute flag / blacklist; goes to the members of R
 * joined as U (to all of R when no userId is given).</li>
 * <li>{"type":100|101,"roomId":R}: mute all / unmute all; goes to every member of R.</li>
 * <li>{"type":13}: heartbeat; answered with {"type":13}. The server also sends {"type":13} to
 * every connection every 10 seconds, so the client's 20-second silence check stays quiet.</li>
 * </ul>
 * Other frames are printed and dropped.
 */
public class ChatServer {

    /** The path part of the app's default chat address; any path is accepted. */
    public static final String PATH = "/websocket/live/websck";

    private static final String HEARTBEAT = "{\"type\":13}";

    private final Server server;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;
    private ScheduledExecutorService heartbeat;

    /** Members of each room, by room id. */
    private final Map<Integer, Set<WebSocket>> rooms = new HashMap<Integer, Set<WebSocket>>();

    /** What a connection joined as; kept as the connection's attachment. */
    private static class Member {
        String userId;
        Integer roomId;
    }

    public ChatServer() {
        this(0);
    }

    public ChatServer(int port) {
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setReuseAddr(true);
    }

    public void start() throws InterruptedException {
        server.start();
        if (!started.await(10, TimeUnit.SECONDS) || startError != null) {
            throw new IllegalStateException("chat server did not start", startError);
        }
        heartbeat = Executors.newSingleThreadScheduledExecutor();
        heartbeat.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                for (WebSocket conn : server.getConnections()) {
                    if (conn.isOpen()) {
                        conn.send(HEARTBEAT);
                    }
                }
            }
        }, 10, 10, TimeUnit.SECONDS);
        System.out.println("[ChatServer] listening on " + getUrl());
    }

    public void stop() throws InterruptedException {
        if (heartbeat != null) {
            heartbeat.shutdownNow();
        }
        server.stop(1000);
    }

    public int getPort() {
        return server.getPort();
    }

    /** "ws://127.0.0.1:PORT/websocket/live/websck", the value for WebSocketUrlConfig.URL. */
    public String getUrl() {
        return "ws://127.0.0.1:" + getPort() + PATH;
    }

    /** Number of connections now joined to the room. */
    public synchronized int getOnlineCount(int roomId) {
        Set<WebSocket> members = rooms.get(roomId);
        return members == null ? 0 : members.size();
    }

    private void received(WebSocket conn, String text) {
        System.out.println("[ChatServer] <- " + text);
        Member member = conn.getAttachment();
        JSONObject json;
        Integer type;
        Integer roomId;
        try {
            json = JSON.parseObject(text);
            type = json.getInteger("type");
            roomId = json.containsKey("roomId") ? json.getInteger("roomId") : member.roomId;
        } catch (Exception e) {
            System.out.println("[ChatServer] not a protocol frame, dropped");
            return;
        }
        if (type == null) {
            return;
        }
        switch (type) {
            case 0:
                join(conn, member, json.getString("userId"), roomId);
                break;
            case 1:
            case 100:
            case 101:
                sendToRoom(roomId, null, text);
                break;
            case 11:
            case 12:
                sendToRoom(roomId, json.getString("userId"), text);
                break;
            case 13:
                conn.send(HEARTBEAT);
                break;
            default:
                break;
        }
    }

    private void join(WebSocket conn, Member member, String userId, Integer roomId) {
        Integer oldRoom;
        synchronized (this) {
            oldRoom = member.roomId;
            if (oldRoom != null && rooms.containsKey(oldRoom)) {
                rooms.get(oldRoom).remove(conn);
            }
            member.userId = userId;
            member.roomId = roomId;
            if (roomId != null) {
                Set<WebSocket> members = rooms.get(roomId);
                if (members == null) {
                    members = new LinkedHashSet<WebSocket>();
                    rooms.put(roomId, members);
                }
                members.add(conn);
            }
        }
        if (oldRoom != null && !oldRoom.equals(roomId)) {
            sendCount(oldRoom);
        }
        if (roomId != null) {
            sendCount(roomId);
        }
    }

    private void leave(WebSocket conn) {
        Member member = conn.getAttachment();
        if (member == null || member.roomId == null) {
            return;
        }
        synchronized (this) {
            Set<WebSocket> members = rooms.get(member.roomId);
            if (members != null) {
                members.remove(conn);
            }
        }
        sendCount(member.roomId);
    }

    private void sendCount(int roomId) {
        JSONObject count = new JSONObject(true);
        count.put("type", 41);
        count.put("roomId", roomId);
        JSONObject message = new JSONObject();
        message.put("num", getOnlineCount(roomId));
        count.put("message", message);
        sendToRoom(roomId, null, count.toJSONString());
    }

    /** Sends text to the open members of the room, or only to those joined as userId if given. */
    private void sendToRoom(Integer roomId, String userId, String text) {
        if (roomId == null) {
            return;
        }
        List<WebSocket> targets = new ArrayList<WebSocket>();
        synchronized (this) {
            Set<WebSocket> members = rooms.get(roomId);
            if (members != null) {
                for (WebSocket conn : members) {
                    Member m = conn.getAttachment();
                    if (userId == null || userId.equals(m.userId)) {
                        targets.add(conn);
                    }
                }
            }
        }
        for (WebSocket conn : targets) {
            if (conn.isOpen()) {
                conn.send(text);
            }
        }
        System.out.println("[ChatServer] -> room " + roomId + " (" + targets.size() + "): " + text);
    }

    private class Server extends WebSocketServer {

        Server(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            conn.setAttachment(new Member());
            System.out.println("[ChatServer] open " + handshake.getResourceDescriptor());
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            received(conn, message);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            System.out.println("[ChatServer] close " + code + " " + reason);
            leave(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                startError = ex;
                started.countDown();
            }
            ex.printStackTrace();
        }
    }
}
