/*
 * Singleton queue for customer materials. upload copies the task into a CustomerUpLoadTaskModel,
 * lets CustomerFileSplitterUtil cut the file into part tasks using the session cookie, and runs
 * every part on the shared TaskPool. PartsListener receives the parts' callbacks on their threads
 * and posts progress and the final result to the main thread. There UploadState updates the task
 * and starts the next one.
 */
package com.product.yiqianzhuang.activity.upload.state;

import com.product.yiqianzhuang.MaterialUpload.CustomerFilePartUploadTask;
import com.product.yiqianzhuang.MaterialUpload.CustomerFileSplitterUtil;
import com.product.yiqianzhuang.MaterialUpload.CustomerUpLoadTaskModel;
import com.product.yiqianzhuang.MaterialUpload.FileUpLoadProgressLinstener;
import com.product.yiqianzhuang.MaterialUpload.TaskPool;
import com.product.yiqianzhuang.activity.upload.internal.UploadTask;
import com.product.yiqianzhuang.model.UserSession;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 客户材料的上传队列（全应用一个）：每个文件分为5个分包同时上传（CustomerFileSplitterUtil），分包都到了服务器才算完成
 */
public class UploadCustomerState extends UploadState {

    private static UploadCustomerState instance;

    private UploadCustomerState() {
    }

    /**
     * Synchronized so that two threads asking at once still get one queue.
     */
    public static synchronized UploadCustomerState getInstance() {
        if (instance == null) {
            instance = new UploadCustomerState();
        }
        return instance;
    }

    @Override
    protected void upload(UploadTask task) {
        CustomerUpLoadTaskModel model = new CustomerUpLoadTaskModel();
        model.setFileSize(task.getFileSize());
        model.setUploadPath(task.getUploadUrl());
        // Requests five parallel parts for the file.
        model.setThreadNum(5);
        model.setMaterialName(task.getMaterialName());
        model.setLocalFilePath(task.getFilePath());
        model.setFileType(task.getFileType());
        model.setCustomerId(task.getCustomerId());
        model.setTagName(task.getTagName());
        model.setUploadState(1);
        PartsListener listener = new PartsListener(this, task);
        model.setProgressListener(listener);
        // The cookie is read from UserSession using the context set through setContext, so
        // setContext must be called before the first upload.
        CustomerFileSplitterUtil splitter = new CustomerFileSplitterUtil(UserSession.getInstance(context).getCookie(), model);
        // The parts are stored on the listener before any of them is started, so a failure can
        // reach all of them.
        listener.parts = splitter.getFilePartUploadTasks();
        for (CustomerFilePartUploadTask part : listener.parts) {
            TaskPool.getInstance().runTask(part);
        }
    }

    /**
     * 一个文件各分包的进度和结果（在分包线程中调用，转到主线程）。一个分包失败即整个文件这次上传失败，其余分包停下。
     */
    private static class PartsListener implements FileUpLoadProgressLinstener {
        private final UploadCustomerState state;
        private final UploadTask task;
        /**
         * Set by the first success or failure. Later callbacks for the same file are ignored, so
         * finished runs once per attempt.
         */
        private final AtomicBoolean ended = new AtomicBoolean();
        ArrayList<CustomerFilePartUploadTask> parts;

        PartsListener(UploadCustomerState state, UploadTask task) {
            this.state = state;
            this.task = task;
        }

        @Override
        public void onUpLoadSucess() {
            if (ended.compareAndSet(false, true)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        state.finished(task, true, "");
                    }
                });
            }
        }

        @Override
        public void onUpLoadSize(int uploadSize, final long size) {
            // Progress that arrives after the end is dropped, so it cannot change a task that is
            // already finished or queued again.
            if (!ended.get()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // size is added to the task as the number of newly sent bytes.
                        state.progress(task, size);
                    }
                });
            }
        }

        @Override
        public void onUpLoadFail() {
            if (ended.compareAndSet(false, true)) {
                for (CustomerFilePartUploadTask part : parts) {
                    // Stops the remaining parts by clearing their state flag before the failure is
                    // reported.
                    part.setState(false);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        state.finished(task, false, "");
                    }
                });
            }
        }
    }
}
