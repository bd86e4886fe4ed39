/*
 * Stand-in for the flyup framework's APIClient: posts a request to host + path on a pool thread,
 * with the common parameters given to init and the signed-in user's id and token, parses the JSON
 * reply with fastjson into the response class and calls the callback on the main looper with the
 * bare path. Uploads go to the same host (the upload hosts given to init are not called). An upload sends the file as the request body and the parameters in the query.
 */
package com.flyup.net;

import com.alibaba.fastjson.JSON;
import com.flyup.common.utils.ThreadManager;
import com.flyup.ui.ModelApplication;
import com.flyup.utils.UserPreference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class APIClient {
    private static String host;
    private static final Map<String, Object> common = new LinkedHashMap<>();

    public static void init(String host, String videoUploadHost, String imageUploadHost, String version,
                            String packageName, int fid, String publishTime) {
        APIClient.host = host;
        common.put("version", version);
        common.put("packageName", packageName);
        common.put("fid", fid);
        common.put("publishTime", publishTime);
    }

    public static String getHost() {
        return host;
    }

    /** Posts params as a form to host + path; the reply is parsed into responseClass. */
    public static void post(String path, Map<String, ?> params, Class<?> responseClass, NetWorkCallBack callBack) {
        send(path, params, null, responseClass, callBack);
    }

    /** Posts the file's bytes to host + path, params in the query; the reply is parsed into responseClass. */
    public static void upload(String path, Map<String, ?> params, File file, Class<?> responseClass,
                              NetWorkCallBack callBack) {
        send(path, params, file, responseClass, callBack);
    }

    @SuppressWarnings("unchecked")
    private static void send(final String path, Map<String, ?> params, final File file, final Class<?> responseClass,
                             final NetWorkCallBack callBack) {
        final Map<String, Object> all = new LinkedHashMap<>(common);
        all.put("userId", UserPreference.getUserId());
        all.put("token", UserPreference.getToken());
        if (params != null) {
            all.putAll(params);
        }
        onMain(() -> callBack.onStart(path));
        ThreadManager.getLongPool().execute(() -> {
            try {
                String form = encode(all);
                String url = host + (path.startsWith("/") ? path : "/" + path);
                HttpURLConnection conn = (HttpURLConnection) new URL(file == null ? url : url + "?" + form)
                        .openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                byte[] body;
                if (file == null) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    body = form.getBytes(StandardCharsets.UTF_8);
                } else {
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    body = read(new FileInputStream(file));
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                final long total = body.length;
                onMain(() -> callBack.onLoading(path, total, total, file != null));
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new HttpException(code, "HTTP " + code + " for " + path, null);
                }
                String json = new String(read(conn.getInputStream()), StandardCharsets.UTF_8);
                final Object response = JSON.parseObject(json, responseClass);
                onMain(() -> callBack.onSuccess(path, response));
            } catch (final HttpException e) {
                onMain(() -> callBack.onFailure(path, e));
            } catch (final Exception e) {
                onMain(() -> callBack.onFailure(path, new HttpException(-1, String.valueOf(e.getMessage()), e)));
            }
        });
    }

    private static String encode(Map<String, Object> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void onMain(Runnable r) {
        ModelApplication.getMainHandler().post(r);
    }
}
