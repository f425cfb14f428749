/*
 * Process-wide mutable state kept in public static fields, plus stateless validators and view and
 * bitmap helpers. Each URL getter reads serverUrl when called, so assigning it redirects later
 * requests, while the storage paths are built once from external storage when the class loads. The
 * lists and flags have no synchronization or lifecycle handling of their own; whoever sets a flag
 * depends on another screen to read and clear it.
 */
package com.product.yiqianzhuang.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 全局配置与校验工具
 */
public class AppConfig2 {

    /** 服务器地址：the one setting for the server's address; the start script and tests point it here. */
    public static String serverUrl = "http://localhost:8090";

    /** 未关闭的activity */
    public static List<Activity> openActivities = new ArrayList<Activity>();

    /** 区域选择界面的activity */
    public static List<Activity> activityStack = new ArrayList<Activity>();

    /** 当前是否在登录页 */
    public static boolean isLoginScreen;

    /** 定位到的城市 */
    public static String locatedCityName;
    public static String locatedCityId;

    /** 当前城市：未另选城市时为定位到的城市 */
    public static String cityId;
    public static String cityName;

    /** 区域选择时上一级城市的id */
    public static String parentId;

    /** 区域选择结果前面加上的城市名 */
    public static String districtPrefix;

    /**
     * The context is ignored; the value is the same as getBaseUrl().
     */
    public static String getBaseUrl(Context context) {
        return serverUrl;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 手机号：11位，1开头，第二位3到9 */
    public static boolean isMobileNumber(String mobile) {
        // Pattern.matches must match the whole string, so any extra character fails, and
        // "12345678901" fails because its second digit is 2.
        return mobile != null && Pattern.matches("1[3-9]\\d{9}", mobile);
    }

    public static boolean isEmail(String email) {
        return email != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email);
    }

    /** 是汉字 */
    public static boolean isChineseChar(char c) {
        // Only the basic CJK ideograph block counts, so Chinese punctuation and rarer extension
        // characters return false.
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    /** 全部为汉字 */
    public static boolean isChinese(String text) {
        // The + needs at least one character, so an empty string returns false.
        return text != null && Pattern.matches("[\\u4e00-\\u9fa5]+", text);
    }

    /**
     * 身份证号：18位，前17位数字，末位为校验码（数字或X）；或15位数字的旧号码。
     */
    public static boolean isIdCardNumber(String number) {
        if (number == null) {
            return false;
        }
        // Old 15-digit numbers are accepted without any checksum test.
        if (Pattern.matches("\\d{15}", number)) {
            return true;
        }
        if (!Pattern.matches("\\d{17}[0-9Xx]", number)) {
            return false;
        }
        // Each of the first 17 digits is multiplied by its weight, and the sum mod 11 indexes the
        // check string; for seventeen zeros the sum is 0, index 0 gives '1', so a final '1'
        // passes.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        // Lowercase x is accepted by comparing in upper case.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
    }

    /** 照片存放目录（以/结尾） */
    public static String photoDir = Environment.getExternalStorageDirectory().getPath() + "/yiqianzhuang/photo/";

    /** 静态文件（上传的图片等）的地址，随服务器地址设置 */
    public static String getStaticUrl() {
        return serverUrl + "/static";
    }

    /** 按比例缩小图片，ratio为新旧边长之比 */
    public static Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        // Width and height scale by the same ratio with filtering on: 0.5 turns 640x480 into
        // 320x240.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 服务器地址，给手边没有context的调用者 */
    public static String getBaseUrl() {
        return serverUrl;
    }

    /** 登录经纪人的姓名（联系人）和手机号 */
    public static String contactName;
    public static String mobile;

    /** 照片上传时图片的字段名 */
    public static String uploadParam = "FileData";

    /** 关闭标志：为true时下一个回到前台的客户列表页关闭自己（并清除此标志） */
    public static boolean needFinish;

    /** 全部为数字（搜索框里输入的手机号或它的一部分） */
    public static boolean isPhoneNumber(String text) {
        // Only ASCII digits, with no length limit; an empty string returns false.
        return text != null && Pattern.matches("[0-9]+", text);
    }

    /** 只含汉字、字母和数字 */
    public static boolean isLegalInput(String text) {
        return text != null && Pattern.matches("[\\u4e00-\\u9fa5A-Za-z0-9]+", text);
    }

    /** 为null或只有空白 */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** 不是汉字、字母或数字（如符号、表情） */
    public static boolean isSpecialCharacter(String text) {
        // Not the exact opposite of isLegalInput: both return false for null, while an empty
        // string gives false there and true here, as does "a-b".
        return text != null && !Pattern.matches("[\\u4e00-\\u9fa5A-Za-z0-9]+", text);
    }

    /** 把列表的高度设为全部行的高度之和（列表放在可滚动的页面里时用） */
    public static void setListViewHeight(ListView listView) {
        // Without an adapter the current height is left unchanged.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the convert view builds a fresh row for each position, and
            // UNSPECIFIED measures each row at its natural size.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n-1 dividers between them: 3 rows of 100px with a 2px divider give 304.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** dp换算成像素 */
    public static int dp2px(Context context, float dp) {
        // Rounds as AppConfig.dipToPx does.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 机构分类（选择机构页的三个筛选：机构类型、人行征信、征信要求），各为分类项(id、name)的列表；未取到时为null */
    public static ArrayList<ArrayList<JSONObject>> filterData;

    /** 拍照等存放文件的目录（以/结尾） */
    public static String fileDir = Environment.getExternalStorageDirectory().getPath() + "/yiqianzhuang/file/";

    /** 网页（分享出去的页面）的地址，随服务器地址设置 */
    public static String getWebBaseUrl() {
        return serverUrl;
    }

    /** 提交申请材料时命名后的文件存放的目录（以/结尾） */
    public static String localStoragePath = Environment.getExternalStorageDirectory().getPath() + "/yiqianzhuang/material/";

    /** 为true时提交申请材料页回到前台时重新取材料分类（并清除此标志） */
    public static boolean needRefresh;

    /** 有可用的网络连接 */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
