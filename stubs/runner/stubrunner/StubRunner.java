/*
 * The start of the program here (stubs/run): it starts the stand-in server, launches an activity
 * of the app under Robolectric, carries out the steps it is given, prints the texts each screen
 * shows (with its dialog and drop-down popups) and writes a PNG screenshot of the last one.
 * Arguments: [activity class] then steps:
 *   extra:KEY=VALUE      an extra for the first activity (before any other step); a VALUE
 *                        written int:N, long:N or boolean:B is that type, any other a String
 *   int:KEY=N            a whole-number extra for the first activity (before any other step)
 *   object:KEY=CLASS{JSON}  an object extra for the first activity: the class made with its
 *                        no-argument constructor, with the fields the JSON names set (a JSON
 *                        array sets an int[] or String[] field)
 *   contact:NAME=NUMBER  a contact with a phone number on the phone (before the first activity)
 *   long:KEY=N, int:KEY=N  a number extra of the first activity (before any other step)
 *   upload:CUSTOMER/TYPE=PATH  (after signin:) the file at PATH becomes a file of that customer, of
 *                        that kind, uploaded as the app's web page does (before the first activity)
 *   click:ID             click the view with that id name (android:ID for the framework's ids), in what is in front first
 *   item:ID=N            click row N of that list view, or of the list inside that view (the row itself
 *                        when its adapter handles the click)
 *   type:ID=TEXT         type the text into that view
 *   link:URL             tap a link to URL on the shown web page (its WebViewClient decides, else the
 *                        page loads it); a web page prints as [web] and the address it shows
 *   enter:ID             press the keyboard's action key (search, done...) in that text view
 *   back                 press the back key (on a popup or a dialog of the screen in front, if one shows)
 *   wait:MS              let the app work for that long (its clock moves on as much)
 *   pick:PATH            answer the screen's open request to another app (a gallery or a camera)
 *                        with the picture file at PATH: a camera's shot is written where the
 *                        screen asked, a gallery answers with a content Uri for the file
 *   call:MODULE.METHOD=[JSON args]   (React Native host) call a native module's method as
 *                        JavaScript would; a missing last Callback prints what it is given
 *   fetch:PATH=FORM      post a form to the server as JavaScript's fetch would and print the
 *                        reply; its session cookie replaces $COOKIE in later steps
 *   signin:MOBILE=PASSWORD  sign the app in as the sign-in screen would (before the first
 *                        activity, when given before any other step)
 * In any step, $SMS stands for the last SMS code the server would have sent.
 * Environment: STUB_SERVER_PORT (8090), STUBS_RUN_PNG (target/screen.png).
 */
package stubrunner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StubRunner {

    private static final String ARGS = "stubs.run.args";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private final List<String> asyncLines = new ArrayList<>();
    private int jsCallsShown;
    private CharSequence toastShown;
    private String screenShown;
    private String cookie = "";
    /** The screen's last request to another app (no component: a gallery, a camera), until answered. */
    private ShadowActivity.IntentForResult outside;
    private int picks;

    public static void main(String[] args) {
        System.setProperty(ARGS, String.join("\u0001", args));
        Result result = new JUnitCore().run(Request.method(StubRunner.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println("stubs/run failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(System.getProperty(ARGS, "").split("\u0001")));
        args.removeIf(String::isEmpty);
        String port = System.getenv("STUB_SERVER_PORT");
        StubServer server = StubServer.start(port == null ? 8090 : Integer.parseInt(port));
        com.product.yiqianzhuang.utility.AppConfig2.serverUrl = server.url();
        try {
            String first = !args.isEmpty() && args.get(0).contains(".") && !args.get(0).contains(":")
                    ? args.remove(0) : "com.product.yiqianzhuang.activity.login.SplashActivity";
            Intent intent = new Intent().setClassName("com.product.yiqianzhuang", first);
            List<Object[]> contacts = new ArrayList<>();
            while (!args.isEmpty() && (args.get(0).startsWith("extra:") || args.get(0).startsWith("signin:")
                    || args.get(0).startsWith("object:") || args.get(0).startsWith("contact:")
                    || args.get(0).startsWith("long:") || args.get(0).startsWith("int:") || args.get(0).startsWith("upload:"))) {
                String[] extra = args.get(0).substring(args.get(0).indexOf(':') + 1).split("=", 2);
                String verb = args.remove(0);
                if (verb.startsWith("signin:")) {
                    signIn(server, extra[0], extra[1]);
                } else if (verb.startsWith("object:")) {
                    intent.putExtra(extra[0], object(extra[1]));
                } else if (verb.startsWith("int:")) {
                    intent.putExtra(extra[0], Integer.parseInt(extra[1]));
                } else if (verb.startsWith("contact:")) {
                    contacts.add(new Object[] {extra[0], extra[1]});
                } else if (extra[1].startsWith("int:")) {
                    intent.putExtra(extra[0], Integer.parseInt(extra[1].substring(4)));
                } else if (extra[1].startsWith("long:")) {
                    intent.putExtra(extra[0], Long.parseLong(extra[1].substring(5)));
                } else if (extra[1].startsWith("boolean:")) {
                    intent.putExtra(extra[0], Boolean.parseBoolean(extra[1].substring(8)));
                } else if (verb.startsWith("long:")) {
                    intent.putExtra(extra[0], Long.parseLong(extra[1]));
                } else if (verb.startsWith("upload:")) {
                    upload(server, extra[0], new java.io.File(extra[1]));
                } else {
                    intent.putExtra(extra[0], extra[1]);
                }
            }
            if (!contacts.isEmpty()) {
                // The phone's contacts, as the contacts provider would answer a query for phone numbers.
                org.robolectric.fakes.RoboCursor cursor = new org.robolectric.fakes.RoboCursor();
                cursor.setColumnNames(Arrays.asList(android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER));
                cursor.setResults(contacts.toArray(new Object[0][]));
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver())
                        .setCursor(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cursor);
            }
            // As on a phone, its storage (where photos and picked files are kept) is there.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            // and the media store scans the file a camera is to shoot into (an app of target SDK
            // below 30 asks with a file Uri), which keeps its file Uri.
            Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
            push(intent, -1);
            show("start " + first);
            for (String step : args) {
                step = step.replace("$COOKIE", cookie).replace("$SMS", lastSmsCode(server));
                perform(step, server);
                show(step);
            }
            screenshot(System.getenv().getOrDefault("STUBS_RUN_PNG", "target/screen.png"));
        } finally {
            server.stop();
        }
    }

    private void signIn(StubServer server, String mobile, String password) throws Exception {
        perform("fetch:/do/salesman/personal/login=mobile=" + mobile + "&password=" + password, server);
        com.product.yiqianzhuang.model.UserSession session = com.product.yiqianzhuang.model.UserSession.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        session.setCookie(cookie);
        // As the sign-in screen does, the reply's user is kept too, so the app counts as signed in.
        String reply = asyncLines.get(asyncLines.size() - 1).substring("reply ".length());
        session.setUser(new org.json.JSONObject(reply).getJSONObject("datas"));
    }

    /** The media store's file scan (arg is the file's path): it answers with the file's own Uri. */
    private static class MediaScanner extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Posts the file as the web page's upload does: a multipart form, in the signed-in session. */
    private void upload(StubServer server, String customerAndType, java.io.File file) throws Exception {
        String[] to = customerAndType.split("/", 2);
        String boundary = "stubrunner" + System.nanoTime();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        String[][] fields = {{"customerId", to[0]}, {"fileType", to[1]}, {"fileName", file.getName()}};
        for (String[] field : fields) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                    + field[1] + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + file.getName()
                + "\"\r\n\r\n").getBytes("UTF-8"));
        body.write(java.nio.file.Files.readAllBytes(file.toPath()));
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/do/customer/fileAll/file-upload-web").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Cookie", cookie);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.getOutputStream().write(body.toByteArray());
        asyncLines.add("reply " + new String(conn.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** An object extra: CLASS{JSON} makes the class with its no-argument constructor and sets the fields named. */
    private static java.io.Serializable object(String spec) throws Exception {
        int brace = spec.indexOf('{');
        Class<?> type = Class.forName(spec.substring(0, brace));
        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object object = constructor.newInstance();
        org.json.JSONObject fields = new org.json.JSONObject(spec.substring(brace));
        for (java.util.Iterator<String> names = fields.keys(); names.hasNext(); ) {
            String name = names.next();
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            Class<?> kind = field.getType();
            if (kind == int.class) {
                field.setInt(object, fields.getInt(name));
            } else if (kind == long.class) {
                field.setLong(object, fields.getLong(name));
            } else if (kind == double.class) {
                field.setDouble(object, fields.getDouble(name));
            } else if (kind == boolean.class) {
                field.setBoolean(object, fields.getBoolean(name));
            } else if (kind == int[].class || kind == String[].class) {
                JSONArray values = fields.getJSONArray(name);
                Object array = java.lang.reflect.Array.newInstance(kind.getComponentType(), values.length());
                for (int i = 0; i < values.length(); i++) {
                    java.lang.reflect.Array.set(array, i, kind == int[].class ? (Object) values.getInt(i) : values.getString(i));
                }
                field.set(object, array);
            } else {
                field.set(object, fields.getString(name));
            }
        }
        return (java.io.Serializable) object;
    }

    private static String lastSmsCode(StubServer server) {
        String code = "";
        org.json.JSONArray sent = server.table("sms");
        for (int i = 0; i < sent.length(); i++) {
            code = sent.optJSONObject(i).optString("code", code);
        }
        return code;
    }

    private Activity current() {
        return stack.peek().get();
    }

    private void push(Intent intent, int requestCode) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        requestCodes.push(requestCode);
    }

    private void perform(String step, StubServer server) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String rest = colon < 0 ? "" : step.substring(colon + 1);
        switch (verb) {
            case "click":
                find(rest).performClick();
                break;
            case "item": {
                String[] parts = rest.split("=", 2);
                android.widget.AdapterView<?> list = list(find(parts[0]));
                int position = Integer.parseInt(parts[1]);
                layout(list.getRootView());
                View row = list.getChildAt(position - list.getFirstVisiblePosition());
                // A row that handles its own clicks (set by its adapter) is clicked itself.
                if (list.getOnItemClickListener() == null && row.hasOnClickListeners()) {
                    row.performClick();
                } else {
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
                break;
            }
            case "type": {
                String[] parts = rest.split("=", 2);
                ((TextView) find(parts[0])).setText(parts.length > 1 ? parts[1] : "");
                break;
            }
            case "link": {
                android.webkit.WebView web = webView(current().getWindow().getDecorView());
                if (web == null) {
                    throw new IllegalArgumentException("no web page on " + current().getLocalClassName());
                }
                android.webkit.WebViewClient client = web.getWebViewClient();
                if (client == null || !client.shouldOverrideUrlLoading(web, rest)) {
                    web.loadUrl(rest);
                }
                break;
            }
            case "enter": {
                TextView field = (TextView) find(rest);
                field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
                break;
            }
            case "back": {
                // the back key, as a person presses it: to a popup that shows, else the dialog in front, else the screen
                List<View> popups = popups();
                Dialog dialog = frontDialog();
                for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
                    android.view.KeyEvent key = new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK);
                    if (!popups.isEmpty()) {
                        popups.get(0).dispatchKeyEvent(key);
                    } else if (dialog != null) {
                        dialog.dispatchKeyEvent(key);
                    } else {
                        current().dispatchKeyEvent(key);
                    }
                }
                break;
            }
            case "wait":
                // the app's clock moves on as well, so work it put off (postDelayed) comes due
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(rest)));
                settle(Long.parseLong(rest));
                break;
            case "fetch": {
                String[] parts = rest.split("=", 2);
                java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(server.url() + parts[0]).openConnection();
                conn.setDoOutput(true);
                conn.getOutputStream().write((parts.length > 1 ? parts[1] : "").getBytes("UTF-8"));
                String setCookie = conn.getHeaderField("Set-Cookie");
                if (setCookie != null) {
                    cookie = setCookie.split(";")[0];
                }
                asyncLines.add("reply " + new String(conn.getInputStream().readAllBytes(), "UTF-8"));
                return;
            }
            case "pick":
                answerOutside(new java.io.File(rest));
                break;
            case "call":
                // As from JavaScript, the call returns at once and its work goes on.
                callModule(rest);
                return;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        settle(300);
    }

    /** Runs the main looper for a while, following activities that start or finish. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult forResult = shadowOf(current()).getNextStartedActivityForResult();
            Intent plain = shadowOf(current()).getNextStartedActivity();
            Intent next = forResult != null ? forResult.intent : plain;
            if (next != null && next.getComponent() != null) {
                push(next, forResult != null ? forResult.requestCode : -1);
                continue;
            }
            if (next != null && forResult != null) {
                outside = forResult;
                asyncLines.add("[asks another app] " + next.getAction());
            }
            if (current().isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.pop();
                int requestCode = requestCodes.pop();
                ShadowActivity finished = shadowOf(done.get());
                done.pause().stop().destroy();
                if (requestCode >= 0) {
                    shadowOf(current()).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
                }
                stack.peek().restart().resume();
                continue;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Answers the open request to another app with the picture: as the camera or the gallery would. */
    private void answerOutside(java.io.File picture) throws Exception {
        if (outside == null) {
            throw new IllegalArgumentException("no request to another app is open");
        }
        Intent request = outside.intent;
        outside = null;
        Intent data = null;
        Object output = request.getExtras() == null ? null : request.getExtras().get(android.provider.MediaStore.EXTRA_OUTPUT);
        if (output instanceof android.net.Uri) {
            java.nio.file.Files.copy(picture.toPath(), new java.io.File(((android.net.Uri) output).getPath()).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } else {
            android.net.Uri uri = android.net.Uri.parse("content://stubrunner.gallery/images/" + (++picks));
            org.robolectric.fakes.RoboCursor cursor = new org.robolectric.fakes.RoboCursor();
            cursor.setColumnNames(java.util.Collections.singletonList(android.provider.MediaStore.MediaColumns.DATA));
            cursor.setResults(new Object[][]{{picture.getAbsolutePath()}});
            shadowOf(current().getContentResolver()).setCursor(uri, cursor);
            data = new Intent().setData(uri);
        }
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, data);
    }

    private View find(String idName) {
        String pkg = idName.startsWith("android:") ? "android" : current().getPackageName();
        String name = idName.substring(idName.indexOf(':') + 1);
        int id = current().getResources().getIdentifier(name, "id", pkg);
        // what is in front first: a popup that shows, the dialog in front, the screen
        View view = null;
        for (View popup : popups()) {
            if (view == null) {
                view = popup.findViewById(id);
            }
        }
        Dialog dialog = frontDialog();
        if (view == null && dialog != null) {
            view = dialog.getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            view = current().getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view with id " + idName + " on " + current().getLocalClassName());
        }
        return view;
    }

    /** The list view itself, or the first list inside the view (such as a pull-down view's list). */
    private static android.widget.AdapterView<?> list(View view) {
        if (view instanceof android.widget.AdapterView) {
            return (android.widget.AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.AdapterView<?> list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The newest dialog that shows over the screen in front; a dialog of a screen behind is not in front. */
    private Dialog frontDialog() {
        Dialog front = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && owner(dialog.getContext()) == current()) {
                front = dialog;
            }
        }
        return front;
    }

    /** The activity a dialog's or a popup's context belongs to, or null. */
    private static Activity owner(android.content.Context context) {
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The shown popup windows (such as a PopupWindow's drop-down) of the screen in front, newest first. */
    private List<View> popups() {
        List<View> popups = new ArrayList<>();
        for (View view : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.getClass().getName().endsWith("PopupDecorView") && view.isShown() && owner(view.getContext()) == current()) {
                popups.add(0, view);
            }
        }
        return popups;
    }

    private void callModule(String call) throws Exception {
        String[] parts = call.split("=", 2);
        String moduleName = parts[0].substring(0, parts[0].lastIndexOf('.'));
        String methodName = parts[0].substring(parts[0].lastIndexOf('.') + 1);
        JSONArray json = new JSONArray(parts.length > 1 ? parts[1] : "[]");
        ReactContext context = ((ReactActivity) current()).getReactContext();
        for (NativeModule module : context.getNativeModules()) {
            if (!module.getName().equals(moduleName)) {
                continue;
            }
            for (Method method : module.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        if (types[i] == Callback.class && i >= json.length()) {
                            values[i] = (Callback) result -> {
                                synchronized (asyncLines) {
                                    asyncLines.add("callback " + methodName + " " + Arrays.deepToString(result));
                                }
                            };
                        } else if (types[i] == Integer.class || types[i] == int.class) {
                            values[i] = json.getInt(i);
                        } else if (types[i] == Double.class || types[i] == double.class) {
                            values[i] = json.getDouble(i);
                        } else if (types[i] == Boolean.class || types[i] == boolean.class) {
                            values[i] = json.getBoolean(i);
                        } else {
                            values[i] = json.isNull(i) ? null : json.getString(i);
                        }
                    }
                    method.invoke(module, values);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no React method " + parts[0]);
    }

    /** Prints what the screen shows now: its texts, an open dialog's, a new toast, JS events. */
    private void show(String step) {
        Activity activity = current();
        System.out.println("== " + step + " -> " + activity.getLocalClassName());
        StringBuilder screen = new StringBuilder();
        layout(activity.getWindow().getDecorView());
        // drawn as a device draws what it shows (some views, such as the crop view, set up on their first draw)
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        texts(activity.getWindow().getDecorView(), "  ", screen);
        Dialog dialog = frontDialog();
        if (dialog != null) {
            screen.append("  [dialog]\n");
            layout(dialog.getWindow().getDecorView());
            texts(dialog.getWindow().getDecorView(), "    ", screen);
        }
        for (View popup : popups()) {
            screen.append("  [popup]\n");
            layout(popup);
            texts(popup, "    ", screen);
        }
        System.out.print(screen.toString().equals(screenShown) ? "  (screen unchanged)\n" : screen);
        screenShown = screen.toString();
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != toastShown) {
            System.out.println("  [toast] " + toast);
            toastShown = toast;
        }
        if (activity instanceof ReactActivity) {
            List<Object[]> calls = ((ReactActivity) activity).getReactContext().getJSCalls();
            for (; jsCallsShown < calls.size(); jsCallsShown++) {
                System.out.println("  event " + Arrays.deepToString(calls.get(jsCallsShown)));
            }
        }
        synchronized (asyncLines) {
            for (String line : asyncLines) {
                System.out.println("  " + line);
            }
            asyncLines.clear();
        }
    }

    private static void layout(View root) {
        android.util.DisplayMetrics metrics = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /** The first shown web page under the view, or null. */
    private static android.webkit.WebView webView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView web = webView(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    private static void texts(View view, String indent, StringBuilder into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.webkit.WebView) {
            into.append(indent).append("[web] ").append(((android.webkit.WebView) view).getUrl()).append('\n');
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                into.append(indent).append(shown.toString().replace("\n", "\n" + indent)).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), indent, into);
            }
        }
    }

    private void screenshot(String path) throws Exception {
        View root = current().getWindow().getDecorView();
        layout(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog dialog = frontDialog();
        if (dialog != null) {
            View dialogRoot = dialog.getWindow().getDecorView();
            dialogRoot.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() * 9 / 10, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
            dialogRoot.layout(0, 0, dialogRoot.getMeasuredWidth(), dialogRoot.getMeasuredHeight());
            canvas.drawColor(0x80000000);
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }
}
