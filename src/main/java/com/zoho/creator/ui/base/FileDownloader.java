package com.zoho.creator.ui.base;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.network.NetworkUtil;
import com.zoho.creator.framework.network.PostURLResponse;
import com.zoho.creator.framework.utils.URLPair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads the file that a URL pair names into dirPath/fileName on a thread of its own, through
 * the app's network path (its headers and trusted certificates), and tells its listener on that
 * thread when the file is complete or what failed.
 */
public class FileDownloader {

    /** Told once: the file is complete, or the download failed (errorType: the HTTP status, or 0). */
    public interface FileDownloadStatusListener {
        void onDownloadComplete();

        void onError(int errorType, String msg);
    }

    private final URLPair urlPair;
    private final String dirPath;
    private final String fileName;
    private FileDownloadStatusListener listener;
    private boolean creatorServiceDownload;

    public FileDownloader(URLPair urlPair, String dirPath, String fileName) {
        this.urlPair = urlPair;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public void setFileDownloadStatusListener(FileDownloadStatusListener listener) {
        this.listener = listener;
    }

    /** Whether the file comes from the app's server (then the user's sign-in goes with it). */
    public void setCreatorServiceDownload(boolean creatorServiceDownload) {
        this.creatorServiceDownload = creatorServiceDownload;
    }

    public void startDownload() {
        new Thread(this::download, "FileDownloader " + fileName).start();
    }

    private void download() {
        File dir = new File(dirPath);
        File file = new File(dir, fileName);
        int errorType = 0;
        String message;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            PostURLResponse response = NetworkUtil.downloadFile(urlPair, new FileOutputStream(file), null);
            if (response.getStatusCode() < 400) {
                if (listener != null) {
                    listener.onDownloadComplete();
                }
                return;
            }
            errorType = response.getStatusCode();
            message = response.getResponse();
        } catch (IOException | ZCException e) {
            message = e.getMessage();
        }
        file.delete();
        if (listener != null) {
            listener.onError(errorType, message);
        }
    }
}
