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
        String root = System.getProperty("zyysks.api.root");
        if (root != null) {
            url = url.replaceFirst("^https?://api\\.example", root);
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.Error(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        listener.Finish(body.string());
                    } else {
                        listener.Error(new IOException("HTTP " + response.code() + " for " + call.request().url()));
                    }
                }
            }
        });
    }
}
