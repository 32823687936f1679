// Stand-in for the lesson API server (the app's "api.example" host): serves lesson lists, handouts
// and media files from data files under a data folder, records the video-progress and login
// requests, and prints every request. Runs in-process on 127.0.0.1 only; the app reaches it when
// the System property "zyysks.api.root" is set to getRootUrl().
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Data folder layout: getlessonlistMini/&lt;infoId&gt;.json, getlessonlist/&lt;listId&gt;.json,
 * listLessonNotes/&lt;videoId&gt;.json, media/&lt;name&gt;. In served JSON the text "{root}" becomes
 * getRootUrl(). An id without a data file gets an empty list of the same shape.
 */
public class LessonApiServer {

    private final File dataDir;
    private final int wantedPort;
    private HttpServer server;
    private ExecutorService executor;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Media bytes sent per second, as over a network link; 0 sends at full speed. */
    private volatile int mediaBytesPerSecond = 320 * 1024;

    public LessonApiServer(File dataDir) {
        this(dataDir, 0);
    }

    public LessonApiServer(File dataDir, int port) {
        this.dataDir = dataDir;
        this.wantedPort = port;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        System.out.println("[LessonApiServer] listening on " + getRootUrl() + ", data " + dataDir.getAbsolutePath());
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Sends media at this many bytes a second (0: full speed), so a download takes time. */
    public void setMediaBytesPerSecond(int bytesPerSecond) {
        mediaBytesPerSecond = bytesPerSecond;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the value for the "zyysks.api.root" property. */
    public String getRootUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Request lines received so far, each "METHOD /path?query" (plus " [Range: ...]" if sent). */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        String range = ex.getRequestHeaders().getFirst("Range");
        String line = ex.getRequestMethod() + " " + path + (query != null ? "?" + query : "")
                + (range != null ? " [Range: " + range + "]" : "");
        requests.add(line);
        System.out.println("[LessonApiServer] " + line);
        Map<String, String> q = parseQuery(query);

        if ("/app/v1/getlessonlistMini".equals(path)) {
            sendData(ex, "getlessonlistMini", q.get("infoId"), "{\"code\":0,\"msg\":\"\",\"data\":[]}");
        } else if ("/app/getlessonlist".equals(path)) {
            sendData(ex, "getlessonlist", q.get("listId"), "{\"info\":{},\"list\":[]}");
        } else if ("/app/v1/listLessonNotes".equals(path)) {
            sendData(ex, "listLessonNotes", q.get("videoId"), "{\"code\":0,\"msg\":\"\",\"data\":[]}");
        } else if ("/app/v1/updateVideoLog".equals(path)) {
            sendEcho(ex, q, "uid", "vid", "seconds");
        } else if ("/app/v1/youzanLogin".equals(path)) {
            sendEcho(ex, q, "userId", "deviceId");
        } else if (path.startsWith("/media/")) {
            sendMedia(ex, path.substring("/media/".length()));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes("UTF-8"));
        }
    }

    private void sendData(HttpExchange ex, String folder, String id, String emptyJson) throws IOException {
        File file = (id != null && id.matches("[A-Za-z0-9_-]+")) ? new File(new File(dataDir, folder), id + ".json") : null;
        String json = (file != null && file.isFile()) ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : emptyJson;
        json = json.replace("{root}", getRootUrl());
        send(ex, 200, "application/json; charset=utf-8", json.getBytes("UTF-8"));
    }

    /** Answers {"code":0,"data":{...}} holding the recorded parameters. */
    private void sendEcho(HttpExchange ex, Map<String, String> q, String... keys) throws IOException {
        JSONObject data = new JSONObject(true);
        for (String key : keys) {
            data.put(key, q.get(key));
        }
        JSONObject answer = new JSONObject(true);
        answer.put("code", 0);
        answer.put("data", data);
        send(ex, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes("UTF-8"));
    }

    private void sendMedia(HttpExchange ex, String name) throws IOException {
        File file = new File(new File(dataDir, "media"), name);
        if (!name.matches("[A-Za-z0-9_.-]+") || !file.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", ("no such media: " + name).getBytes("UTF-8"));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        long length = file.length();
        long from = 0;
        long to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only one range of the form bytes=N- or bytes=N-M is honoured. A suffix range such as
        // bytes=-500, or a list of ranges, gets the whole file with 200, whereas a full file
        // server would send just the part asked for. For example, bytes=100- on a 1000-byte file
        // gives 206 with Content-Range bytes 100-999/1000.
        boolean partial = range != null && range.matches("bytes=\\d+-\\d*");
        if (partial) {
            String[] fromTo = range.substring("bytes=".length()).split("-", -1);
            from = Long.parseLong(fromTo[0]);
            if (!fromTo[1].isEmpty()) {
                to = Math.min(to, Long.parseLong(fromTo[1]));
            }
            if (from >= length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        byte[] body = new byte[(int) (to - from + 1)];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(from);
            in.readFully(body);
        } finally {
            in.close();
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", "\"" + name + "-" + length + "-" + file.lastModified() + "\"");
        send(ex, partial ? 206 : 200, type, body);
    }

    private void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            // Video bodies are paced to imitate a network link, which a plain file server does not
            // do. At the default 327680 bytes a second, the body goes out in 32768-byte chunks,
            // with a 100 ms pause after each chunk except the last.
            int rate = contentType.startsWith("video/") ? mediaBytesPerSecond : 0;
            int chunk = rate > 0 ? Math.max(1, rate / 10) : body.length;
            for (int off = 0; off < body.length; off += chunk) {
                out.write(body, off, Math.min(chunk, body.length - off));
                out.flush();
                if (rate > 0 && off + chunk < body.length) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
            out.close();
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }
}
