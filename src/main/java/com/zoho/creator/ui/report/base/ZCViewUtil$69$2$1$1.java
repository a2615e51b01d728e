package com.zoho.creator.ui.report.base;

class ZCViewUtil$69$2$1$1 implements Runnable {
	final ZCViewUtil$69$2$1 parent;

	ZCViewUtil$69$2$1$1(ZCViewUtil$69$2$1 o) {
		this.parent = o;
	}

	public void run() {
		// Posted so it runs after the row refresh; 0 is View.VISIBLE.
		this.parent.parent.outer.moreOptionsView.setVisibility(0);
	}
}
