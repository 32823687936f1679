/*
 * Empty subtype of WebSocketMsg that ChatViewAdapter shows as white "name: text" with emoji
 * substitution.
 */
package com.talmenix.websocket.model;

public class WebSocketComment extends WebSocketMsg {
}
