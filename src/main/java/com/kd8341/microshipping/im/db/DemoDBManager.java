package com.kd8341.microshipping.im.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 环信当前用户的本地数据库，换用户登录前关闭
 */
public class DemoDBManager {
    private static DemoDBManager dbMgr = new DemoDBManager();
    private SQLiteDatabase db;

    private DemoDBManager() {
    }

    public static synchronized DemoDBManager getInstance() {
        return dbMgr;
    }

    synchronized public void closeDB() {
        if (db != null) {
            db.close();
            db = null;
        }
    }
}
