package com.zoho.creator.ui.report.base;

class ZCViewUtil$69$2$2 implements Runnable {
	final ZCViewUtil$69$2 parent;

	ZCViewUtil$69$2$2(ZCViewUtil$69$2 o) {
		this.parent = o;
	}

	public void run() {
		// Returns the row to its details layout after a failed download.
		this.parent.outer.mHolder.showDetailsLayout();
	}
}
