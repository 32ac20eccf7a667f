/*
 * Plain data holder for one download record: task id, URL, local file path, bytes downloaded,
 * total bytes and an update timestamp. No field is checked or derived; the getters return whatever
 * the constructors or setters last stored.
 */
package com.ralvinex.download.storage;

public class DownloadInfo {
  private String url;
  private long updateTime;
  private long downloadedSize;
  private String filePath;
  private int taskId;
  private long totalSize;

  public DownloadInfo() {
  }

  /**
   * Constructor for a record with no progress yet: updateTime and downloadedSize keep their
   * default of 0.
   */
  public DownloadInfo(int taskId,
      String url,
      String filePath,
      long totalSize
  ) {
    this.taskId = taskId;
    this.url = url;
    this.filePath = filePath;
    this.totalSize = totalSize;
  }
  /**
   * Sets all six fields; the three long arguments come in the order updateTime, downloadedSize,
   * totalSize.
   */
  public DownloadInfo(int taskId,
      String url,
      String filePath,
      long updateTime,
      long downloadedSize, long totalSize
  ) {
    this.taskId = taskId;
    this.url = url;
    this.filePath = filePath;
    this.updateTime = updateTime;
    this.downloadedSize = downloadedSize;
    this.totalSize = totalSize;
  }

  public long getDownloadedSize() {

    return downloadedSize;
  }

  public void setTaskId(int taskId) {
    this.taskId = taskId;
  }

  public void setDownloadedSize(long downloadedSize) {
    this.downloadedSize = downloadedSize;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public long getTotalSize() {
    return totalSize;
  }

  public void setTotalSize(long totalSize) {
    this.totalSize = totalSize;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public int getTaskId() {
    return taskId;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public String getUrl() {
    return url;
  }

  public String getFilePath() {
    return filePath;
  }
}
