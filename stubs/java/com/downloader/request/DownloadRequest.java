/* Stand-in for PRDownloader's com.downloader.request.DownloadRequest (see PRDownloader.java). */
package com.downloader.request;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Map<String, String> headers;
    /**
     * Ids count up from 1 per process here, whereas PRDownloader derives the id from the URL,
     * directory and file name.
     */
    private final int downloadId = nextId.getAndIncrement();
    private volatile Status status = Status.QUEUED;
    private volatile long downloadedBytes;
    private volatile long totalBytes;

    DownloadRequest(String url, String dirPath, String fileName, Map<String, String> headers) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.headers = headers;
    }

    /** Starts the download on its own thread; the listener (may be null) hears its end. */
    public int start(OnDownloadListener listener) {
        PRDownloader.track(this, true);
        Thread thread = new Thread(() -> run(listener), "download-" + downloadId);
        thread.setDaemon(true);
        thread.start();
        return downloadId;
    }

    private void run(OnDownloadListener listener) {
        status = Status.RUNNING;
        Exception failure = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            totalBytes = connection.getContentLengthLong();
            File dir = new File(dirPath);
            dir.mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloadedBytes += read;
                }
            }
            status = Status.COMPLETED;
        } catch (IOException e) {
            status = Status.ERROR;
            failure = e;
        } finally {
            PRDownloader.track(this, false);
        }
        // The listener runs on the download thread here, whereas PRDownloader delivers completion
        // and errors on the main thread.
        if (listener != null) {
            if (failure == null) {
                listener.onDownloadComplete();
            } else {
                listener.onError(failure);
            }
        }
    }

    public int getDownloadId() {
        return downloadId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDirPath() {
        return dirPath;
    }
}
