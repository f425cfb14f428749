/*
 * Opens the app's SQLite database, which has one customer table. getInstance keeps a single helper
 * per application context and builds a new one only when a different application context arrives.
 * onUpgrade drops and recreates the table, so raising DATABASE_VERSION discards every cached row.
 */
package com.product.yiqianzhuang.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：customer表缓存登录经纪人的客户列表，供客户列表和按姓名搜索客户使用
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "yiqianzhuang.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        Context application = context.getApplicationContext();
        // Comparing against the application context means every activity of the app gets the same
        // helper.
        if (instance == null || instance.context != application) {
            instance = new DatabaseHelper(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is assigned automatically; customerId is stored as TEXT, not as a number.
        db.execSQL("CREATE TABLE customer(_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, name TEXT, phone TEXT,"
                + " groupTag INTEGER, customerId TEXT, identity TEXT, firstLetter TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS customer");
        onCreate(db);
    }
}
