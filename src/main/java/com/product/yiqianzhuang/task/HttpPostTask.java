/*
 * Sends a form-encoded POST in the background and turns the server's JSON reply into a success or
 * failure on the main thread. onPreExecute may show a blocking progress dialog. doInBackground
 * builds the form, sends it with the stored session cookie, saves any new cookie and parses the
 * body. onPostExecute dismisses the dialog and routes the result. A null result means an exception
 * somewhere in the background step, and a resultCode that is not 0, or is missing, means the
 * server refused; subclasses hook in by overriding onSuccess or onFail.
 */
package com.product.yiqianzhuang.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.utility.ResultCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以表单提交参数到服务器，带上登录的cookie。成功(resultCode为0)时把datas交给回调，失败时提示服务器的消息。
 */
public class HttpPostTask extends AsyncTask<String, Void, JSONObject> {

    protected final Context context;
    private final Map<String, ?> params;
    private final boolean showProgress;
    private final ResultCallback callback;
    private ProgressDialog progressDialog;

    public HttpPostTask(Context context, Map<String, ?> params, boolean showProgress, ResultCallback callback) {
        this.context = context;
        this.params = params;
        this.showProgress = showProgress;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            // The dialog is indeterminate and not cancelable, so only onPostExecute removes it.
            progressDialog = ProgressDialog.show(context, null, "加载中...", true, false);
        }
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    // Entries with null values are dropped rather than sent as text, and other
                    // values go through String.valueOf, so {a=x, b=null, c=3} becomes a=x&c=3.
                    if (entry.getValue() == null) {
                        continue;
                    }
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }
            // Only the first URL given to execute is used; calling execute with no URL throws here
            // and ends as a network failure.
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            UserSession session = UserSession.getInstance(context);
            if (session.getCookie() != null) {
                conn.setRequestProperty("Cookie", session.getCookie());
            }
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // The cookie is reduced to its name=value part, so "sid=abc; Path=/" is stored as
            // "sid=abc" and sent that way on later requests.
            String setCookie = conn.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                session.setCookie(setCookie.split(";")[0]);
            }
            // For an HTTP error status getInputStream throws, so such replies end in the catch and
            // show the network message, not the server's.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (result == null) {
            onFail("网络连接失败，请稍后重试");
        } else if (result.optInt("resultCode", -1) != 0) {
            onFail(result.optString("message", "请求失败"));
        } else {
            // opt returns null when datas is absent; otherwise the callback may get a JSONObject,
            // a JSONArray or a plain value.
            onSuccess(result.opt("datas"));
        }
    }

    /** 成功时调用，datas为服务器返回的数据 */
    protected void onSuccess(Object datas) {
        if (callback != null) {
            callback.onSuccess(datas);
        }
    }

    /** 失败时提示原因 */
    protected void onFail(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
