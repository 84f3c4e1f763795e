/*
 * Keeps a local table that maps iBeacon serial numbers to a spot id and name, in the database
 * SQLiteHelper opens. replaceIBeacons wipes and refills the table as one transaction.
 * getIBeaconCount reports its row count, and queryIBeaconBySn reads back one row by serial number.
 * CREATE_TABLE is package-private so that SQLiteHelper.onCreate can run it.
 */
package com.dortaro.digitaldaxing.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dortaro.digitaldaxing.bean.IBeaconBean;

import java.util.List;

/**
 * iBeacon 设备与景点的对应关系
 */
public class IBeaconDao {
    private static final String TABLE = "ibeacon";
    static final String CREATE_TABLE = "CREATE TABLE " + TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, sn TEXT, spId INTEGER, spotName TEXT)";

    private SQLiteHelper helper;

    IBeaconDao(SQLiteHelper helper) {
        this.helper = helper;
    }

    /**
     * 在一个事务中用 iBeacons 替换全部已保存的 iBeacon
     */
    public boolean replaceIBeacons(List<IBeaconBean> iBeacons) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (IBeaconBean iBeacon : iBeacons) {
                ContentValues values = new ContentValues();
                values.put("sn", iBeacon.sn);
                values.put("spId", iBeacon.spId);
                values.put("spotName", iBeacon.spotName);
                // Returning here skips setTransactionSuccessful, so endTransaction rolls back the
                // delete and every insert, and the old rows stay.
                if (db.insert(TABLE, null, values) == -1) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public int getIBeaconCount() {
        // queryNumEntries counts every row in the table; the long result is narrowed to int.
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE);
    }

    /**
     * 按设备序列号查找，没有对应记录时返回 null
     */
    public IBeaconBean queryIBeaconBySn(String sn) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // The limit of "1" makes a duplicated sn give just one row; with no ordering, which
        // duplicate comes back is not fixed.
        Cursor cursor = db.query(TABLE, new String[]{"sn", "spId", "spotName"}, "sn = ?",
                new String[]{sn}, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                IBeaconBean iBeacon = new IBeaconBean();
                iBeacon.sn = cursor.getString(0);
                iBeacon.spId = cursor.getInt(1);
                iBeacon.spotName = cursor.getString(2);
                return iBeacon;
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
