/*
 * Abstract base for DAOs: each instance builds its own DownloadDbHelper from the given context and
 * gives subclasses readable or writable SQLiteDatabase handles from it.
 */
package com.ralvinex.download.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao<T> {
  private DownloadDbHelper dbHelper;

  public BaseDao(Context context) {
    dbHelper = new DownloadDbHelper(context);
  }

  protected SQLiteDatabase openReadableDb() {
    return dbHelper.getReadableDatabase();
  }

  protected SQLiteDatabase openWritableDb() {
    return dbHelper.getWritableDatabase();
  }
}
