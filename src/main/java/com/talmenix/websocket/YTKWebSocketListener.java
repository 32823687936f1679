/*
 * Receives live-room events from WebSocketClient. onMessage calls the comment, reward, room-join,
 * mute, all-mute, online-count and blacklist methods, and sendMsg calls onError when no socket is
 * open. Calls from onMessage run on OkHttp's WebSocket thread, not the UI thread.
 */
package com.talmenix.websocket;

import com.talmenix.websocket.model.WebSocketAddRoom;
import com.talmenix.websocket.model.WebSocketComment;
import com.talmenix.websocket.model.WebSocketReward;

public interface YTKWebSocketListener {
    //出错
    void onError(String msg);

    //失败
    void onFailure();

    //被关闭
    void onClosed();

    //收到评论
    void comment(WebSocketComment webSocketComment);

    //收到打赏
    void reward(WebSocketReward reward);

    //在线人数变化
    void numChange(int num);

    //收到提示信息
    void onToast(String toast);

    //用户进入房间
    void addRoom(WebSocketAddRoom addRoom);

    //被禁言
    void notTalk();

    //解除禁言
    void cancelNotTalk();

    //全体被禁言
    void anyOneNotTalk();

    //解除全体禁言
    void cancelAnyOneNotTalk();

    // 被拉入黑名单
    void pulledBlackList();
}
