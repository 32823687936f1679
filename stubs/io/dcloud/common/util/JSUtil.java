// Stand-in for the hybrid host's JSUtil: turns a feature's answer into JavaScript text. execCallback
// builds a call of the page's callback function and hands it to IWebview.evalJS; wrapJsVar returns the
// JS text of a value, which a synchronous feature method returns to the page.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONObject;

public class JSUtil {

    public static final int OK = 1;
    public static final int ERROR = 0;

    /** The page-side function that receives callbacks: (callbackId, status, message, keepCallback). */
    public static final String CALLBACK_FUNCTION = "hostBridge.callback";

    public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status, boolean keepCallback) {
        send(webview, callbackId, message == null ? "null" : message.toString(), status, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        execCallback(webview, callbackId, message, status, false, keepCallback);
    }

    /** isJSON: message is JSON text and goes in as it is; otherwise it goes in as a string. */
    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean isJSON, boolean keepCallback) {
        send(webview, callbackId, isJSON ? (message == null ? "null" : message) : quote(message), status, keepCallback);
    }

    public static String wrapJsVar(JSONObject value) {
        return value == null ? "null" : value.toString();
    }

    public static String wrapJsVar(String value) {
        return wrapJsVar(value, true);
    }

    /** isString: the value is a string (quoted and escaped); otherwise it is JS text already. */
    public static String wrapJsVar(String value, boolean isString) {
        if (isString) {
            return quote(value);
        }
        return value == null ? "null" : value;
    }

    private static void send(IWebview webview, String callbackId, String messageJs, int status, boolean keepCallback) {
        if (webview == null) {
            return;
        }
        webview.evalJS(CALLBACK_FUNCTION + "(" + quote(callbackId) + ", " + status + ", " + messageJs + ", "
                + keepCallback + ");");
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
        return sb.toString();
    }
}
