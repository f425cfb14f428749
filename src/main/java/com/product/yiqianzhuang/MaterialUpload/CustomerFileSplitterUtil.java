/*
 * Splits one upload task into parts and builds an upload task for each one. The constructor
 * computes the part size, then creates each part's model with the same file data and one shared
 * create time, and wires each part's callbacks to the task model's listener. Callers take the
 * tasks from getFilePartUploadTasks and run them. The splitter itself never starts them.
 */
package com.product.yiqianzhuang.MaterialUpload;

import java.util.ArrayList;

/**
 * 分包工具
 */

public class CustomerFileSplitterUtil {

    private CustomerUpLoadTaskModel upLoadTaskModel; // 上传model
    private String cookie;//cookie值
    private ArrayList<CustomerFilePartUploadTask> fileUpLoadThreadList;
    private Long block;//分包大小

    /**
     * initBlock must come before initFilePart, since each part task is built with block.
     */
    public CustomerFileSplitterUtil(String cookie, CustomerUpLoadTaskModel fileModel) {
        this.upLoadTaskModel = fileModel;
        this.cookie = cookie;
        fileUpLoadThreadList = new ArrayList<CustomerFilePartUploadTask>();
        initBlock();
        initFilePart();
    }


    private void initBlock() {
        // Rounds up, so the parts cover the whole file: 10 bytes over 3 parts gives block 4. A
        // part count of zero throws ArithmeticException here.
        if (upLoadTaskModel.getFileSize() % upLoadTaskModel.getThreadNum() == 0) {
            block = upLoadTaskModel.getFileSize() / upLoadTaskModel.getThreadNum();
        } else {
            block = upLoadTaskModel.getFileSize() / upLoadTaskModel.getThreadNum() + 1;
        }
    }

    /**
     * 构建分包，循环构建分包存入已经创建好的队列
     */
    private void initFilePart() {

        int threadNum = upLoadTaskModel.getThreadNum();
        // Every part gets this same time, so all requests for one file send the same queueTime.
        long createTime = System.currentTimeMillis();
        for (int i = 0; i < threadNum; i++) {
            CustomerFilePartModel filePartModel = new CustomerFilePartModel();
            filePartModel.setCreateTime(createTime);
            filePartModel.setFilePartUpState(0);
            filePartModel.setFileSize(upLoadTaskModel.getFileSize());
            filePartModel.setThreadNum(threadNum);
            filePartModel.setLocalPath(upLoadTaskModel.getLocalFilePath());
            filePartModel.setFileType(upLoadTaskModel.getFileType());
            filePartModel.setCustomerId(upLoadTaskModel.getCustomerId());
            filePartModel.setUploadName(upLoadTaskModel.getMaterialName());
            filePartModel.setUpLoadPath(upLoadTaskModel.getUploadPath());
            final int threadId = i;
            // Task i is added at index i later in this same pass, so
            // fileUpLoadThreadList.get(threadId) below finds this part's own task.
            filePartModel.setProgressListener(new FilePartUpLoadProgressLinstener() {
                @Override
                public void onUpPartLoadSucess(int partId) {

                }

                @Override
                public void onUpLoadSucess() {

                    // Whole-file success comes from any part whose reply reports fullKit;
                    // single-part successes are not forwarded.
                    upLoadTaskModel.getProgressListener().onUpLoadSucess();

                }

                @Override
                public void onUpLoadSize(int partId, long len) {
                    // Forwards the captured index and the chunk size, so the task listener gets
                    // increments per part.
                    upLoadTaskModel.getProgressListener().onUpLoadSize(threadId,len);
                }

                @Override
                public void onUpPartLoadFail(int partId) {
                    // A part failure becomes a whole-upload failure, unless the part had been
                    // stopped (paused, removed, or after another part failed). The task model's
                    // listener must be set before any part runs.
                    if (fileUpLoadThreadList.get(threadId).getState()) {
                        upLoadTaskModel.getProgressListener().onUpLoadFail();
                    }

                }
            });
            CustomerFilePartUploadTask partUploadTask = new CustomerFilePartUploadTask(i, block, cookie, filePartModel);
            fileUpLoadThreadList.add(partUploadTask);
        }


    }

    public ArrayList<CustomerFilePartUploadTask> getFilePartUploadTasks(){
        return fileUpLoadThreadList;
    }

    public CustomerUpLoadTaskModel getUploadModel() {
        return upLoadTaskModel;
    }
}
