/*
 * Single shared entry point to download records, wrapping one DownloadDao. getInstance creates the
 * instance on its first call, and only that call's context is used. save, delete and
 * updateProgress are synchronized on the instance so writes run one at a time; exists and
 * queryByUrl are not.
 */
package com.ralvinex.download.storage;

import android.content.Context;

import java.util.List;

public class DownloadStorage {
  private final DownloadDao dao;

  private static DownloadStorage instance;

  private DownloadStorage(Context context) {
    dao = new DownloadDao(context);
  }

  public static DownloadStorage getInstance(Context context) {
    if (instance == null) {
      instance = new DownloadStorage(context);
    }
    return instance;
  }
  public synchronized void save(DownloadInfo info) {
    dao.insert(info);
  }

  public synchronized void delete(String url) {
    dao.delete(url);
  }

  public synchronized void updateProgress(String url, int state, long finished) {
    dao.update(url, state, finished);
  }

  public boolean exists(String url, int state) {
    return dao.exists(url, state);
  }

  public List<DownloadInfo> queryByUrl(String url) {
    return dao.query(url);
  }
}
