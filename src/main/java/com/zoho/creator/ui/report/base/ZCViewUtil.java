package com.zoho.creator.ui.report.base;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.report.ZCDatablock;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.ui.base.FilePreviewUtil;
import com.zoho.creator.ui.base.ZCCustomTextView;
import com.zoho.creator.ui.base.ZCFragment;
import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Helpers of the report screens. The click listeners of a report's media rows are the separate
 * classes ZCViewUtil$69 and ZCViewUtil$76 (created by name); this class declares no anonymous
 * class, so the compiler makes no class of those names.
 */
public final class ZCViewUtil {

    private ZCViewUtil() {
    }

    /**
     * The date written in fromFormat (in English, as the app stores it) rewritten in toFormat, for
     * example "17 Dec 2026 10:00:00" from "dd MMM yyyy HH:mm:ss" to "dd-MMM-yyyy" gives
     * "17-Dec-2026"; a date that does not parse comes back as it is.
     */
    public static String getDateFormatModifiedDateTime(String fromFormat, String toFormat, String date) {
        if (date == null) {
            return "";
        }
        try {
            return new SimpleDateFormat(toFormat).format(new SimpleDateFormat(fromFormat, Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** The downloads of media values still running, by their download id (field, record and value). */
    static final Set<String> downloaderRunningThreads = Collections.synchronizedSet(new HashSet<>());

    /** Asked when a record's audio or video file has downloaded: may it open at once? */
    public interface OnPostSummaryFileDownloadActionsHelper {
        boolean canExecuteOpenActionForMediaFileOnDownloadCompletion(String recId);
    }

    /** Where downloaded record files are kept: the app's external files folder, or its files folder without one. */
    public static File getExternalStorageDirForStoringFiles(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * The length of the audio or video file at path as m:ss (h:mm:ss from an hour on); null when
     * the file gives none (not a media file, or unreadable).
     */
    public static String getFileDuration(String path, ZCFieldType type) {
        if (type != ZCFieldType.AUDIO && type != ZCFieldType.VIDEO) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis == null) {
                return null;
            }
            long seconds = Long.parseLong(millis) / 1000;
            return seconds >= 3600 ? String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                    : String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }

    /**
     * The row of a record's audio, video or file value in parent (a record's details,
     * detailViewFrag, or a list of containerFrag when that is null): line one tells what a tap
     * does, line two the file's name. A tap downloads the file into the app's storage
     * (ZCViewUtil$69 in the details, ZCViewUtil$76 in a list), under
     * owner/app/report/record/field, or opens it once it is there: audio and video play, a file
     * opens in a viewer. The more-options mark (shown once the file is there) also offers its
     * preview (FilePreviewUtil, with callback).
     */
    public static View getMediaFieldView(DetailViewFragment detailViewFrag, ZCFragment containerFrag, Context context, ViewGroup parent,
                                         ZCReport zcReport, String recId, ZCDatablock datablock, ZCRecordValue zcRecordValue,
                                         FilePreviewUtil.UICallback callback, AppPermissionRequestCallback requestCallback,
                                         OnPostSummaryFileDownloadActionsHelper onPostFileDownloadActionsHelper) {
        View row = LayoutInflater.from(context).inflate(R.layout.report_media_field_row, parent, false);
        ZCCustomTextView mediaFieldLine1 = row.findViewById(R.id.mediaFieldLine1);
        ZCCustomTextView mediaFieldLine2 = row.findViewById(R.id.mediaFieldLine2);
        ZCCustomTextView moreOptionsView = row.findViewById(R.id.more_options_button);
        ZCFieldType type = zcRecordValue.getField().getType();
        String value = zcRecordValue.getValue();
        String fileName = value.contains("?") ? value.substring(0, value.indexOf('?')) : value;
        fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
        String fileDisplayName = fileName;
        String fieldFolder = "/" + zcReport.getAppOwner() + "/" + zcReport.getAppLinkName() + "/" + zcReport.getComponentLinkName()
                + "/" + recId + "/" + zcRecordValue.getField().getFieldName();
        // A report kept offline keeps its files in the app's own files folder, with its records.
        boolean isInternalDownloadFlow = zcReport.isShowingOfflineView();
        String internalDownloadPath = "/media" + fieldFolder;
        File finalFile = isInternalDownloadFlow ? new File(context.getFilesDir().getPath() + internalDownloadPath, fileName)
                : new File(getExternalStorageDirForStoringFiles(context).getAbsolutePath() + fieldFolder, fileName);
        String downloadFileId = zcRecordValue.getField().getFieldName() + recId + value;
        String playOrOpen = context.getString(type == ZCFieldType.AUDIO ? R.string.ui_label_play_audio
                : type == ZCFieldType.VIDEO ? R.string.ui_label_play_video : R.string.ui_label_open_file);
        RelatedViewDownloaderTask.MediaFieldViewHolder holder = new RelatedViewDownloaderTask.MediaFieldViewHolder(row,
                row.findViewById(R.id.mediaFieldDetailsLayout), row.findViewById(R.id.progressBarDownloader), downloadFileId);
        boolean onDevice = finalFile.exists() && !downloaderRunningThreads.contains(downloadFileId);
        mediaFieldLine1.setText(onDevice ? playOrOpen : context.getString(R.string.ui_label_tap_to_download));
        mediaFieldLine2.setText(fileDisplayName);
        moreOptionsView.setVisibility(onDevice ? View.VISIBLE : View.GONE);
        MediaFieldOptionListener listener = new MediaFieldOptionListener(context, recId, datablock, zcRecordValue, finalFile, callback);
        moreOptionsView.setOnClickListener(view -> listener.showOptions());
        if (detailViewFrag == null) {
            // A list's row keeps no holder: the listener works on the row's views.
            row.setOnClickListener(new ZCViewUtil$76(context, recId, datablock, zcRecordValue, finalFile, value, type, listener, downloadFileId,
                    row, row.findViewById(R.id.mediaFieldDetailsLayout), row.findViewById(R.id.progressBarDownloader), mediaFieldLine1,
                    mediaFieldLine2, moreOptionsView, playOrOpen, fileDisplayName, onPostFileDownloadActionsHelper));
            return row;
        }
        row.setOnClickListener(new ZCViewUtil$69(detailViewFrag, containerFrag, context, zcReport, recId, datablock, zcRecordValue, callback,
                finalFile, value, type, listener, holder, isInternalDownloadFlow, requestCallback, internalDownloadPath, fieldFolder, fileName,
                downloadFileId, mediaFieldLine1, playOrOpen, mediaFieldLine2, onPostFileDownloadActionsHelper, fileDisplayName, moreOptionsView));
        return row;
    }
}
