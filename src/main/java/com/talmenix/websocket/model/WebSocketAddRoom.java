/*
 * Empty subtype of WebSocketMsg that ChatViewAdapter shows as a grey room-join line.
 */
package com.talmenix.websocket.model;

public class WebSocketAddRoom extends WebSocketMsg {
}
