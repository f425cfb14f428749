/*
 * Holds one process-wide fixed pool of five threads. Callers get the single instance and submit
 * runnables, which run at most five at a time while the rest wait in the pool's queue.
 */
package com.product.yiqianzhuang.MaterialUpload;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Discription: 分包上传线程池--单例模式，每个文件的分包同时上传
 */
public class TaskPool {

    private static final TaskPool INSTANCE = new TaskPool();

    // 每个文件分为5个分包上传
    private final ExecutorService executor = Executors.newFixedThreadPool(5);

    private TaskPool() {
    }

    public static TaskPool getInstance() {
        return INSTANCE;
    }

    public void runTask(Runnable task) {
        executor.execute(task);
    }
}
