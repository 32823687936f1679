/*
 * Keeps a live-room WebSocket connection through OkHttp. openConnection opens the socket with this
 * object as its listener and starts a timer that reconnects when no text frame has arrived for
 * over 20 s. onOpen sends a login frame and then a room-join frame; onMessage parses JSON and
 * dispatches by type and dataType to the one YTKWebSocketListener; sendMsg wraps text as a comment
 * frame. The webSocket field is compared in onClosed and onFailure so callbacks from replaced
 * sockets are ignored, and onDestory stops the failure path from reconnecting.
 */
package com.talmenix.websocket;

import com.alibaba.fastjson.JSONObject;
import com.talmenix.util.MyJSONObject;
import com.talmenix.websocket.constant.WebSocketMsgConstan;
import com.talmenix.websocket.model.WebSocketAddRoom;
import com.talmenix.websocket.model.WebSocketComment;
import com.talmenix.websocket.model.WebSocketReward;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketClient extends WebSocketListener {

    private WebSocket webSocket;
    private YTKWebSocketListener ytkWebSocketListener;
    Logger logger =Logger.getLogger(WebSocketClient.class.getSimpleName());
    private String url;

    private String userId;
    private int roomId;
    /**
     * Written only when a text frame arrives, and read by the timer thread. It is not reset on
     * reconnect, so with the server silent each new timer reconnects again at its first check.
     */
    private long lastMsgTime=0;
    /**
     * Set only by onDestory and read only in onFailure.
     */
    private boolean isDestory=false;
    private String name;
    /**
     * Replaced on every openConnection, so at most one watchdog from this client is left running.
     */
    Timer checkTimer = null;

    public WebSocketClient(String url, String userId, String name,int roomId) {
        this.userId = userId;
        this.roomId=roomId;
        this.name=name;
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
    /**
     * 开启webSocket连接
     */
    public synchronized void openConnection() {
        // A new OkHttpClient is made on each call. newWebSocket returns at once and connects in
        // the background, reporting to this object's callbacks.
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = new OkHttpClient();
        webSocket = client.newWebSocket(request, this);

        // Cancelling the previous timer keeps repeated reconnects from stacking several watchdogs.
        if (checkTimer != null) {
            try {
                checkTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        checkTimer = new Timer();
        // First check after 30 s, then every 10 s. Example: the last message at 5 s gives a gap of
        // 25 s at the 30 s check, which is over 20 s, so it reconnects. That reconnect replaces
        // this timer, so the next check is 30 s later.
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //检测webSocket是否存活 10秒检测一次，超过20秒未收到消息则重连
                if ((System.currentTimeMillis() - lastMsgTime) > 20000) {
                    reConnection();
                }
            }
        }, 30000, 10000);

    }

    /**
     * 添加监听接口
     * @param ytkWebSocketListener
     */
    public void addYTKListener(YTKWebSocketListener ytkWebSocketListener){
        // Holds a single listener; a new call replaces the old one, and while none is set, events
        // are dropped.
        this.ytkWebSocketListener=ytkWebSocketListener;
    }



    /**
     * The old socket is closed with normal code 1000 and the field cleared before opening. Its
     * late onClosed or onFailure then sees a different field and neither clears the new socket nor
     * reconnects.
     */
    public synchronized void reConnection(){
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
        webSocket=null;
        openConnection();

    }

    /**
     * 关闭连接
     */
    public void close() {
        // The timer is stopped first so it cannot reopen the connection after close; a later
        // openConnection starts everything again.
        if (checkTimer != null) {
            checkTimer.cancel();
        }
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
        webSocket = null;

    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public void sendMsg(String msg) {
        // With no open socket the text is not queued; the listener is told through onError and the
        // message is lost.
        if (null == webSocket) {
            if(ytkWebSocketListener!=null){
                ytkWebSocketListener.onError("连接未打开");
            }
        } else {
            // Comment frame: dataType 1 and type 1, with text, name and openId (the userId) inside
            // message. This is the same shape onMessage reads for an incoming comment.
            MyJSONObject jsonObject = new MyJSONObject()
                    .putValue("dataType", 1)
                    .putValue("roomId",roomId)
                    .putValue("type", 1)
                    .putValue("message", new MyJSONObject().putValue("text", msg)
                            .putValue("name",name)
                            .putValue("openId",userId));
            logger.info(jsonObject.toJSONString());
            webSocket.send(jsonObject.toJSONString());
        }
    }

    /**
     * websocket打开
     * @param webSocket
     * @param response
     */
    @Override
    public void onOpen(WebSocket webSocket,Response response) {
        logger.info("连接成功");
        // Login frame of type 0 carrying userId and roomId. The join frame follows after a
        // one-second sleep that blocks this callback thread for that time.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", 0);
        jsonObject.put("userId", userId);
        jsonObject.put("roomId", roomId);
        webSocket.send(jsonObject.toString());
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        MyJSONObject addRoom = new MyJSONObject()
                .putValue("dataType", 3)
                .putValue("roomId",roomId)
                .putValue("type", 1)
                .putValue("message", new MyJSONObject().putValue("name",name));

        webSocket.send(addRoom.toString());


    }

    /**
     * 收到消息
     * @param webSocket
     * @param text
     */
    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // Stamped before parsing, so even unparseable text counts as a sign of life for the timer.
        lastMsgTime = System.currentTimeMillis();
        try{
            logger.info("收到：" + text);
            JSONObject jsonObject =null;
            try{
                jsonObject =JSONObject.parseObject(text);
            }catch (Exception e){
                e.printStackTrace();
                logger.warning("json 解析异常"+text);
                return;
            }
            // getInteger returns a nullable Integer, so a frame without "type" throws on unboxing
            // and ends up in the outer catch.
            int type=jsonObject.getInteger("type");
            switch (type){
                case 1:
                    int dataType=jsonObject.getInteger("dataType");
                    JSONObject message=jsonObject.getJSONObject("message");
                    // Within type 1, dataType 1 is a comment, 2 a reward and 3 a room join; any
                    // other dataType is ignored.
                    switch (dataType){
                        case 1:
                            //评论
                            if(ytkWebSocketListener!=null){
                                WebSocketComment webSocketComment=new WebSocketComment();
                                webSocketComment.setUserName(message.getString("name"));
                                webSocketComment.setContent(message.getString("text"));
                                webSocketComment.setImg(message.getString("img"));
                                ytkWebSocketListener.comment(webSocketComment);
                            }
                            break;
                        case 2:
                            //打赏
                            if(ytkWebSocketListener!=null){
                                WebSocketReward webSocketReward=new WebSocketReward();
                                webSocketReward.setUserName(message.getString("name"));
                                webSocketReward.setImg(message.getString("img"));
                                webSocketReward.setContent(message.getString("text"));
                                ytkWebSocketListener.reward(webSocketReward);
                            }
                            break;
                        case 3:
                            //进入房间
                            if(ytkWebSocketListener!=null){
                                WebSocketAddRoom webSocketAddRoom=new WebSocketAddRoom();
                                webSocketAddRoom.setUserName(message.getString("name"));
                                webSocketAddRoom.setImg(message.getString("img"));
                                ytkWebSocketListener.addRoom(webSocketAddRoom);
                            }
                            break;
                    }
                    break;
                case WebSocketMsgConstan.BLACKLIST_TALK_STATUE_11:
                    //这个人有没被禁言
                    boolean flag=jsonObject.getJSONObject("message").getBoolean("flag");
                    if(flag) {
                        if (ytkWebSocketListener != null) {
                            ytkWebSocketListener.cancelNotTalk();
                        }
                    }else{
                        if(ytkWebSocketListener!=null){
                            ytkWebSocketListener.notTalk();
                        }
                    }
                    break;
                case WebSocketMsgConstan.LIVE_NUM_STATUE_41:
                    //在线人数变化
                    if(ytkWebSocketListener!=null){
                        ytkWebSocketListener.numChange(jsonObject.getJSONObject("message").getInteger("num"));
                    }
                    break;
                case WebSocketMsgConstan.BLACKLIST_USER_STATUE_12:
                    //被拉入黑名单
                    if(ytkWebSocketListener!=null){
                        ytkWebSocketListener.pulledBlackList();
                    }
                    break;
                case WebSocketMsgConstan.ANYONENOTTALK_100:
                    //全体禁言
                    if(ytkWebSocketListener!=null){
                        ytkWebSocketListener.anyOneNotTalk();
                    }
                    break;
                case WebSocketMsgConstan.CANCELANYONENOTTALK_101:
                    //解除全体禁言
                    if(ytkWebSocketListener!=null){
                        ytkWebSocketListener.cancelAnyOneNotTalk();
                    }
                    break;
                default:
                    break;
            }

        }catch (Exception e){
            // Any failure while dispatching, including one thrown by the listener, is printed and
            // dropped, and the connection stays open.
            e.printStackTrace();
        }
    }

    /**
     * Binary frames are only logged. They neither reach the listener nor update lastMsgTime, so
     * binary-only traffic still trips the watchdog.
     */
    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        //byte[]数据回调
        logger.info("收到：" + bytes.utf8());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        //关闭中
        logger.info("关闭中");
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        //已关闭
        logger.info("被关闭");
        // Clears the field only for the current socket, so an old socket closed by reConnection
        // cannot wipe out its replacement.
        if (this.webSocket == webSocket) {
            this.webSocket=null;
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        //网络失败
        t.printStackTrace();
        logger.info("出现异常");
        try {
            // Waits one second before reconnecting, which limits a failing server to about one
            // retry per second from this path.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //已关闭、已销毁或已被新连接取代时不再重连
        if (!isDestory && this.webSocket == webSocket) {
            reConnection();
        }
    }


    //清除定时器、和相关引入资源
    public void onDestory() {
        // Set before the socket is closed, so that socket's failure callback does not reconnect.
        // Requires openConnection to have run first, since checkTimer is null until then.
        isDestory = true;
        checkTimer.cancel();
        try {
            if (webSocket != null) {
                webSocket.close(1000, "exit");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        webSocket = null;
    }
}
