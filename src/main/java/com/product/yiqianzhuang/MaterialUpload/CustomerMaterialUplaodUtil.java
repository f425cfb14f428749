/*
 * Queues file-upload tasks and runs one at a time. addMaterialUploadTask attaches a progress
 * listener to a task and appends it. startUploadTask takes the first task in state 0, splits it
 * with a new CustomerFileSplitterUtil and submits each part to TaskPool. The listener callbacks
 * post their work to the handler set by addHandler, so queue changes caused by parts run on that
 * handler's thread. After a task succeeds or fails, doNextTask starts the next waiting one, and
 * each change reaches registered observers through notifySideViewObservers with a type code from 1
 * to 4.
 */
package com.product.yiqianzhuang.MaterialUpload;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

/**
 * Discription: 文件上传管理类--单例模式
 */

public class CustomerMaterialUplaodUtil implements SideViewObservable {

    /**
     * Splitter for the task started most recently; null until the first start. stopUploadTask
     * compares its model's local path to decide whether the running parts belong to the given
     * task.
     */
    private CustomerFileSplitterUtil splitterUtil;
    // 如果上一个线程未运行完就又被通知运行，就不会生成新的上传文件的线程
    private boolean isRunning = false;
    // 标志位 表示有文件上传完成
    private boolean hasFileUpload = false;
    // 创建的上传文件的 runnable线程
    private ArrayList<CustomerFilePartUploadTask> fileUpLoadThreadList;
    private Context mContext;
    /**
     * Every task added and not yet removed, in the order added; failed and paused tasks stay here.
     * getTaskList hands out this same list, so callers index it live.
     */
    private ArrayList<CustomerUpLoadTaskModel> taskModels;
    /**
     * Bytes reported since the last progress notification; reset to 0 after each one.
     */
    private long progressFront;
    /**
     * Share of the current file, in percent, that progressFront stands for.
     */
    private double count;
    private ArrayList<SideViewObserver> observers = new ArrayList<>();
    /**
     * Passed to each new splitter, so a changed cookie only affects tasks started after the
     * change.
     */
    private String cookie;
    private Handler handler;


    /**
     * Class initialisation by the JVM runs once, so INSTANCE is built a single time even if
     * getInstance is first called from several threads.
     */
    private static class SingletonHolder {
        // 类级的内部类，也就是静态的成员式内部类，该内部类的实例与外部类的实例 没有绑定关系，而且只有被调用到才会装载，从而实现了延迟加载
        public static final CustomerMaterialUplaodUtil INSTANCE = new CustomerMaterialUplaodUtil();
    }

    // 私有化构造函数
    private CustomerMaterialUplaodUtil() {
        taskModels = new ArrayList<CustomerUpLoadTaskModel>();
    }

    //判断是否正在运行
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Every caller gets the same object, so the queue, observers and handler are shared by all of
     * them.
     */
    public static CustomerMaterialUplaodUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void addHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 添加文件上传任务
     *
     * @param taskModel 上传任务
     */
    public void addMaterialUploadTask(final CustomerUpLoadTaskModel taskModel) {

        // The three callbacks only post work to handler, so addHandler must have been called
        // before any part reports back.
        taskModel.setProgressListener(new FileUpLoadProgressLinstener() {
            @Override
            public void onUpLoadSucess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("打印", taskModels.size() + "");
                        removeUploadTask(taskModel);
                        // Starts the next waiting task if nothing is running; when one starts,
                        // observers get a second type-3 event with the same count.
                        boolean hasNextWork = doNextTask();
                        if (hasNextWork) {
                            notifySideViewObservers(taskModels.size(), 3);
                        }
                        // The task has already left the list, so state 2 is seen only by code that
                        // still holds this object.
                        taskModel.setUploadState(2);
                        hasFileUpload = true;
                    }
                });

            }

            @Override
            public void onUpLoadSize(int partId, final long size) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // setUploadSize adds to the running total rather than replacing it.
                        taskModel.setUploadSize(size);
                        progressFront += size;
                        // Example: fileSize 1,000,000 and a report of 30,000 give 3.0, so no
                        // event; a second 30,000 makes 60,000 and 6.0, which notifies type 1 and
                        // resets the sum.
                        count = (double) (progressFront * 100) / (double) taskModel.getFileSize();
                        if (count > 5) {
                            notifySideViewObservers(taskModels.size(), 1);
                            progressFront = 0;
                        }
                    }
                });
            }

            @Override
            public void onUpLoadFail() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("打印", taskModels.size() + "");

                        // A paused task (4) keeps its paused state when a part fails. Any other
                        // state becomes failed (3) and stays in the list, where getUpLoadTask
                        // skips it. Its other parts stop, and the next task may start.
                        if (taskModel.getUploadState() != 4) {
                            taskModel.setUploadState(3);
                        }
                        stopUploadTask(taskModel);
                        boolean hasNextWork = doNextTask();
                        if (hasNextWork) {
                            notifySideViewObservers(taskModels.size(), 3);
                        }
                    }
                });
            }
        });

        // Adding does not start an upload; the caller has to call startUploadTask.
        taskModels.add(taskModel);
        notifySideViewObservers(taskModels.size(), 2);

    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * Tasks count as duplicates when they share a local path, whatever their state, so a failed
     * task still in the list also matches.
     */
    public boolean hasTask(CustomerUpLoadTaskModel taskModel) {
        boolean hasTask = false;
        for (int i = 0; i < taskModels.size(); i++) {
            if (taskModels.get(i).getLocalFilePath().equals(taskModel.getLocalFilePath())) {
                hasTask = true;
            }
        }
        return hasTask;
    }

    public void removeUploadTask(CustomerUpLoadTaskModel taskModel) {

        // CustomerUpLoadTaskModel defines no equals, so only this exact object is removed. A task
        // not in the list still causes a stop attempt and a type-3 event.
        taskModels.remove(taskModel);
        stopUploadTask(taskModel);
        notifySideViewObservers(taskModels.size(), 3);

    }


    /**
     * Does nothing before the first start, or when the active splitter belongs to another file.
     * Part tasks are only flagged with setState(false), and the next task may start.
     */
    public void stopUploadTask(CustomerUpLoadTaskModel taskModel) {
        if (splitterUtil != null) {
            if (splitterUtil.getUploadModel().getLocalFilePath().equals(taskModel.getLocalFilePath())) {
                for (int i = 0; i < fileUpLoadThreadList.size(); i++) {
                    fileUpLoadThreadList.get(i).setState(false);
                }
                // Clearing the flag lets the next startUploadTask pick a new task.
                isRunning = false;
            }
        }
    }

    //失败了重新上传
    public void reLoadTask(CustomerUpLoadTaskModel taskModel) {
        // Removing and adding again installs a fresh listener and moves the task to the end of the
        // list. The task must already be in state 0 to be picked, and an earlier waiting task is
        // started first.
        removeUploadTask(taskModel);
        addMaterialUploadTask(taskModel);
        startUploadTask();
    }

    /**
     * Starts the first task in state 0. It is set to 1 before its parts are submitted, so it is
     * not picked again. Returns false when none is waiting, or while another task is uploading.
     */
    public boolean startUploadTask() {

        boolean startState = false;
        // getUpLoadTask is skipped while running. When it is called, it also sends a type-2 or
        // type-4 event.
        CustomerUpLoadTaskModel curModel = isRunning ? null : getUpLoadTask();

        if (curModel != null) {
            fileUpLoadThreadList = null;
            // A new splitter is built for each start, and its part tasks replace the previous
            // list.
            splitterUtil = new CustomerFileSplitterUtil(cookie, curModel);
            fileUpLoadThreadList = splitterUtil.getFilePartUploadTasks();
            isRunning = true;
            curModel.setUploadState(1);

            for (int i = 0; i < fileUpLoadThreadList.size(); i++) {
                TaskPool.getInstance().runTask(fileUpLoadThreadList.get(i));
            }
            startState = true;
        }
        return startState;

    }

    //当上传完成后,继续从任务队列中取任务
    public boolean doNextTask() {
        boolean hasNext = false;
        if (startUploadTask()) {
            hasNext = true;
        }
        return hasNext;
    }

    public ArrayList<CustomerUpLoadTaskModel> getTaskList() {
        return taskModels;
    }

    /**
     * Scans in list order and returns the first task in state 0. Example: states [3, 4, 0, 0] give
     * the task at index 2. With none waiting it clears isRunning and sends type 4; otherwise it
     * sends type 2.
     */
    private CustomerUpLoadTaskModel getUpLoadTask() {

        CustomerUpLoadTaskModel task = null;

        if (taskModels.size() > 0) {
            for (int i = 0; i < taskModels.size(); i++) {
                task = taskModels.get(i);
                if (task.getUploadState() == 0) {
                    break;
                }
                task = null;
            }
            // 任务列表中没有未上传的任务
            if (task == null) {
                isRunning = false;
                notifySideViewObservers(taskModels.size(), 4);

                return task;
            }
            notifySideViewObservers(taskModels.size(), 2);

            return task;
        } else if (taskModels.size() == 0) {
            isRunning = false;
            notifySideViewObservers(0, 4);

            return task;
        }

        return task;
    }

    public boolean hasFileUpload() {
        return hasFileUpload;
    }

    /**
     * Lets a caller clear the flag once it has read hasFileUpload.
     */
    public void setHasFileUpload(boolean hasUpload) {
        this.hasFileUpload = hasUpload;
    }

    @Override
    public void addSideViewObserver(SideViewObserver sideViewObserver) {
        observers.add(sideViewObserver);
    }

    @Override
    public void deleteSideViewObserver(SideViewObserver sideViewObserver) {
        observers.remove(sideViewObserver);
    }

    @Override
    public void notifySideViewObservers(Object data, int type) {
        // Types: 1 progress with no data, 2 task added or picked, 3 task ended or removed, 4
        // nothing left waiting. data is the list size, boxed as an Integer.
        switch (type) {
            case 1:
                //更新进度
                for (SideViewObserver sideViewObserver : observers) {
                    sideViewObserver.updateProgress();
                }
                break;
            case 2:
                //每添加一个上传任务通知一次
                for (SideViewObserver sideViewObserver : observers) {
                    sideViewObserver.addNewUploadTask(data);
                }
                break;
            case 3:
                //当线程真实上传完成后(包括失败状态)
                for (SideViewObserver sideViewObserver : observers) {
                    sideViewObserver.updateSucceed(data);
                }
                break;
            case 4:
                //全部上传结束
                for (SideViewObserver sideViewObserver : observers) {
                    sideViewObserver.updateAllSucceed(data);
                }
                break;

        }
    }

}
