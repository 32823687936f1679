package com.talmenix.websocket.constant;

public class WebSocketMsgConstan {
    /// <summary>
    /// 写入一条消息是添加房间
    /// </summary>
    public static final int ADD_ROOM_STATUE_0 = 0;

    /// <summary>
    /// 假如是评论，则添加这个枚举
    /// </summary>
    public static final int COMMENT_STATUE_1 = 1;

    /// <summary>
    /// 如果是屏蔽所有人用户说话，标记为100
    /// </summary>
    public static final int ANYONENOTTALK_100 = 100;

    /// <summary>
    /// 如果是取消屏蔽所有人说话，标记为101
    /// </summary>
    public static final int CANCELANYONENOTTALK_101 =101;

    /// <summary>
    /// 如果是屏蔽说话，标记为11
    /// </summary>
    public static final int BLACKLIST_TALK_STATUE_11 = 11;

    /// <summary>
    /// 如果是拉黑用户，标记为12
    /// </summary>
    public static final int BLACKLIST_USER_STATUE_12 = 12;

    /// <summary>
    /// 如果是心跳，标记为13
    /// </summary>
    public static final int HEARTBEAT_STATUE_13= 13;

    /// <summary>
    /// 如果是用户操作，标记为14
    /// </summary>
    public static final int USER_ACTION_STATUE_14 = 14;

    /// <summary>
    /// 如果是实时人数,则返回41
    /// </summary>
    public static final int LIVE_NUM_STATUE_41 = 41;

}
