/*
 * Stand-in for xUtils 2 (not served here): HTTP requests with HttpURLConnection on a background
 * thread, the callback called on the main thread. Form-encoded bodies, multipart when a file is added.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String BOUNDARY = "----xUtilsStandInBoundary7d93b1";

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, new RequestParams(), callBack);
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        callBack.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(method, url, params);
                    deliver(callBack, new String(readAll(conn.getInputStream()), "UTF-8"), conn.getResponseCode());
                } catch (HttpException e) {
                    fail(callBack, e);
                } catch (IOException e) {
                    fail(callBack, new HttpException(e));
                }
            }
        }).start();
    }

    public void download(String url, String target, RequestCallBack<File> callBack) {
        download(url, target, false, callBack);
    }

    /**
     * autoResume is ignored: every download starts from the first byte and overwrites target,
     * whereas xUtils 2 resumes a partial file when autoResume is true.
     */
    public void download(final String url, final String target, boolean autoResume, final RequestCallBack<File> callBack) {
        callBack.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(HttpRequest.HttpMethod.GET, url, null);
                    File file = new File(target);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    final long total = copy(in, out);
                    out.close();
                    in.close();
                    // onLoading is posted only once, after the whole body has been copied, with
                    // total for both counts; xUtils 2 reports progress repeatedly while the
                    // transfer runs.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(total, total, false);
                        }
                    });
                    deliver(callBack, file, conn.getResponseCode());
                } catch (HttpException e) {
                    fail(callBack, e);
                } catch (IOException e) {
                    fail(callBack, new HttpException(e));
                }
            }
        }).start();
    }

    private static HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(method.name());
        if (method == HttpRequest.HttpMethod.POST && params != null) {
            conn.setDoOutput(true);
            boolean multipart = !params.getFileParams().isEmpty();
            conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
                    : "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            if (!multipart) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
                }
                out.write(body.toString().getBytes("UTF-8"));
            } else {
                writeMultipart(out, params);
            }
            out.close();
        }
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new HttpException(code, conn.getResponseMessage());
        }
        return conn;
    }

    private static void writeMultipart(OutputStream out, RequestParams params) throws IOException {
        for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            out.write((e.getValue() == null ? "" : e.getValue()).getBytes("UTF-8"));
            out.write("\r\n".getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + e.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(e.getValue());
            copy(in, out);
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        for (int n; (n = in.read(buf)) != -1; total += n) {
            out.write(buf, 0, n);
        }
        return total;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        in.close();
        return out.toByteArray();
    }

    private static <T> void deliver(final RequestCallBack<T> callBack, final T result, final int code) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result, code));
            }
        });
    }

    private static void fail(final RequestCallBack<?> callBack, final HttpException e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }
}
