/*
 * Reads and writes the download_info table. createTable and dropTable act on a database passed in;
 * the other methods open one through BaseDao. Rows are matched by url, so delete and update touch
 * every row with that url.
 */
package com.ralvinex.download.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The download_info table: one row per download, keyed by url, with its state and progress.
 */
public class DownloadDao extends BaseDao<DownloadInfo> {
  private static final String TABLE = "download_info";

  public DownloadDao(Context context) {
    super(context);
  }

  static void createTable(SQLiteDatabase db) {
    // IF NOT EXISTS lets this run on each open without losing rows; _id is the only unique key, so
    // url may repeat.
    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + " task_id INTEGER, url TEXT, file_path TEXT, update_time INTEGER,"
        + " downloaded_size INTEGER, total_size INTEGER, state INTEGER)");
  }

  static void dropTable(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + TABLE);
  }

  void insert(DownloadInfo info) {
    ContentValues values = new ContentValues();
    values.put("task_id", info.getTaskId());
    values.put("url", info.getUrl());
    values.put("file_path", info.getFilePath());
    values.put("update_time", info.getUpdateTime());
    values.put("downloaded_size", info.getDownloadedSize());
    values.put("total_size", info.getTotalSize());
    openWritableDb().insert(TABLE, null, values);
  }

  void delete(String url) {
    openWritableDb().delete(TABLE, "url = ?", new String[] {url});
  }

  /**
   * Sets the state, the bytes done and update_time to now. A url with no row changes nothing.
   */
  void update(String url, int state, long finished) {
    ContentValues values = new ContentValues();
    values.put("state", state);
    values.put("downloaded_size", finished);
    values.put("update_time", System.currentTimeMillis());
    openWritableDb().update(TABLE, values, "url = ?", new String[] {url});
  }

  boolean exists(String url, int state) {
    Cursor cursor = openReadableDb().query(TABLE, new String[] {"_id"}, "url = ? AND state = ?",
        new String[] {url, String.valueOf(state)}, null, null, null);
    try {
      // True when at least one row has this url and state; the state is bound as its decimal text.
      return cursor.moveToFirst();
    } finally {
      cursor.close();
    }
  }

  List<DownloadInfo> query(String url) {
    List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
    Cursor cursor = openReadableDb().query(TABLE,
        new String[] {"task_id", "url", "file_path", "update_time", "downloaded_size", "total_size"},
        "url = ?", new String[] {url}, null, null, null);
    try {
      while (cursor.moveToNext()) {
        // The indexes follow the column order requested above. A url with no rows gives an empty
        // list, and the cursor is closed even if reading throws.
        infos.add(new DownloadInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
            cursor.getLong(3), cursor.getLong(4), cursor.getLong(5)));
      }
    } finally {
      cursor.close();
    }
    return infos;
  }
}
