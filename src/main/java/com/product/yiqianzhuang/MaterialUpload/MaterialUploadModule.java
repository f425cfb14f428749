/*
 * Exposes the upload queue to React Native JavaScript and sends queue events back as device
 * events. Each bridge method posts its work to one low-priority HandlerThread. The same handler is
 * given to the queue, so module calls and upload callbacks run one after another on that thread.
 * InitWithCookie must be called first, because it fetches the shared queue, registers this module
 * as an observer and installs the handler, and the other methods use uploadUtil without a null
 * check. Positions sent from JavaScript index the queue's live task list.
 */
package com.product.yiqianzhuang.MaterialUpload;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.util.ArrayList;

public class MaterialUploadModule extends ReactContextBaseJavaModule implements SideViewObserver {

    private CustomerMaterialUplaodUtil uploadUtil;
    private Context context;
    /**
     * Set by changUpLoadStyle and getCustomerMateriaUpLoadData; deleteUploadTask reads it, so one
     * of those has to run first.
     */
    private ArrayList<CustomerUpLoadTaskModel> taskModels;
    private ReactApplicationContext reactContext;
    private HandlerThread ht;
    private Handler handler;

    public MaterialUploadModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.context = reactContext.getBaseContext();
        ht = new HandlerThread("com.eqianzhuang.uploadMaterial");
        ht.setPriority(Thread.MIN_PRIORITY);
        ht.start();
        // The handler is bound to ht's looper, so posted runnables run in order on that background
        // thread.
        handler = new Handler(ht.getLooper());
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name.
        return "UploadMaterialMananger";
    }

    @ReactMethod
    public void setCookie(final String cookie) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                uploadUtil.setCookie(cookie);
            }
        });
    }

    @ReactMethod
    public void InitWithCookie(final String cookie) {
        final MaterialUploadModule module = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                uploadUtil = CustomerMaterialUplaodUtil.getInstance();
                uploadUtil.setCookie(cookie);
                uploadUtil.addSideViewObserver(module);
                uploadUtil.addHandler(handler);
            }
        });
    }

    @ReactMethod
    public void UpLoadTask(final String fileStr,
                           final String reFileName,
                           final String hosName,
                           final String customerId,
                           final Integer fileType,
                           final String tagName,
                           final Callback callback) {
        final MaterialUploadModule module = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                File file;
                // A content URI is turned into a file path by reading the MediaStore DATA column
                // through the current activity.
                if (fileStr.contains("content://")) {
                    Uri uri = Uri.parse(fileStr);
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor actualimagecursor = module.getCurrentActivity().managedQuery(uri, proj, null, null, null);
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    String img_path = actualimagecursor.getString(actual_image_column_index);
                    file = new File(img_path);
                } else {
                    file = new File(fileStr);
                }
                // File.length returns 0 for a missing file as well as an empty one, so neither is
                // queued, but the callback still fires.
                if ((file.length() == 0)) {
                    callback.invoke("");
                } else {
                    CustomerUpLoadTaskModel taskModel = new CustomerUpLoadTaskModel();
                    taskModel.setFileSize(file.length());
                    taskModel.setLocalFilePath(file.getPath());
                    taskModel.setMaterialName(reFileName);
                    taskModel.setCustomerId(customerId);
                    taskModel.setFileType(fileType);
                    taskModel.setThreadNum(5);
                    // The upload URL is the given host plus a fixed path.
                    taskModel.setUploadPath(hosName + "/do/customer/file/customerFile-upload");
                    taskModel.setUploadState(0);
                    taskModel.setTagName(tagName);

                    // A task whose path is already queued is dropped, and the callback still gets
                    // "".
                    if (!uploadUtil.hasTask(taskModel)) {
                        uploadUtil.addMaterialUploadTask(taskModel);
                        // If an upload is running, the new task waits until doNextTask picks it
                        // up.
                        if (!uploadUtil.isRunning()) {
                            uploadUtil.startUploadTask();
                        }
                    }
                    callback.invoke("");
                }
            }
        });
    }


    //切换任务的上传状态
    @ReactMethod
    public void changUpLoadStyle(final Integer position, final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                taskModels = uploadUtil.getTaskList();
                // Transitions: 1 becomes 4 (its parts are stopped and the next waiting task may
                // start); 4 becomes 0 and is started if nothing runs; 3 becomes 0 and is queued
                // again at the end. States 0 and 2 are left as they are.
                CustomerUpLoadTaskModel taskModel = taskModels.get(position);
                if (taskModels.get(position).getUploadState() == 1) {
                    taskModels.get(position).setUploadState(4);
                    uploadUtil.stopUploadTask(taskModels.get(position));
                    uploadUtil.startUploadTask();
                } else if (taskModels.get(position).getUploadState() == 4) {
                    taskModels.get(position).setUploadState(0);
                    uploadUtil.startUploadTask();
                } else if (taskModels.get(position).getUploadState() == 3) {
                    taskModels.get(position).setUploadState(0);
                    uploadUtil.reLoadTask(taskModels.get(position));
                }
                // A retried task moves to the end of the list: the answer is its own state.
                callback.invoke(taskModel.getUploadState());
            }
        });

    }

    //获取上传任务列表数据
    @ReactMethod
    public void getCustomerMateriaUpLoadData(final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                taskModels = uploadUtil.getTaskList();
                WritableArray data = Arguments.createArray();

                for (int i = 0; i < taskModels.size(); i++) {
                    WritableMap mapObject = Arguments.createMap();

                    // Null for non-image tasks unless setIconPath was used.
                    mapObject.putString("iconPath", taskModels.get(i).getIconPath());
                    mapObject.putString("tagName", taskModels.get(i).getTagName());
                    mapObject.putInt("uploadState", taskModels.get(i).getUploadState());
                    // Sends a fraction instead of a percent, so 25.0 becomes 0.25.
                    mapObject.putDouble("upLoadPercent", taskModels.get(i).getUpLoadPercent() / 100);
                    data.pushMap(mapObject);
                }
                callback.invoke(data);
            }
        });
    }

    //删除上传任务
    @ReactMethod
    public void deleteUploadTask(final Integer position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removes the task at position in the cached list, then starts a waiting task if
                // none is running.
                uploadUtil.removeUploadTask(taskModels.get(position));
                uploadUtil.doNextTask();
            }
        });
    }

    //SideViewObserver
    @Override
    public void updateProgress() {
        WritableMap params = Arguments.createMap();
        // Progress events carry no data; JavaScript has to ask for the list to read the
        // percentages.
        sendEvent(reactContext, "updateProgress", params);
    }

    @Override
    public void addNewUploadTask(Object object) {
        WritableMap params = Arguments.createMap();
        if (object == null) {
            params.putInt("count", 0);
        } else {
            // The queue always passes the list size, so the cast holds for its events.
            params.putInt("count", (Integer) object);
        }
        sendEvent(reactContext, "addNewUploadTask", params);
    }

    @Override
    public void updateSucceed(Object object) {
        WritableMap params = Arguments.createMap();
        if (object == null) {
            params.putInt("count", 0);
        } else {
            params.putInt("count", (Integer) object);
        }
        sendEvent(reactContext, "updateSucceed", params);
    }

    @Override
    public void updateAllSucceed(Object object) {
        WritableMap params = Arguments.createMap();
        if (object == null) {
            params.putInt("count", 0);
        } else {
            params.putInt("count", (Integer) object);
        }
        sendEvent(reactContext, "updateAllSucceed", params);
    }


    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        // The event name passed to emit is the name JavaScript listeners subscribe to.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

}
