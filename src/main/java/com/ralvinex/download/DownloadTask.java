/*
 * An immutable description of one download, filled in through Builder. DownloadManager2 reads its
 * fields directly within the package and keys running downloads by getTag.
 */
package com.ralvinex.download;

import android.content.Context;

import java.io.File;

/**
 * One file to fetch: url into directory/fileName. Its tag is the hash of url + fileName.
 */
public class DownloadTask {
    final Context context;
    final File directory;
    final String url;
    final String title;
    final String description;
    final String fileName;

    private DownloadTask(Builder builder) {
        context = builder.context;
        directory = builder.directory;
        url = builder.url;
        title = builder.title;
        description = builder.description;
        fileName = builder.fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Two tasks with the same url and fileName share a tag, so enqueuing the second makes the
     * first one stop. A null url or fileName is joined as the text null.
     */
    String getTag() {
        return String.valueOf((url + fileName).hashCode());
    }

    public static class Builder {
        private Context context;
        private File directory;
        private String url;
        private String title;
        private String description;
        private String fileName;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setDirectory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * Nothing is checked here; a missing url fails only when the download opens it, and the
         * failure is reported through onError.
         */
        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
