/*
 * Base class for tables under DbHelper: subclasses supply create, upgrade and refresh, and inherit
 * database handles that are opened lazily.
 */
package cn.gardario.analytics.storage;

import android.database.sqlite.SQLiteDatabase;

public abstract class DbTable {
    protected DbHelper helper; // 持有DbHelper对象
    protected SQLiteDatabase readDb;
    protected SQLiteDatabase writeDb;

    public DbTable(DbHelper helper) {
        this.helper = helper;
    }

    public SQLiteDatabase getReadableDb() {
        // Opened on first use and then reused for the life of this object; the writable handle
        // below is cached the same way.
        if (readDb == null) readDb = helper.getReadableDatabase();
        return readDb;
    }

    // 子类实现各自表的创建与升级
    public abstract void createTable(SQLiteDatabase db);

    public abstract void upgradeTable(SQLiteDatabase db, int oldVer,
                                      int currentVer);

    public abstract void refresh();

    // 在insert、delete前获取可写数据库
    public SQLiteDatabase getWritableDb() {
        if (writeDb == null) writeDb = helper.getWritableDatabase();
        return writeDb;
    }
}
