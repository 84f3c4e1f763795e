/*
 * Keeps the tab list locally in the database SQLiteHelper opens. replaceTabs swaps the whole list
 * in one transaction, getAllTabs reads it back and getTabCount counts the rows. The AUTOINCREMENT
 * _id column records insertion order and is separate from each tab's own id.
 */
package com.dortaro.digitaldaxing.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dortaro.digitaldaxing.bean.TuanheTabBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 团河景区标签，按保存时的顺序读出
 */
public class TuanheTabDao {
    private static final String TABLE = "tuanhe_tab";
    static final String CREATE_TABLE = "CREATE TABLE " + TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, typeName TEXT)";

    private SQLiteHelper helper;

    TuanheTabDao(SQLiteHelper helper) {
        this.helper = helper;
    }

    /**
     * 在一个事务中用 tabs 替换全部已保存的标签
     */
    public boolean replaceTabs(List<TuanheTabBean> tabs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (TuanheTabBean tab : tabs) {
                ContentValues values = new ContentValues();
                values.put("id", tab.id);
                values.put("typeName", tab.typeName);
                // A failed insert returns before setTransactionSuccessful, so the transaction
                // rolls back and the previous tabs survive intact.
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

    public List<TuanheTabBean> getAllTabs() {
        List<TuanheTabBean> tabs = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Sorting by _id returns tabs in the order replaceTabs inserted them, which is the order
        // of the list it was given.
        Cursor cursor = db.query(TABLE, new String[]{"id", "typeName"}, null, null, null, null, "_id");
        try {
            // moveToNext, starting from before the first row, visits each row once, and an empty
            // table gives an empty list.
            while (cursor.moveToNext()) {
                TuanheTabBean tab = new TuanheTabBean();
                tab.id = cursor.getInt(0);
                tab.typeName = cursor.getString(1);
                tabs.add(tab);
            }
        } finally {
            cursor.close();
        }
        return tabs;
    }

    public int getTabCount() {
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE);
    }
}
