/*
 * Eagerly created singleton whose closeDB holds the lock and does nothing else.
 */
package com.kd8341.microshipping.im.db;

/**
 * 环信当前用户的本地数据库，换用户登录前关闭；聊天记录由 IM 服务保存，这里没有打开的库
 */
public class DemoDBManager {
    private static DemoDBManager dbMgr = new DemoDBManager();

    private DemoDBManager() {
    }

    public static synchronized DemoDBManager getInstance() {
        return dbMgr;
    }

    synchronized public void closeDB() {
    }
}
