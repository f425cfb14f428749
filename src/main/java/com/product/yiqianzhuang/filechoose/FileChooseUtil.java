/*
 * Builds the intent for picking one file of any type; FilePathResolver then finds the local path
 * of the chosen file.
 */
package com.product.yiqianzhuang.filechoose;

import android.content.Intent;

/**
 * 选择文件：打开能选取任意文件的应用（选中文件的路径由FilePathResolver得出）
 */
public class FileChooseUtil {

    /** 选取任意类型的一个本机文件 */
    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // CATEGORY_OPENABLE limits the choices to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }
}
