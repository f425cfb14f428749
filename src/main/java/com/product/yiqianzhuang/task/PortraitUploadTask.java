/*
 * Uploads image bytes as a multipart/form-data POST in the background and reports the outcome to a
 * Handler instead of a callback. The file is read in full by the constructor, so the whole image
 * sits in memory and a missing file fails before execute. doInBackground writes a fixed headpic=1
 * field and then the file part, parses the JSON reply, and always sends exactly one message:
 * UPLOAD_SUCCESS with datas as a string, or UPLOAD_FAILED with a reason.
 */
package com.product.yiqianzhuang.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.product.yiqianzhuang.model.UserSession;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * 上传头像：以multipart表单把图片传到服务器（带登录的cookie），并标明用作头像。结果交给handler：
 * 成功时消息UPLOAD_SUCCESS带服务器回答的图片地址，失败时消息UPLOAD_FAILED带原因。
 */
public class PortraitUploadTask extends AsyncTask<String, Void, Void> {

    public static final int UPLOAD_FAILED = 0;
    public static final int UPLOAD_SUCCESS = 1;

    private final Context context;
    private final String fileField;
    private final String fileName;
    private final byte[] data;
    private final Handler handler;

    /**
     * 图片在创建时读出，文件不存在时抛出异常
     *
     * @param fileField 图片的字段名
     * @param file      要上传的图片
     * @param fileName  上传时的文件名，空时用图片文件的名字
     */
    public PortraitUploadTask(Context context, String fileField, File file, Handler handler, String fileName) throws IOException {
        // The application context is kept, so a running upload does not hold a reference to the
        // activity.
        this.context = context.getApplicationContext();
        this.fileField = fileField;
        this.data = Files.readAllBytes(file.toPath());
        this.handler = handler;
        // A null or empty name falls back to the file's own name, so a file at /sdcard/a/p.jpg
        // uploads as "p.jpg".
        this.fileName = fileName == null || fileName.equals("") ? file.getName() : fileName;
    }

    @Override
    protected Void doInBackground(String... urls) {
        // These defaults survive any exception, so every failure before a parsed reply reports
        // UPLOAD_FAILED with the network text.
        Object result = "网络连接失败，请稍后重试";
        int what = UPLOAD_FAILED;
        HttpURLConnection conn = null;
        try {
            // The boundary must not appear inside the image bytes, or the server would end the
            // part early.
            String boundary = "----portrait" + System.currentTimeMillis();
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            String cookie = UserSession.getInstance(context).getCookie();
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            OutputStream out = conn.getOutputStream();
            // Each part opens with "--", the boundary and CRLF, and its headers end with a blank
            // line before the value.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"headpic\"\r\n\r\n1\r\n").getBytes("UTF-8"));
            // The part is always declared image/jpeg, whatever the file actually holds.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                    + fileName + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            out.write(data);
            // The leading CRLF ends the image bytes, and the trailing "--" marks the end of the
            // whole body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            JSONObject reply = new JSONObject(body.toString("UTF-8"));
            // A missing resultCode counts as failure; on success a missing datas arrives as an
            // empty string.
            if (reply.optInt("resultCode", -1) == 0) {
                what = UPLOAD_SUCCESS;
                result = reply.optString("datas");
            } else {
                result = reply.optString("message", "上传失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        handler.sendMessage(handler.obtainMessage(what, result));
        return null;
    }
}
