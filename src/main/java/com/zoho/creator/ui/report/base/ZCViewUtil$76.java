package com.zoho.creator.ui.report.base;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.report.ZCDatablock;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.ui.base.FileDownloader;
import com.zoho.creator.ui.base.ImageDownloadUtil;
import com.zoho.creator.ui.base.ValueAndIconPair;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCBaseUtilKt;
import com.zoho.creator.ui.base.ZCCustomTextView;

import java.io.File;

/**
 * Click handler of a media row that keeps no view holder (a record's row in a report's list):
 * opens the file already on disk, reports no network, or downloads the file into finalFile,
 * showing the row's loader meanwhile (ZCViewUtil$76$2 tells the row when it is done).
 */
final class ZCViewUtil$76 implements View.OnClickListener {
	final Context context;
	final String recId;
	final ZCDatablock datablock;
	final ZCRecordValue zcRecordValue;
	final File finalFile;
	final String value;
	final ZCFieldType type;
	final ZCBaseUtilKt.OnOptionClickedListener listener;
	final String downloadFileId;
	final View mainLayout1;
	final View mediaFieldDetailsLayout;
	final View progressBarDownloader;
	final ZCCustomTextView mediaFieldLine1;
	final ZCCustomTextView mediaFieldLine2;
	final ZCCustomTextView moreOptionsView;
	final String playOrOpen;
	final String fileDisplayName;
	final ZCViewUtil.OnPostSummaryFileDownloadActionsHelper onPostFileDownloadActionsHelper;

	ZCViewUtil$76(Context context, String recId, ZCDatablock datablock, ZCRecordValue zcRecordValue, File finalFile, String value,
				  ZCFieldType type, ZCBaseUtilKt.OnOptionClickedListener listener, String downloadFileId, View mainLayout1,
				  View mediaFieldDetailsLayout, View progressBarDownloader, ZCCustomTextView mediaFieldLine1, ZCCustomTextView mediaFieldLine2,
				  ZCCustomTextView moreOptionsView, String playOrOpen, String fileDisplayName,
				  ZCViewUtil.OnPostSummaryFileDownloadActionsHelper onPostFileDownloadActionsHelper) {
		this.context = context;
		this.recId = recId;
		this.datablock = datablock;
		this.zcRecordValue = zcRecordValue;
		this.finalFile = finalFile;
		this.value = value;
		this.type = type;
		this.listener = listener;
		this.downloadFileId = downloadFileId;
		this.mainLayout1 = mainLayout1;
		this.mediaFieldDetailsLayout = mediaFieldDetailsLayout;
		this.progressBarDownloader = progressBarDownloader;
		this.mediaFieldLine1 = mediaFieldLine1;
		this.mediaFieldLine2 = mediaFieldLine2;
		this.moreOptionsView = moreOptionsView;
		this.playOrOpen = playOrOpen;
		this.fileDisplayName = fileDisplayName;
		this.onPostFileDownloadActionsHelper = onPostFileDownloadActionsHelper;
	}

	public void onClick(View view) {
		if (this.finalFile.exists() && !ZCViewUtil.downloaderRunningThreads.contains(this.downloadFileId)) {
			int icon = this.type == ZCFieldType.FILE_UPLOAD ? R.string.icon_View : R.string.icon_play;
			this.listener.onOptionClick(new ValueAndIconPair(1, this.context.getString(icon), this.playOrOpen));
		} else if (!ZCBaseUtil.isNetworkAvailable(this.context)) {
			this.progressBarDownloader.setVisibility(View.VISIBLE);
			new Handler().postDelayed(() -> {
				this.progressBarDownloader.setVisibility(View.GONE);
				Snackbar.make(this.mainLayout1, this.context.getString(R.string.commonerror_nonetwork), Snackbar.LENGTH_SHORT).show();
			}, 300L);
		} else if (ZCViewUtil.downloaderRunningThreads.add(this.downloadFileId)) {
			FileDownloader downloader = new FileDownloader(ImageDownloadUtil.INSTANCE.getFileDownloadURLForDownloadingFile(this.recId,
					this.zcRecordValue, this.datablock, null, null, this.value, null, -1, false),
					this.finalFile.getParent(), this.finalFile.getName());
			downloader.setFileDownloadStatusListener(new ZCViewUtil$76$2(this));
			this.mediaFieldDetailsLayout.setVisibility(View.GONE);
			this.progressBarDownloader.setVisibility(View.VISIBLE);
			downloader.startDownload();
		}
	}
}
