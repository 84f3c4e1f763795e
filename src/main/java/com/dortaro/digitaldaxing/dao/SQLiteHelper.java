/*
 * Process-wide holder of the app's SQLite database. Its onCreate creates both DAO tables, and it
 * hands out one shared instance of each DAO.
 */
package com.dortaro.digitaldaxing.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：团河景区标签和 iBeacon 列表
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "digital_daxing.db";
    private static final int DB_VERSION = 1;

    private static SQLiteHelper instance;

    private TuanheTabDao tuanheTabDao;
    private IBeaconDao iBeaconDao;

    private SQLiteHelper(Context context) {
        // Opening is lazy: the file is created, and onCreate run, only on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DB_NAME, null, DB_VERSION);
        tuanheTabDao = new TuanheTabDao(this);
        iBeaconDao = new IBeaconDao(this);
    }

    public static synchronized SQLiteHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the singleton does not
            // hold an activity alive. synchronized stops two threads from building two helpers.
            instance = new SQLiteHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TuanheTabDao.CREATE_TABLE);
        db.execSQL(IBeaconDao.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public TuanheTabDao getTuanheTabDao() {
        return tuanheTabDao;
    }

    public IBeaconDao getIBeaconDao() {
        return iBeaconDao;
    }
}
