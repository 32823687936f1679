/*
 * Holds the live-room WebSocket endpoint in a public static field that is not final, so callers
 * can replace it at runtime.
 */
package com.talmenix.websocket;

public class WebSocketUrlConfig {

    public static String URL="wss://app.example/websocket/live/websck";
}
