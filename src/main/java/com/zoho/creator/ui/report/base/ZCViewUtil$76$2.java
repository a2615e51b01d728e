package com.zoho.creator.ui.report.base;

import android.view.View;

import com.zoho.creator.ui.base.FileDownloader;

/**
 * The end of a download that ZCViewUtil$76 started: the file is marked done, and the row (on the
 * UI thread) shows how to open it (ZCViewUtil$76$2$1) or, on an error, its details again without
 * the partial file.
 */
class ZCViewUtil$76$2 implements FileDownloader.FileDownloadStatusListener {
	final ZCViewUtil$76 outer;

	ZCViewUtil$76$2(ZCViewUtil$76 o) {
		this.outer = o;
	}

	public void onDownloadComplete() {
		ZCViewUtil.downloaderRunningThreads.remove(this.outer.downloadFileId);
		this.outer.mainLayout1.post(new ZCViewUtil$76$2$1(this));
	}

	public void onError(int requestCode, String message) {
		if (this.outer.finalFile.exists()) {
			this.outer.finalFile.delete();
		}
		ZCViewUtil.downloaderRunningThreads.remove(this.outer.downloadFileId);
		this.outer.mainLayout1.post(() -> {
			this.outer.mediaFieldDetailsLayout.setVisibility(View.VISIBLE);
			this.outer.progressBarDownloader.setVisibility(View.GONE);
		});
	}
}
