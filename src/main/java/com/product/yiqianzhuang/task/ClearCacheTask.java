/*
 * Collects files from two folders under external storage in prepare, deletes them in
 * doInBackground and hands the count to the callback when done. The file list must be filled
 * before execution: the no-argument constructor calls prepare itself, while the two-argument
 * constructor leaves the list empty until prepare is called.
 */
package com.product.yiqianzhuang.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.product.yiqianzhuang.utility.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 清理缓存：删除图片缓存(myImage)和崩溃日志(eqianzhuangcrash)两个文件夹里的文件，
 * 完成后把删除的文件数交给回调
 */
public class ClearCacheTask extends AsyncTask<String, Void, Integer> {

    private final ResultCallback callback;
    private final List<File> files = new ArrayList<File>();

    public ClearCacheTask(Context context, ResultCallback callback) {
        this.callback = callback;
    }

    /** 不要结果的清理（启动时）：马上找出要删除的文件 */
    public ClearCacheTask() {
        this(null, null);
        prepare();
    }

    /** 找出要删除的文件：两个文件夹里直接存放的文件，不进入子文件夹 */
    public void prepare() {
        files.clear();
        for (String folder : new String[] {"/myImage/", "/eqianzhuangcrash/"}) {
            // A missing or unreadable folder gives null from listFiles and is skipped.
            File[] entries = new File(Environment.getExternalStorageDirectory() + folder).listFiles();
            if (entries != null) {
                for (File entry : entries) {
                    if (entry.isFile()) {
                        files.add(entry);
                    }
                }
            }
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        int deleted = 0;
        for (File file : files) {
            // Files that fail to delete are not counted, so 5 listed files with 1 failure report
            // 4.
            if (file.delete()) {
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Integer deleted) {
        if (callback != null) {
            callback.onSuccess(deleted);
        }
    }
}
