package com.talmenix.common_lesson.utile;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * GET requests to the lesson API. Each call runs on OkHttp's dispatcher threads and answers the
 * listener there: Finish with the body on a 2xx response, Error otherwise. When the System
 * property "zyysks.api.root" is set, a leading "https://api.example" or "http://api.example" in
 * the URL is replaced with it (for example "http://127.0.0.1:8765").
 */
public class HttpUtil {

    private static final String API_ROOT_PROPERTY = "zyysks.api.root";
    private static final String[] API_ROOTS = {"https://api.example", "http://api.example"};

    private static final OkHttpClient client = new OkHttpClient();

    public interface HttpCallbackListener {
        void Finish(String response);

        void Error(Exception e);
    }

    public static void getMyLession(String url, int id, HttpCallbackListener listener) {
        get(url + id, listener);
    }

    public static void getLessonHandout(String format, String token, int vid, HttpCallbackListener listener) {
        get(String.format(format, token, vid), listener);
    }

    public static void UpdateVideoLog(int uid, int vid, int seconds, HttpCallbackListener listener) {
        get(String.format("http://api.example/app/v1/updateVideoLog?uid=%s&vid=%s&seconds=%s", uid, vid, seconds),
                listener);
    }

    public static void youzanLoginGetToCookie(String userId, String deviceId, HttpCallbackListener listener) {
        get(String.format("https://api.example/app/v1/youzanLogin?userId=%s&deviceId=%s", userId, deviceId),
                listener);
    }

    private static void get(String url, final HttpCallbackListener listener) {
        final String target = applyApiRoot(url);
        Request request;
        try {
            request = new Request.Builder().url(target).build();
        } catch (IllegalArgumentException e) {
            listener.Error(e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.Error(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    if (!response.isSuccessful()) {
                        listener.Error(new IOException("HTTP " + response.code() + " for " + target));
                        return;
                    }
                    ResponseBody responseBody = response.body();
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    listener.Error(e);
                    return;
                } finally {
                    response.close();
                }
                listener.Finish(body);
            }
        });
    }

    private static String applyApiRoot(String url) {
        String root = System.getProperty(API_ROOT_PROPERTY);
        if (root == null || root.isEmpty() || url == null) {
            return url;
        }
        while (root.endsWith("/")) {
            root = root.substring(0, root.length() - 1);
        }
        for (String prefix : API_ROOTS) {
            if (url.startsWith(prefix)
                    && (url.length() == prefix.length() || "/?#".indexOf(url.charAt(prefix.length())) >= 0)) {
                return root + url.substring(prefix.length());
            }
        }
        return url;
    }
}
