/*
 * Singleton queue for order materials. upload sends the file as one multipart request through the
 * shared Uploader, with order, material type, tag, name and size as form fields. OrderFileCallback
 * turns the uploader's percent values into byte counts and posts progress and results to the main
 * thread for UploadState.
 */
package com.product.yiqianzhuang.activity.upload.state;

import com.product.yiqianzhuang.activity.upload.internal.UploadTask;
import com.product.yiqianzhuang.network.UploadCallback;
import com.product.yiqianzhuang.network.Uploader;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单材料的上传队列（全应用一个）：每个文件以一个multipart请求传到任务的上传地址，带上订单、材料类型和分类
 */
public class UploadMaterialState extends UploadState {

    private static UploadMaterialState instance;

    private UploadMaterialState() {
    }

    public static synchronized UploadMaterialState getInstance() {
        if (instance == null) {
            instance = new UploadMaterialState();
        }
        return instance;
    }

    @Override
    protected void upload(UploadTask task) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", task.getOrderId());
        params.put("orderFileTypeId", task.getOrderFileTypeId());
        params.put("tag", task.getTag());
        params.put("fileName", task.getMaterialName());
        params.put("fileSize", task.getFileSize());
        Uploader uploader = Uploader.getInstance();
        // Uploader is shared, so the callback set here is replaced when the next task is uploaded.
        uploader.setCallback(new OrderFileCallback(this, task));
        // The file is sent in the form part named Filedata.
        uploader.upload(task.getFilePath(), "Filedata", task.getUploadUrl(), params);
    }

    /**
     * 一个文件的上传进度和结果（在上传线程中调用，转到主线程）
     */
    private static class OrderFileCallback implements UploadCallback {
        private final UploadMaterialState state;
        private final UploadTask task;
        /**
         * The last percent reported, starting at 0, used to turn percents into byte increments.
         */
        private int lastProgress;

        OrderFileCallback(UploadMaterialState state, UploadTask task) {
            this.state = state;
            this.task = task;
        }

        @Override
        public void onUploadProgress(final int progress) {
            if (progress == lastProgress) {
                return;
            }
            // Converts the step in percent to bytes. With a 2000-byte file, going from 30 to 45
            // gives 2000*15/100 = 300 bytes, which progress adds to uploadedSize. Repeats of the
            // same percent are already dropped above.
            final long bytes = task.getFileSize() * (progress - lastProgress) / 100;
            lastProgress = progress;
            post(new Runnable() {
                @Override
                public void run() {
                    state.progress(task, bytes);
                }
            });
        }

        @Override
        public void onUploadSuccess(final int errcode, final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The server answered. Error code 0 is success; any other code is a failure
                    // carrying the server's message, and the task is retried if it allows.
                    state.finished(task, errcode == 0, message);
                }
            });
        }

        @Override
        public void onUploadFailed(int errCode) {
            post(new Runnable() {
                @Override
                public void run() {
                    // There was no server answer, so the failure reason is a fixed network
                    // message.
                    state.finished(task, false, "网络连接失败");
                }
            });
        }
    }
}
