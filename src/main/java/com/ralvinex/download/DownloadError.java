package com.ralvinex.download;

/**
 * Why a DownloadManager2 task failed.
 */
public class DownloadError extends Exception {

    public DownloadError(String message) {
        super(message);
    }
}
