package com.ralvinex.download;

/**
 * Callbacks of one DownloadManager2 task; DownloadManager2 calls them on the main thread.
 */
public interface DownloadListener {

    void onStart();

    void onWaiting();

    /**
     * @param total the length the server announced, or 0 when it sent none
     * @param progress percent done, 0 while the total is unknown
     */
    void onProgress(long current, long total, int progress);

    void onFinish(long total, boolean isChunked);

    void onError(DownloadError error);

    void onPause();

    void onResume();

    void onSuccess();
}
