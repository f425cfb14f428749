/*
 * Base queue shared by the customer and order uploaders. Tasks run one at a time in list order,
 * and each subclass's upload reports back through progress and finished on the main thread.
 * finished calls start again to take the next waiting task. Every change notifies the registered
 * listeners with the count of tasks still waiting or uploading.
 */
package com.product.yiqianzhuang.activity.upload.state;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.product.yiqianzhuang.activity.upload.internal.UploadTask;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.widget.slidemenu.listener.SlideMenuListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 上传队列：任务按加入的顺序一个一个上传，完成和失败的任务留在列表中（可删除），失败的任务在允许的次数内重传。
 * 状态在主线程中改变，每次改变都通知监听者。
 */
public abstract class UploadState {

    protected Context context;
    private final ArrayList<UploadTask> tasks = new ArrayList<UploadTask>();
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without
     * breaking the loop.
     */
    private final List<SlideMenuListener> listeners = new CopyOnWriteArrayList<SlideMenuListener>();
    private boolean running;
    private boolean hasNewUpload;

    /** 上传时带上这个应用的登录会话 */
    public void setContext(Context context) {
        // Keeps the application context, so the singleton queue holds no activity.
        this.context = context.getApplicationContext();
        UserSession.getInstance(context);
    }

    public void addListener(SlideMenuListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SlideMenuListener listener) {
        listeners.remove(listener);
    }

    public void addTask(UploadTask task) {
        tasks.add(task);
        notifyChanged();
    }

    /** 同一个本地文件已在等待或上传中 */
    public boolean containsTask(UploadTask task) {
        for (UploadTask queued : tasks) {
            // Only tasks with status 0 or 1 count, so a finished or failed upload of the same path
            // can be queued again.
            if (queued.getStatus() <= 1 && queued.getFilePath() != null && queued.getFilePath().equals(task.getFilePath())) {
                return true;
            }
        }
        return false;
    }

    /** 全部任务（列表本身，删除一项即不再上传它） */
    public ArrayList getTasks() {
        return tasks;
    }

    public boolean isRunning() {
        return running;
    }

    /** 上传第一个等待中的任务；没有时停下 */
    public void start() {
        // Takes the first task in the list with status 0. A retried task keeps its place, so it
        // runs before later waiting tasks but after earlier ones.
        UploadTask next = null;
        for (UploadTask task : tasks) {
            if (task.getStatus() == 0) {
                next = task;
                break;
            }
        }
        // running is false when nothing is waiting, which shows callers that the queue has
        // stopped.
        running = next != null;
        if (next != null) {
            next.setStatus(1);
            // Progress restarts from zero on each attempt, including retries.
            next.setUploadedSize(0);
            upload(next);
        }
        notifyChanged();
    }

    /** 开始上传这个任务，结束时（在主线程）调用finished */
    protected abstract void upload(UploadTask task);

    /** 上传又传出了bytes个字节；显示的状态变了（百分比）才通知 */
    protected void progress(UploadTask task, long bytes) {
        String before = task.getStatusText();
        task.setUploadedSize(task.getUploadedSize() + bytes);
        // Comparing the texts limits notifications. With a 1000-byte file at 450 bytes, adding 5
        // bytes keeps 45% and sends nothing, while adding 10 makes 46% and notifies.
        if (!before.equals(task.getStatusText())) {
            notifyChanged();
        }
    }

    /** 任务上传结束：成功，或失败（还能重传时排回队列），然后上传下一个 */
    protected void finished(UploadTask task, boolean success, String message) {
        if (success) {
            task.setStatus(2);
            hasNewUpload = true;
        } else if (task.getRetries() < task.getMaxRetries()) {
            task.setRetries(task.getRetries() + 1);
            task.setStatus(0);
        } else {
            task.setStatus(3);
            task.setFailMessage(message);
        }
        // Always moves on to the next task, which also sends the change notification.
        start();
    }

    /** 有上传完成、还没提交审核的材料 */
    public boolean hasNewUpload() {
        return hasNewUpload;
    }

    public void setHasNewUpload(boolean hasNewUpload) {
        this.hasNewUpload = hasNewUpload;
    }

    /** 通知监听者，带上尚未上传完的任务数 */
    protected void notifyChanged() {
        int pending = 0;
        for (UploadTask task : tasks) {
            // The pending count includes only waiting and uploading tasks.
            if (task.getStatus() <= 1) {
                pending++;
            }
        }
        for (SlideMenuListener listener : listeners) {
            listener.onStateChanged(pending);
        }
    }

    /** 上传线程的结果转到主线程处理 */
    protected static void post(Runnable runnable) {
        // Lets upload threads hand their results to the main thread, where all task and list
        // changes happen.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
