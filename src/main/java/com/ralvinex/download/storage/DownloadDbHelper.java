/*
 * SQLiteOpenHelper for the download database, which delegates its schema to DownloadDao. A new
 * database gets its table through createTables, and any version change runs dropTables before
 * createTables instead of altering the table in place.
 */
package com.ralvinex.download.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {
  private static final String DB_NAME = "mg_download.db";
  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which runs
   * DownloadDao.dropTable and then createTable.
   */
  private static final int DB_VERSION = 1;

  public DownloadDbHelper(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  void createTables(SQLiteDatabase db) {
    DownloadDao.createTable(db);
  }

  void dropTables(SQLiteDatabase db) {
    DownloadDao.dropTable(db);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    createTables(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    dropTables(db);
    createTables(db);
  }
}
