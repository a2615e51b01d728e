package com.zoho.creator.framework.model.components.report;

/**
 * Whether and how a file of a record can be previewed (the answer of the file-details call): the
 * preview status the server gives, the file's size as the server writes it, and the file's id
 * that the preview addresses.
 */
public class ZCFilePreviewInfo {

    private final int previewStatus;
    private final String fileSize;
    private final String fileId;

    public ZCFilePreviewInfo(int previewStatus, String fileSize, String fileId) {
        this.previewStatus = previewStatus;
        this.fileSize = fileSize;
        this.fileId = fileId;
    }

    public int getPreviewStatus() {
        return previewStatus;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileId() {
        return fileId;
    }
}
