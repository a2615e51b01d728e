package com.zoho.creator.ui.report.base;

import com.zoho.creator.framework.model.components.form.ZCFieldType;

class ZCViewUtil$69$2$1 implements Runnable {
	final ZCViewUtil$69$2 parent;

	ZCViewUtil$69$2$1(ZCViewUtil$69$2 o) {
		this.parent = o;
	}

	/**
	 * Refreshes the media row after a successful download; always runs on the UI thread.
	 */
	public void run() {
		this.parent.outer.mediaFieldLine1.setText(this.parent.outer.playOrOpen);
		this.parent.outer.mHolder.showDetailsLayout();
		this.parent.outer.mediaFieldLine2.setVisibility(0);
		if(this.parent.outer.type != ZCFieldType.AUDIO && this.parent.outer.type != ZCFieldType.VIDEO) {
			this.parent.outer.mediaFieldLine2.setText(this.parent.outer.fileDisplayName);
		} else {
			// Audio and video show their duration in place of the name; a null or empty duration
			// hides line two (8 is View.GONE).
			String duration = ZCViewUtil.getFileDuration(this.parent.outer.finalFile.getPath(), this.parent.outer.type);
			if(duration != null && !duration.isEmpty()) {
				this.parent.outer.mediaFieldLine2.setText(duration);
			} else {
				this.parent.outer.mediaFieldLine2.setVisibility(8);
			}

			// Only audio and video may auto-open, and only when the helper allows it for this
			// record.
			if(this.parent.outer.onPostFileDownloadActionsHelper != null && this.parent.outer.onPostFileDownloadActionsHelper.canExecuteOpenActionForMediaFileOnDownloadCompletion(this.parent.outer.recId)) {
				this.parent.outer.mHolder.container.callOnClick();
			}
		}

		this.parent.outer.moreOptionsView.post(new ZCViewUtil$69$2$1$1(this));
	}
}
