/*
 * Runs each DownloadTask on a new thread. start registers the task under its tag in running;
 * download then streams the HTTP body into directory/fileName, records the row and progress in
 * DownloadStorage, and posts each listener call through mainHandler. cancel only removes the tag,
 * and the worker stops once the map no longer holds its own task. A task enqueued with a context
 * gets no callbacks and, on success, opens the package installer.
 */
package com.ralvinex.download;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.ralvinex.download.storage.DownloadInfo;
import com.ralvinex.download.storage.DownloadStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches each DownloadTask over HTTP on a thread of its own, keeps its record in DownloadStorage and
 * calls its listener on the main thread. Running tasks are keyed by their tag, so cancel(tag) stops one.
 */
public class DownloadManager2 {
    /**
     * Written with the progress; the worker starts at STATE_FAILED, so any exit other than success
     * or cancel leaves that state.
     */
    static final int STATE_DOWNLOADING = 1;
    static final int STATE_CANCELED = 2;
    static final int STATE_SUCCESS = 3;
    static final int STATE_FAILED = 4;

    private static DownloadManager2 instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, DownloadTask> running = new ConcurrentHashMap<>();
    private Context appContext;

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    public void init(Application application) {
        appContext = application;
    }

    public void enqueue(DownloadTask task, DownloadListener listener) {
        start(task, listener, null);
    }

    /**
     * Downloads with no listener; the finished file goes to the package installer from the given context.
     */
    public void enqueue(DownloadTask task, Context installContext) {
        start(task, null, installContext);
    }

    public void cancel(String tag) {
        running.remove(tag);
    }

    private void start(final DownloadTask task, final DownloadListener listener, final Context installContext) {
        running.put(task.getTag(), task);
        post(listener, () -> listener.onWaiting());
        new Thread(() -> download(task, listener, installContext), "DownloadManager2").start();
    }

    private void download(DownloadTask task, final DownloadListener listener, Context installContext) {
        DownloadStorage storage = DownloadStorage.getInstance(appContext != null ? appContext : task.context);
        final File file = new File(task.directory, task.fileName);
        long current = 0;
        int state = STATE_FAILED;
        post(listener, () -> listener.onStart());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new DownloadError("HTTP " + connection.getResponseCode() + " for " + task.url);
                }
                // getContentLengthLong is -1 when no length was sent; clamping to 0 keeps progress
                // at 0 for such bodies.
                final long total = Math.max(connection.getContentLengthLong(), 0);
                final boolean chunked = "chunked".equalsIgnoreCase(connection.getHeaderField("Transfer-Encoding"));
                // Deleting the url's old rows first leaves one record per url; its id is the same
                // hash the tag is made from.
                storage.delete(task.url);
                storage.save(new DownloadInfo((task.url + task.fileName).hashCode(), task.url, file.getPath(), total));
                int lastProgress = -1;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        // After cancel(tag) the entry is gone, and after a second enqueue with the
                        // same url and fileName it holds the newer task, so this worker stops
                        // either way. The return still runs both finally blocks, which disconnect
                        // and store STATE_CANCELED, but the listener hears nothing.
                        if (running.get(task.getTag()) != task) {
                            state = STATE_CANCELED;
                            return;
                        }
                        out.write(buffer, 0, n);
                        current += n;
                        final long done = current;
                        // Example: total 20000 with 8192 bytes read gives 8192*100/20000 = 40.
                        // Storage and listener are updated only when the whole percent changes;
                        // with total 0, only the first read posts.
                        final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            storage.updateProgress(task.url, STATE_DOWNLOADING, done);
                            post(listener, () -> listener.onProgress(done, total, progress));
                        }
                    }
                }
                state = STATE_SUCCESS;
                final long length = current;
                post(listener, () -> listener.onFinish(length, chunked));
                post(listener, () -> listener.onSuccess());
                if (installContext != null) {
                    mainHandler.post(() -> install(installContext, file));
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // A non-200 response arrives as the DownloadError thrown above; any other failure is
            // wrapped with its toString as the message.
            final DownloadError error = e instanceof DownloadError ? (DownloadError) e : new DownloadError(String.valueOf(e));
            post(listener, () -> listener.onError(error));
        } finally {
            // The two-argument remove drops the entry only while it is still this task, so a newer
            // task under the same tag keeps its place.
            running.remove(task.getTag(), task);
            storage.updateProgress(task.url, state, current);
        }
    }

    private void post(DownloadListener listener, Runnable call) {
        if (listener != null) {
            mainHandler.post(call);
        }
    }

    private static void install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } else {
            data = Uri.fromFile(file);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
