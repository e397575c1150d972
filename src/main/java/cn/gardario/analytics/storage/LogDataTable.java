/*
 * Stores each event JSON string as one row of log_data and exports rows in id order as a JSON
 * array for upload. rowCount is an in-memory estimate: countRows sets it from the database, insert
 * increments it, and trimTable or deleteBefore set it to zero. Once the estimate passes maxRows,
 * insert first cuts the table down to its newest 100 rows.
 */
package cn.gardario.analytics.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.gardario.analytics.upload.LogData;
import cn.gardario.analytics.util.LogUtil2;

public class LogDataTable extends DbTable {
    public static LogDataTable instance;
    static int maxRows = 3000;
    public int rowCount = 0;

    public LogDataTable(DbHelper helper) {
        super(helper);
        instance = this;
    }

    public static LogDataTable getInstance() {
        return instance;
    }

    /**
     * Keeps only the newest 100 rows and resets the counter, which ignores rows that remain.
     */
    private void trimTable() {
        SQLiteDatabase db = getWritableDb();
        // 只保留id最大的100行
        db.execSQL("delete from  log_data WHERE _id NOT IN (SELECT _id FROM log_data ORDER BY _id DESC LIMIT 100)");
        rowCount = 0;
    }

    // 将日志行按id顺序写成JSON数组，写满即停止
    public int exportJson(LogData logData) {
        SQLiteDatabase db = getReadableDb();
        // lastId ends as the id of the last row written, so the caller can pass it to
        // deleteBefore; with no rows it stays 0 and the output is "[]".
        logData.lastId = 0;
        int count = 0;
        logData.open();
        Cursor cursor = db.rawQuery("SELECT _id , content FROM log_data order by _id asc ", null);
        // write head
        logData.write("[");
        while (cursor.moveToNext()) {
            logData.lastId = cursor.getLong(0);
            // A comma goes before every row except the first; rows 5, 6 and 7 give [r5,r6,r7].
            if (!cursor.isFirst()) {
                logData.write(",");
            }
            logData.write(cursor.getString(1));
            count++;
            // Checked after writing, so the row that fills the buffer is included and its id is in
            // lastId.
            if (logData.isFull()) {
                break;
            }
        }
        logData.write("]");
        cursor.close();
        logData.close();
        LogUtil2.verbose("LogDataTable::getJsonData count= " + count);
        return count;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists log_data(_id integer primary key autoincrement,"
                + "content varchar)");
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVer, int newVer) {
    }

    public boolean deleteBefore(long lastId) {
        rowCount = 0;
        SQLiteDatabase db = getWritableDb();
        // Deletes every row with an id up to and including lastId, which covers the rows an export
        // has just written.
        db.delete("log_data", "_id <=" + lastId, null);
        return true;
    }

    /**
     * 插入数据
     */
    public boolean insert(String json) {
        if (json != null) {

            if (json.length() > 16384) {
                LogUtil2.error("LDT::insert Data larger than 16KB");
                return false;// over 16KB is not allowed
            }

            // Example: after countRows finds 3001 rows, the next insert trims first, since only
            // counts above 3000 trigger a trim.
            if (rowCount > maxRows) {
                trimTable(); // 检查日志总量，超过上限就删除一些
            }
            SQLiteDatabase db = getWritableDb();

            ContentValues values = new ContentValues();
            values.put("content", json);
            db.insert("log_data", null, values);
            rowCount++;
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void refresh() {
        countRows();
    }

    public boolean countRows() {
        SQLiteDatabase db = getReadableDb();
        Cursor cursor = db.rawQuery("SELECT count(*) FROM log_data", new String[]{});
        while (cursor.moveToNext()) {
            rowCount = cursor.getInt(0);
        }
        cursor.close();
        return true;
    }
}
