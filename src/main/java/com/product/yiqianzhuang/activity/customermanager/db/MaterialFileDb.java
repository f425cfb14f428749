/*
 * Keeps one SQLiteOpenHelper for the local material_file table, tied to the application context.
 * getInstance builds a new helper if it is asked with a different application context. onCreate
 * builds the table the first time the database is opened, and insert writes one MaterialFile as a
 * row, storing its boolean flag as 1 or 0.
 */
package com.product.yiqianzhuang.activity.customermanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.product.yiqianzhuang.activity.customermanager.model.MaterialFile;

/**
 * 本地数据库：material_file表记下客户材料页里选好、等待上传的文件
 */
public class MaterialFileDb extends SQLiteOpenHelper {

    private static MaterialFileDb instance;

    private final Context context;

    private MaterialFileDb(Context context) {
        super(context, "material_file.db", null, 1);
        this.context = context;
    }

    public static synchronized MaterialFileDb getInstance(Context context) {
        // The helper holds the application context rather than the caller's, so the singleton does
        // not keep an activity alive after the activity is destroyed.
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new MaterialFileDb(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite assigns _id; insert copies every other column from the matching MaterialFile
        // property.
        db.execSQL("CREATE TABLE material_file(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId TEXT, groupId INTEGER,"
                + " inputName TEXT, localUrl TEXT, fileType INTEGER, state INTEGER, createTime INTEGER, fromCustomerDetail INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(MaterialFile file) {
        ContentValues values = new ContentValues();
        values.put("customerId", file.getCustomerId());
        values.put("groupId", file.getGroupId());
        values.put("inputName", file.getInputName());
        values.put("localUrl", file.getLocalUrl());
        values.put("fileType", file.getFileType());
        values.put("state", file.getState());
        values.put("createTime", file.getCreateTime());
        values.put("fromCustomerDetail", file.isFromCustomerDetail() ? 1 : 0);
        // getWritableDatabase opens the database on first use, and this runs onCreate if the file
        // does not exist yet.
        getWritableDatabase().insert("material_file", null, values);
    }
}
