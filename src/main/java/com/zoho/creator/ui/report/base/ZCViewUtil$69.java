package com.zoho.creator.ui.report.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.report.SubFormReportProperties;
import com.zoho.creator.framework.model.components.report.ZCDatablock;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.framework.utils.URLPair;
import com.zoho.creator.ui.base.FileDownloader;
import com.zoho.creator.ui.base.FilePreviewUtil;
import com.zoho.creator.ui.base.ImageDownloadUtil;
import com.zoho.creator.ui.base.ValueAndIconPair;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCBaseUtilKt;
import com.zoho.creator.ui.base.ZCCustomTextView;
import com.zoho.creator.ui.base.ZCFragment;
import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback;
import com.zoho.creator.ui.base.interfaces.report.ZCViewInterface;

import java.io.File;

/**
 * Click handler for a media field row: opens a file already on disk, reports no network, or starts
 * a download.
 */
final class ZCViewUtil$69 implements View.OnClickListener {
	final DetailViewFragment detailViewFrag;
	final ZCFragment containerFrag;
	final Context context;
	final String recId;
	final ZCDatablock datablock;
	final ZCRecordValue zcRecordValue;
	final File finalFile;
	final String value;
	final ZCFieldType type;
	final ZCBaseUtilKt.OnOptionClickedListener listener;
	final RelatedViewDownloaderTask.MediaFieldViewHolder mHolder;
	final boolean isInternalDownloadFlow;
	final String internalDownloadPath;
	final String finalDownloadLoc;
	final String fileName;
	final String downloadFileId;
	final ZCCustomTextView mediaFieldLine1;
	final String playOrOpen;
	final ZCCustomTextView mediaFieldLine2;
	final ZCViewUtil.OnPostSummaryFileDownloadActionsHelper onPostFileDownloadActionsHelper;
	final String fileDisplayName;
	final ZCCustomTextView moreOptionsView;

	ZCViewUtil$69(DetailViewFragment detailViewFrag, ZCFragment containerFrag, Context context, ZCReport zcReport, String recId, ZCDatablock datablock,
				  ZCRecordValue zcRecordValue, FilePreviewUtil.UICallback callback, File finalFile, String value, ZCFieldType type,
				  ZCBaseUtilKt.OnOptionClickedListener listener, RelatedViewDownloaderTask.MediaFieldViewHolder mHolder, boolean isInternalDownloadFlow,
				  AppPermissionRequestCallback requestCallback, String internalDownloadPath, String finalDownloadLoc, String fileName, String downloadFileId,
				  ZCCustomTextView mediaFieldLine1, String playOrOpen, ZCCustomTextView mediaFieldLine2, ZCViewUtil.OnPostSummaryFileDownloadActionsHelper onPostFileDownloadActionsHelper,
				  String fileDisplayName, ZCCustomTextView moreOptionsView) {
		this.detailViewFrag = detailViewFrag;
		this.containerFrag = containerFrag;
		this.context = context;
		this.recId = recId;
		this.datablock = datablock;
		this.zcRecordValue = zcRecordValue;
		this.finalFile = finalFile;
		this.value = value;
		this.type = type;
		this.listener = listener;
		this.mHolder = mHolder;
		this.isInternalDownloadFlow = isInternalDownloadFlow;
		this.internalDownloadPath = internalDownloadPath;
		this.finalDownloadLoc = finalDownloadLoc;
		this.fileName = fileName;
		this.downloadFileId = downloadFileId;
		this.mediaFieldLine1 = mediaFieldLine1;
		this.playOrOpen = playOrOpen;
		this.mediaFieldLine2 = mediaFieldLine2;
		this.onPostFileDownloadActionsHelper = onPostFileDownloadActionsHelper;
		this.fileDisplayName = fileDisplayName;
		this.moreOptionsView = moreOptionsView;
	}

	public void onClick(View view) {
		SubFormReportProperties subFormProperties = null;
		// Subform record summaries carry the parent report's details in the launching intent
		if(this.detailViewFrag != null || this.containerFrag instanceof ZCViewInterface && ((ZCViewInterface)this.containerFrag).isTableViewFragment()) {
			// Assumes the context is an Activity; any other Context throws ClassCastException
			// here.
			Intent intent = ((Activity)this.context).getIntent();
			if(intent.getBooleanExtra("IS_SUBFORM_RECORD_SUMMAR", false)) {
				// A missing subform record id becomes "-1", and a missing component id becomes
				// -1L.
				subFormProperties = new SubFormReportProperties(intent.getStringExtra("LINKED_VIEW_APP_LINKNAME"), intent.getStringExtra("LINKED_VIEW_LINK_NAME"), intent.getLongExtra("LINK_SUB_VIEW_COMPONENT_ID", -1L), intent.getStringExtra("SUBFORM_REC_ID") == null?"-1":intent.getStringExtra("SUBFORM_REC_ID"), intent.getBooleanExtra("IS_INLINE_SUBFORM", false));
			}
		}

		ValueAndIconPair pair = null;
		// A file on disk is opened only when no download of it is still running under this key.
		if(this.finalFile.exists() && !ZCViewUtil.downloaderRunningThreads.contains(this.zcRecordValue.getField().getFieldName() + this.recId + this.value)) {
			// Only audio, video and file upload fields get an option; any other type leaves pair
			// null and nothing happens.
			if(this.type == ZCFieldType.AUDIO) {
				pair = new ValueAndIconPair(1, this.context.getResources().getString(R.string.icon_play), this.context.getResources().getString(R.string.ui_label_play_audio));
			} else if(this.type == ZCFieldType.VIDEO) {
				pair = new ValueAndIconPair(1, this.context.getResources().getString(R.string.icon_play), this.context.getResources().getString(R.string.ui_label_play_video));
			} else if(this.type == ZCFieldType.FILE_UPLOAD) {
				pair = new ValueAndIconPair(1, this.context.getResources().getString(R.string.icon_View), this.context.getResources().getString(R.string.ui_label_open_file));
			}

			if(pair != null) {
				this.listener.onOptionClick(pair);
			}
		} else if(!ZCBaseUtil.isNetworkAvailable(this.context)) {
			this.mHolder.showProgressBar();
			(new Handler()).postDelayed(new Runnable() {
				public void run() {
					ZCViewUtil$69.this.mHolder.showDetailsLayout();
					Snackbar.make(ZCViewUtil$69.this.mHolder.container, ZCViewUtil$69.this.context.getResources().getString(R.string.commonerror_nonetwork), Snackbar.LENGTH_SHORT).show();
				}
			}, 300L);
		} else if(!ZCViewUtil.downloaderRunningThreads.contains(this.zcRecordValue.getField().getFieldName() + this.recId + this.value)) {
			// subFormProperties stays null unless the subform summary branch above set it.
			URLPair downloadUrl = ImageDownloadUtil.INSTANCE.getFileDownloadURLForDownloadingFile(this.recId, this.zcRecordValue, this.datablock, null, subFormProperties, this.value, null, -1, false);
			String downloadDir;
			// The suffix is appended verbatim to the base path, either the app's files dir or its
			// external storage dir.
			if(this.isInternalDownloadFlow) {
				downloadDir = this.context.getFilesDir().getPath() + this.internalDownloadPath;
			} else {
				downloadDir = ZCViewUtil.getExternalStorageDirForStoringFiles(this.context).getAbsolutePath() + this.finalDownloadLoc;
			}

			FileDownloader downloader = new FileDownloader(downloadUrl, downloadDir, this.fileName);
			// The listener removes downloadFileId from the running set on both completion and
			// error.
			downloader.setFileDownloadStatusListener(new ZCViewUtil$69$2(this));
			downloader.startDownload();
			this.mHolder.showProgressBar();
			// Marked running only after startDownload, so the id is in the set until a listener
			// callback removes it.
			ZCViewUtil.downloaderRunningThreads.add(this.downloadFileId);
		}

	}
}
