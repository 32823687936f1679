/*
 * Empty subtype of WebSocketMsg that ChatViewAdapter shows as an orange reward line.
 */
package com.talmenix.websocket.model;

public class WebSocketReward extends WebSocketMsg {
}
