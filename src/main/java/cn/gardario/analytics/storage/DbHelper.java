/*
 * Singleton SQLiteOpenHelper for the "debug_log" database at version 1. It passes schema creation,
 * upgrades and row counting to each registered DbTable. getInstance builds it once with
 * LogDataTable registered, then refreshes the counts.
 */
package cn.gardario.analytics.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
    private static DbHelper instance = null;
    // 一个表代表一个实际的Table类
    private List tables = new ArrayList();

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        instance = this;
    }

    // 保持一个单例
    public static DbHelper getInstance(Context ctx) {
        // A null context never creates the helper; it just returns whatever instance exists,
        // possibly null.
        if (ctx != null && instance == null) {
            instance = new DbHelper(ctx, "debug_log", null, 1);
            // The table must be registered before refreshCounts, because counting opens the
            // database, which runs onCreate over the tables list on first use and so creates
            // log_data before the count query.
            instance.addTable(new LogDataTable(instance));
            instance.refreshCounts();
        }
        return instance;
    }

    public void refreshCounts() {
        //更新Table的内部统计数量
        for (Iterator iter = tables.iterator(); iter.hasNext(); ) {
            DbTable t = (DbTable) iter.next();
            t.refresh();
        }
    }

    public void addTable(DbTable table) {
        // contains relies on DbTable's equals, which is not overridden, so only the very same
        // object is skipped.
        if (!tables.contains(table)) tables.add(table);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 表的创建工作是渗透到每个表的内部的，逐个创建
        for (Iterator iter = tables.iterator(); iter.hasNext(); ) {
            DbTable t = (DbTable) iter.next();
            t.createTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int currentVer) {
        for (Iterator iter = tables.iterator(); iter.hasNext(); ) {
            DbTable t = (DbTable) iter.next();
            t.upgradeTable(db, oldVer, currentVer);
        }
    }
}
