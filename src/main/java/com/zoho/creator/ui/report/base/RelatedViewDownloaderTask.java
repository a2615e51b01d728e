package com.zoho.creator.ui.report.base;

import android.view.View;

/**
 * Downloads of the files shown in a record's details. Its view holder keeps one media row's views
 * and the download it shows, so that a finished download updates the row only while the row
 * still shows that file.
 */
public class RelatedViewDownloaderTask {

    /** One media row: the row (container), its details (name and action) and its loader. */
    public static class MediaFieldViewHolder {
        public final View container;
        private final View detailsLayout;
        private final View progressBar;
        private final String downloadFileId;

        public MediaFieldViewHolder(View container, View detailsLayout, View progressBar, String downloadFileId) {
            this.container = container;
            this.detailsLayout = detailsLayout;
            this.progressBar = progressBar;
            this.downloadFileId = downloadFileId;
        }

        /** The download id (field, record and value) of the file the row shows. */
        public String getDownloadFileId() {
            return downloadFileId;
        }

        /** The row shows the file's details, not the loader. */
        public void showDetailsLayout() {
            detailsLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        /** The row shows the loader while its file downloads. */
        public void showProgressBar() {
            detailsLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
