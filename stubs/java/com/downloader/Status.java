/* Stand-in for PRDownloader's com.downloader.Status (see PRDownloader.java). */
package com.downloader;

public enum Status {
    QUEUED,
    RUNNING,
    COMPLETED,
    CANCELLED,
    ERROR
}
