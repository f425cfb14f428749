/*
 * One shared Uploader sends a file plus form fields as a multipart POST built by hand, on a new
 * thread for each upload, attaching the stored session cookie. upload captures the current
 * callback before starting the thread, so a later setCallback affects only later uploads. send
 * writes the text fields, then the file part with progress reported after each chunk, then the
 * closing boundary, and reports either success with the server's resultCode and message, or
 * failure with the HTTP status or -1.
 */
package com.product.yiqianzhuang.network;

import com.product.yiqianzhuang.model.UserSession;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 以multipart表单上传一个文件和若干参数，带上登录的cookie；在后台线程中上传，进度和结果交给回调
 */
public class Uploader {

    private static Uploader instance;

    /**
     * Shared by every caller of the singleton; the callback set most recently is the one each new
     * upload captures.
     */
    private UploadCallback callback;

    private Uploader() {
    }

    public static synchronized Uploader getInstance() {
        if (instance == null) {
            instance = new Uploader();
        }
        return instance;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * 上传文件
     *
     * @param filePath 本地文件路径
     * @param fileKey  文件字段名
     * @param url      上传地址
     * @param params   同时提交的参数
     */
    public void upload(final String filePath, final String fileKey, final String url, final Map<String, Object> params) {
        // Copied into a final local so the running thread keeps the callback that was set when
        // upload was called.
        final UploadCallback target = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(target, filePath, fileKey, url, params);
            }
        }).start();
    }

    private static void send(UploadCallback target, String filePath, String fileKey, String url, Map<String, Object> params) {
        HttpURLConnection conn = null;
        try {
            File file = new File(filePath);
            String boundary = "----upload" + System.currentTimeMillis();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The no-argument getInstance relies on the application context stored by an earlier
            // UserSession.getInstance(Context) call.
            String cookie = UserSession.getInstance().getCookie();
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            InputStream in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            StringBuilder fields = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // A null value sends no part at all rather than the text "null".
                if (entry.getValue() == null) {
                    continue;
                }
                // Each field part is a boundary line, a disposition header with the key, a blank
                // line, the value's toString text and a CRLF.
                fields.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                        .append(entry.getKey()).append("\"\r\n\r\n").append(entry.getValue()).append("\r\n");
            }
            out.write(fields.toString().getBytes("UTF-8"));
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // max with 1 keeps the division below from dividing by zero; for an empty file the
            // loop does not run and no progress is reported.
            long total = Math.max(1, file.length());
            long sent = 0;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                sent += n;
                if (target != null) {
                    // Example: 8192 of 20000 bytes sent gives 819200 / 20000 = 40; multiplying
                    // before dividing keeps the integer percentage from collapsing to 0.
                    target.onUploadProgress((int) (sent * 100 / total));
                }
            }
            in.close();
            // The leading CRLF ends the file content and the trailing "--" marks the end of the
            // multipart body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Only 200 counts as an answer; any other status goes to onUploadFailed with that code
            // and the body is not read.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                if (target != null) {
                    target.onUploadFailed(status);
                }
                return;
            }
            InputStream reply = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int n; (n = reply.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            reply.close();
            // The body must parse as a JSON object, or the catch below reports -1; a reply without
            // resultCode is also passed on as -1.
            JSONObject result = new JSONObject(body.toString("UTF-8"));
            if (target != null) {
                target.onUploadSuccess(result.optInt("resultCode", -1), result.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception, such as an unreadable file, a failed connection or a body that is
            // not JSON, reports -1.
            if (target != null) {
                target.onUploadFailed(-1);
            }
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return for a status other than 200.
                conn.disconnect();
            }
        }
    }
}
