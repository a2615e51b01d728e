package com.zoho.creator.ui.report.base;

import com.zoho.creator.ui.base.FileDownloader;
import com.zoho.creator.ui.base.ZCBaseUtil;

class ZCViewUtil$69$2 implements FileDownloader.FileDownloadStatusListener {
	final ZCViewUtil$69 outer;

	ZCViewUtil$69$2(ZCViewUtil$69 o) {
		this.outer = o;
	}

	public void onDownloadComplete() {
		// Clears this download's running entry before any UI work.
		ZCViewUtil.downloaderRunningThreads.remove(this.outer.downloadFileId);
		// The holder may since be showing another file, so update it only while its id still
		// matches.
		if(ZCBaseUtil.getActivity() != null && this.outer.downloadFileId.equals(this.outer.mHolder.getDownloadFileId())) {
			ZCBaseUtil.getActivity().runOnUiThread(new ZCViewUtil$69$2$1(this));
		}

	}

	public void onError(int requestCode, String message) {
		// Drops the partial file, which would otherwise pass the exists() check on the next tap.
		if(this.outer.finalFile.exists()) {
			this.outer.finalFile.delete();
		}

		if(ZCBaseUtil.getActivity() != null && this.outer.downloadFileId.equals(this.outer.mHolder.getDownloadFileId())) {
			ZCBaseUtil.getActivity().runOnUiThread(new ZCViewUtil$69$2$2(this));
		}

		ZCViewUtil.downloaderRunningThreads.remove(this.outer.downloadFileId);
	}
}
