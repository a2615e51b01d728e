package com.zoho.creator.ui.report.base;

import com.zoho.creator.framework.model.components.form.ZCFieldType;

class ZCViewUtil$76$2$1 implements Runnable {
	final ZCViewUtil$76$2 parent;

	ZCViewUtil$76$2$1(ZCViewUtil$76$2 o) {
		this.parent = o;
	}

	/**
	 * Refreshes this row after a successful download, showing the details layout and hiding the
	 * progress bar (8 is View.GONE).
	 */
	public void run() {
		this.parent.outer.mediaFieldDetailsLayout.setVisibility(0);
		this.parent.outer.mediaFieldLine1.setText(this.parent.outer.playOrOpen);
		this.parent.outer.progressBarDownloader.setVisibility(8);
		this.parent.outer.mediaFieldLine2.setVisibility(0);
		// Non-media files show their display name; audio and video show their duration, or hide
		// line two when there is none.
		if(this.parent.outer.type != ZCFieldType.AUDIO && this.parent.outer.type != ZCFieldType.VIDEO) {
			this.parent.outer.mediaFieldLine2.setText(this.parent.outer.fileDisplayName);
		} else {
			String duration = ZCViewUtil.getFileDuration(this.parent.outer.finalFile.getPath(), this.parent.outer.type);
			if(duration != null && !duration.isEmpty()) {
				this.parent.outer.mediaFieldLine2.setText(duration);
			} else {
				this.parent.outer.mediaFieldLine2.setVisibility(8);
			}

			// Auto-open clicks mainLayout1, and only for audio or video the helper allows for this
			// record.
			if(this.parent.outer.onPostFileDownloadActionsHelper != null && this.parent.outer.onPostFileDownloadActionsHelper.canExecuteOpenActionForMediaFileOnDownloadCompletion(this.parent.outer.recId)) {
				this.parent.outer.mainLayout1.callOnClick();
			}
		}

		this.parent.outer.moreOptionsView.post(new ZCViewUtil$76$2$1$1(this));
	}
}
