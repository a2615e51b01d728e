/*
 * Builds and drives the row that shows a record's audio, video or file value in a report, along
 * with small date, duration and storage-folder helpers. getMediaFieldView works out where the file
 * belongs on disk and an id for its download, fills the row, and gives it one of two click
 * listeners: one for a record's details, which works through a view holder, and one for a list,
 * which works on the row's views. A tap opens a file already on disk, flashes a loader and a
 * no-network message when offline, or starts a FileDownloader. The downloader's status listener
 * posts a runnable that refreshes the row and, if the helper agrees, opens the file. The shared
 * set downloaderRunningThreads ties these together: an id goes in before a download starts and
 * comes out when it ends, and a file counts as on the device only while it exists and its id is
 * absent.
 */
package com.zoho.creator.ui.report.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Helpers of the report screens, with the click listeners of a report's media rows
 * (DetailMediaRowClickListener in a record's details, ListMediaRowClickListener in a list).
 */
public final class ZCViewUtil {

    /**
     * Only static helpers and nested listener types live here, so the class is never instantiated.
     */
    private ZCViewUtil() {
    }

    /**
     * The date written in fromFormat (in English, as the app stores it) rewritten in toFormat, for
     * example "17 Dec 2026 10:00:00" from "dd MMM yyyy HH:mm:ss" to "dd-MMM-yyyy" gives
     * "17-Dec-2026"; a date that does not parse comes back as it is.
     */
    public static String getDateFormatModifiedDateTime(String fromFormat, String toFormat, String date) {
        // A null date gives an empty string rather than an exception from the parser.
        if (date == null) {
            return "";
        }
        try {
            // Only the parse is pinned to English; the output format uses the device's default
            // locale, so month names in toFormat may come out in another language.
            // DateFormat.parse(String) reads from the start of the text and may leave trailing
            // characters unread.
            return new SimpleDateFormat(toFormat).format(new SimpleDateFormat(fromFormat, Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** The downloads of media values still running, by their download id (field, record and value). */
    static final Set<String> downloaderRunningThreads = Collections.synchronizedSet(new HashSet<>());

    /** Asked when a record's audio or video file has downloaded: may it open at once? */
    public interface OnPostSummaryFileDownloadActionsHelper {
        /**
         * recId is the record whose file just finished; returning true makes the finished row be
         * tapped again, which opens the file at once.
         */
        boolean canExecuteOpenActionForMediaFileOnDownloadCompletion(String recId);
    }

    /** Where downloaded record files are kept: the app's external files folder, or its files folder without one. */
    public static File getExternalStorageDirForStoringFiles(Context context) {
        // getExternalFilesDir returns null when shared storage is not available, and the internal
        // files folder is used in that case.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * The length of the audio or video file at path as m:ss (h:mm:ss from an hour on); null when
     * the file gives none (not a media file, or unreadable).
     */
    public static String getFileDuration(String path, ZCFieldType type) {
        // Other field types are never probed, so an image or plain file row gets null without
        // touching the retriever.
        if (type != ZCFieldType.AUDIO && type != ZCFieldType.VIDEO) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws IllegalArgumentException for a path it cannot open, which the
            // RuntimeException catch turns into null.
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis == null) {
                return null;
            }
            // The retriever reports milliseconds, and the remainder is dropped, so 95999 ms shows
            // as 95 seconds.
            long seconds = Long.parseLong(millis) / 1000;
            // Worked examples: 3725000 ms gives 3725 s, at least 3600, so "1:02:05"; 95000 ms
            // gives 95 s, so "1:35". Minutes in the short form are not capped, so 59:59 is the
            // longest it shows.
            return seconds >= 3600 ? String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                    : String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // release runs on every path, including the early null returns, so the native
                // retriever is always freed; a failure while releasing is swallowed so it cannot
                // replace the result.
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
     * (DetailMediaRowClickListener in the details, ListMediaRowClickListener in a list), under
     * owner/app/report/record/field, or opens it once it is there: audio and video play, a file
     * opens in a viewer. The more-options mark (shown once the file is there) also offers its
     * preview (FilePreviewUtil, with callback).
     */
    public static View getMediaFieldView(DetailViewFragment detailViewFrag, ZCFragment containerFrag, Context context, ViewGroup parent,
                                         ZCReport zcReport, String recId, ZCDatablock datablock, ZCRecordValue zcRecordValue,
                                         FilePreviewUtil.UICallback callback, AppPermissionRequestCallback requestCallback,
                                         OnPostSummaryFileDownloadActionsHelper onPostFileDownloadActionsHelper) {
        // The row is inflated without being attached; the caller adds it to parent.
        View row = LayoutInflater.from(context).inflate(R.layout.report_media_field_row, parent, false);
        ZCCustomTextView mediaFieldLine1 = row.findViewById(R.id.mediaFieldLine1);
        ZCCustomTextView mediaFieldLine2 = row.findViewById(R.id.mediaFieldLine2);
        ZCCustomTextView moreOptionsView = row.findViewById(R.id.more_options_button);
        ZCFieldType type = zcRecordValue.getField().getType();
        String value = zcRecordValue.getValue();
        // Any query part is cut before the last path segment is taken, so "x/y/song.mp3?v=2"
        // becomes "song.mp3"; a value with no slash keeps its whole text as the name.
        String fileName = value.contains("?") ? value.substring(0, value.indexOf('?')) : value;
        fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
        String fileDisplayName = fileName;
        // The folder mirrors owner, app, report, record and field, for example
        // "/owner/app/report/42/Audio_1", so files of different records or fields with the same
        // name do not overwrite each other.
        String fieldFolder = "/" + zcReport.getAppOwner() + "/" + zcReport.getAppLinkName() + "/" + zcReport.getComponentLinkName()
                + "/" + recId + "/" + zcRecordValue.getField().getFieldName();
        // A report kept offline keeps its files in the app's own files folder, with its records.
        boolean isInternalDownloadFlow = zcReport.isShowingOfflineView();
        String internalDownloadPath = "/media" + fieldFolder;
        // The file path here must match the folder and name the click listeners download into;
        // both listeners later test this same File to decide whether to open or download.
        File finalFile = isInternalDownloadFlow ? new File(context.getFilesDir().getPath() + internalDownloadPath, fileName)
                : new File(getExternalStorageDirForStoringFiles(context).getAbsolutePath() + fieldFolder, fileName);
        // The id joins field name, record id and raw value, so the same file in another record or
        // field, or a changed value, counts as a separate download.
        String downloadFileId = zcRecordValue.getField().getFieldName() + recId + value;
        String playOrOpen = context.getString(type == ZCFieldType.AUDIO ? R.string.ui_label_play_audio
                : type == ZCFieldType.VIDEO ? R.string.ui_label_play_video : R.string.ui_label_open_file);
        RelatedViewDownloaderTask.MediaFieldViewHolder holder = new RelatedViewDownloaderTask.MediaFieldViewHolder(row,
                row.findViewById(R.id.mediaFieldDetailsLayout), row.findViewById(R.id.progressBarDownloader), downloadFileId);
        // A file that exists while its id is still in the running set is treated as not yet
        // downloaded, since it may be only partly written.
        boolean onDevice = finalFile.exists() && !downloaderRunningThreads.contains(downloadFileId);
        mediaFieldLine1.setText(onDevice ? playOrOpen : context.getString(R.string.ui_label_tap_to_download));
        mediaFieldLine2.setText(fileDisplayName);
        moreOptionsView.setVisibility(onDevice ? View.VISIBLE : View.GONE);
        // The same option listener serves the more-options mark and the open action of both click
        // listeners, so opening a file always goes through it.
        MediaFieldOptionListener listener = new MediaFieldOptionListener(context, recId, datablock, zcRecordValue, finalFile, callback);
        moreOptionsView.setOnClickListener(view -> listener.showOptions());
        // A null detailViewFrag selects the list listener; the holder built above is then left
        // unused.
        if (detailViewFrag == null) {
            // A list's row keeps no holder: the listener works on the row's views.
            row.setOnClickListener(new ListMediaRowClickListener(context, recId, datablock, zcRecordValue, finalFile, value, type, listener, downloadFileId,
                    row, row.findViewById(R.id.mediaFieldDetailsLayout), row.findViewById(R.id.progressBarDownloader), mediaFieldLine1,
                    mediaFieldLine2, moreOptionsView, playOrOpen, fileDisplayName, onPostFileDownloadActionsHelper));
            return row;
        }
        // The details listener gets both folder parts and the offline flag so it can rebuild the
        // download folder itself; that folder equals the parent of finalFile.
        row.setOnClickListener(new DetailMediaRowClickListener(detailViewFrag, containerFrag, context, zcReport, recId, datablock, zcRecordValue, callback,
                finalFile, value, type, listener, holder, isInternalDownloadFlow, requestCallback, internalDownloadPath, fieldFolder, fileName,
                downloadFileId, mediaFieldLine1, playOrOpen, mediaFieldLine2, onPostFileDownloadActionsHelper, fileDisplayName, moreOptionsView));
        return row;
    }

    /**
     * Click handler of a media row in a record's details: opens a file already on disk, reports no
     * network, or downloads into the row's folder while the holder shows its loader;
     * DetailMediaDownloadListener reports the end.
     */
    static final class DetailMediaRowClickListener implements View.OnClickListener {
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
        /**
         * Holds the fieldFolder path from getMediaFieldView, the part under the external storage
         * folder.
         */
        final String finalDownloadLoc;
        final String fileName;
        final String downloadFileId;
        final ZCCustomTextView mediaFieldLine1;
        final String playOrOpen;
        final ZCCustomTextView mediaFieldLine2;
        final ZCViewUtil.OnPostSummaryFileDownloadActionsHelper onPostFileDownloadActionsHelper;
        final String fileDisplayName;
        final ZCCustomTextView moreOptionsView;

        /**
         * callback, zcReport and requestCallback are accepted here but not kept on the listener.
         */
        DetailMediaRowClickListener(DetailViewFragment detailViewFrag, ZCFragment containerFrag, Context context, ZCReport zcReport, String recId, ZCDatablock datablock,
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

        /**
         * The branches are checked in order: file ready, then no network, then no download already
         * running; a tap during a running download matches none and does nothing.
         */
        public void onClick(View view) {
            SubFormReportProperties subFormProperties = null;
            // Subform record summaries carry the parent report's details in the launching intent
            if(this.detailViewFrag != null || this.containerFrag instanceof ZCViewInterface && ((ZCViewInterface)this.containerFrag).isTableViewFragment()) {
                // On this path the context must be an Activity, or the cast throws
                // ClassCastException.
                Intent intent = ((Activity)this.context).getIntent();
                if(intent.getBooleanExtra("IS_SUBFORM_RECORD_SUMMAR", false)) {
                    // A missing subform record id becomes "-1" and a missing component id -1, so
                    // the properties object is always built with non-null ids when the flag is
                    // set.
                    subFormProperties = new SubFormReportProperties(intent.getStringExtra("LINKED_VIEW_APP_LINKNAME"), intent.getStringExtra("LINKED_VIEW_LINK_NAME"), intent.getLongExtra("LINK_SUB_VIEW_COMPONENT_ID", -1L), intent.getStringExtra("SUBFORM_REC_ID") == null?"-1":intent.getStringExtra("SUBFORM_REC_ID"), intent.getBooleanExtra("IS_INLINE_SUBFORM", false));
                }
            }

            ValueAndIconPair pair = null;
            // The concatenation here is the same text as downloadFileId, so this is the same
            // readiness test getMediaFieldView used to label the row.
            if(this.finalFile.exists() && !ZCViewUtil.downloaderRunningThreads.contains(this.zcRecordValue.getField().getFieldName() + this.recId + this.value)) {
                if(this.type == ZCFieldType.AUDIO) {
                    pair = new ValueAndIconPair(1, this.context.getResources().getString(R.string.icon_play), this.context.getResources().getString(R.string.ui_label_play_audio));
                } else if(this.type == ZCFieldType.VIDEO) {
                    pair = new ValueAndIconPair(1, this.context.getResources().getString(R.string.icon_play), this.context.getResources().getString(R.string.ui_label_play_video));
                } else if(this.type == ZCFieldType.FILE_UPLOAD) {
                    pair = new ValueAndIconPair(1, this.context.getResources().getString(R.string.icon_View), this.context.getResources().getString(R.string.ui_label_open_file));
                }

                // A field type other than audio, video or file upload leaves pair null, and a tap
                // on a downloaded file then does nothing.
                if(pair != null) {
                    this.listener.onOptionClick(pair);
                }
            } else if(!ZCBaseUtil.isNetworkAvailable(this.context)) {
                // The loader is shown for 300 ms before the no-network message, so the tap gets
                // visible feedback even though nothing is fetched.
                this.mHolder.showProgressBar();
                (new Handler()).postDelayed(new Runnable() {
                    public void run() {
                        DetailMediaRowClickListener.this.mHolder.showDetailsLayout();
                        Snackbar.make(DetailMediaRowClickListener.this.mHolder.container, DetailMediaRowClickListener.this.context.getResources().getString(R.string.commonerror_nonetwork), Snackbar.LENGTH_SHORT).show();
                    }
                }, 300L);
            } else if(!ZCViewUtil.downloaderRunningThreads.contains(this.zcRecordValue.getField().getFieldName() + this.recId + this.value)) {
                // Unlike the list listener, the URL carries the subform properties built above, so
                // subform record summaries fetch through the parent report.
                URLPair downloadUrl = ImageDownloadUtil.INSTANCE.getFileDownloadURLForDownloadingFile(this.recId, this.zcRecordValue, this.datablock, null, subFormProperties, this.value, null, -1, false);
                String downloadDir;
                // Both branches rebuild exactly the parent folder of finalFile, so the finished
                // download lands where the readiness test looks.
                if(this.isInternalDownloadFlow) {
                    downloadDir = this.context.getFilesDir().getPath() + this.internalDownloadPath;
                } else {
                    downloadDir = ZCViewUtil.getExternalStorageDirForStoringFiles(this.context).getAbsolutePath() + this.finalDownloadLoc;
                }

                FileDownloader downloader = new FileDownloader(downloadUrl, downloadDir, this.fileName);
                // The listener keeps this click listener so it can reach the holder, the row's
                // texts and the download id when the download ends.
                downloader.setFileDownloadStatusListener(new DetailMediaDownloadListener(this));
                // Marked running before startDownload, so a listener callback that comes at once
                // still finds the id to remove.
                ZCViewUtil.downloaderRunningThreads.add(this.downloadFileId);
                downloader.startDownload();
                // The loader is shown after startDownload returns; an id already added keeps
                // further taps from starting a second download meanwhile.
                this.mHolder.showProgressBar();
            }

        }
    }

    /**
     * Status listener of a details-row download; its callbacks may come off the UI thread, so row
     * changes are sent to the current activity's UI thread.
     */
    static final class DetailMediaDownloadListener implements FileDownloader.FileDownloadStatusListener {
        final DetailMediaRowClickListener outer;

        DetailMediaDownloadListener(DetailMediaRowClickListener outer) {
            this.outer = outer;
        }

        public void onDownloadComplete() {
            // The id is removed before the refresh is posted, so when the refresh taps the row
            // again, onClick sees the file as ready and opens it instead of downloading again.
            ZCViewUtil.downloaderRunningThreads.remove(this.outer.downloadFileId);
            // The row is refreshed only while an activity exists and the holder still reports this
            // download's id; otherwise only the running set is updated.
            if(ZCBaseUtil.getActivity() != null && this.outer.downloadFileId.equals(this.outer.mHolder.getDownloadFileId())) {
                ZCBaseUtil.getActivity().runOnUiThread(new DetailMediaDownloadedRunnable(this));
            }

        }

        public void onError(int requestCode, String message) {
            // A failed download can leave a partial file; deleting it keeps the readiness test
            // from treating it as complete.
            if(this.outer.finalFile.exists()) {
                this.outer.finalFile.delete();
            }

            if(ZCBaseUtil.getActivity() != null && this.outer.downloadFileId.equals(this.outer.mHolder.getDownloadFileId())) {
                ZCBaseUtil.getActivity().runOnUiThread(new DetailMediaDownloadFailedRunnable(this));
            }

            // The id leaves the running set on errors too, so the next tap can retry the download.
            ZCViewUtil.downloaderRunningThreads.remove(this.outer.downloadFileId);
        }
    }

    /**
     * Runs on the UI thread after a details-row download succeeds and turns the row into its open
     * state.
     */
    static final class DetailMediaDownloadedRunnable implements Runnable {
        final DetailMediaDownloadListener parent;

        DetailMediaDownloadedRunnable(DetailMediaDownloadListener parent) {
            this.parent = parent;
        }

        public void run() {
            this.parent.outer.mediaFieldLine1.setText(this.parent.outer.playOrOpen);
            this.parent.outer.mHolder.showDetailsLayout();
            this.parent.outer.mediaFieldLine2.setVisibility(View.VISIBLE);
            // File-upload rows and any other type show the file name on line two, since they have
            // no duration.
            if(this.parent.outer.type != ZCFieldType.AUDIO && this.parent.outer.type != ZCFieldType.VIDEO) {
                this.parent.outer.mediaFieldLine2.setText(this.parent.outer.fileDisplayName);
            } else {
                // Audio and video show their duration in place of the name; a null or empty duration
                // hides line two.
                String duration = ZCViewUtil.getFileDuration(this.parent.outer.finalFile.getPath(), this.parent.outer.type);
                if(duration != null && !duration.isEmpty()) {
                    this.parent.outer.mediaFieldLine2.setText(duration);
                } else {
                    this.parent.outer.mediaFieldLine2.setVisibility(View.GONE);
                }

                // The helper is asked only for audio and video, and a null helper means the file
                // waits for a tap.
                if(this.parent.outer.onPostFileDownloadActionsHelper != null && this.parent.outer.onPostFileDownloadActionsHelper.canExecuteOpenActionForMediaFileOnDownloadCompletion(this.parent.outer.recId)) {
                    // Tapping the holder's container repeats a user's tap; with the file present
                    // and its id removed, it opens the file.
                    this.parent.outer.mHolder.container.callOnClick();
                }
            }

            // The mark is shown through a post on the view rather than directly in this runnable.
            this.parent.outer.moreOptionsView.post(new DetailMoreOptionsShowRunnable(this));
        }
    }

    static final class DetailMoreOptionsShowRunnable implements Runnable {
        final DetailMediaDownloadedRunnable parent;

        DetailMoreOptionsShowRunnable(DetailMediaDownloadedRunnable parent) {
            this.parent = parent;
        }

        public void run() {
            // Posted so it runs after the row refresh.
            this.parent.parent.outer.moreOptionsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the UI thread after a failed download and puts the row's details back in place of
     * the loader; the row keeps its download prompt.
     */
    static final class DetailMediaDownloadFailedRunnable implements Runnable {
        final DetailMediaDownloadListener parent;

        DetailMediaDownloadFailedRunnable(DetailMediaDownloadListener parent) {
            this.parent = parent;
        }

        public void run() {
            this.parent.outer.mHolder.showDetailsLayout();
        }
    }

    /**
     * Click handler of a media row that keeps no view holder (a record's row in a report's list):
     * opens the file already on disk, reports no network, or downloads the file into finalFile,
     * showing the row's loader meanwhile (ListMediaDownloadListener tells the row when it is done).
     */
    static final class ListMediaRowClickListener implements View.OnClickListener {
        /**
         * These fields are captured once when the row is built, so every later tap and callback
         * works on that row's own views and id.
         */
        final Context context;
        final String recId;
        final ZCDatablock datablock;
        final ZCRecordValue zcRecordValue;
        final File finalFile;
        final String value;
        final ZCFieldType type;
        final ZCBaseUtilKt.OnOptionClickedListener listener;
        final String downloadFileId;
        /**
         * The row itself, which carries this listener; its callOnClick after a download repeats a
         * tap on it.
         */
        final View mainLayout1;
        final View mediaFieldDetailsLayout;
        final View progressBarDownloader;
        final ZCCustomTextView mediaFieldLine1;
        final ZCCustomTextView mediaFieldLine2;
        final ZCCustomTextView moreOptionsView;
        final String playOrOpen;
        final String fileDisplayName;
        final ZCViewUtil.OnPostSummaryFileDownloadActionsHelper onPostFileDownloadActionsHelper;

        ListMediaRowClickListener(Context context, String recId, ZCDatablock datablock, ZCRecordValue zcRecordValue, File finalFile, String value,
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
            // The icon follows the type; the label is the row's own open text, already chosen from
            // audio, video or file in getMediaFieldView.
            if (this.finalFile.exists() && !ZCViewUtil.downloaderRunningThreads.contains(this.downloadFileId)) {
                int icon = this.type == ZCFieldType.FILE_UPLOAD ? R.string.icon_View : R.string.icon_play;
                this.listener.onOptionClick(new ValueAndIconPair(1, this.context.getString(icon), this.playOrOpen));
            } else if (!ZCBaseUtil.isNetworkAvailable(this.context)) {
                // Only the loader is shown, the details stay visible; after 300 ms the loader
                // hides and the no-network message appears on the row.
                this.progressBarDownloader.setVisibility(View.VISIBLE);
                new Handler().postDelayed(() -> {
                    this.progressBarDownloader.setVisibility(View.GONE);
                    Snackbar.make(this.mainLayout1, this.context.getString(R.string.commonerror_nonetwork), Snackbar.LENGTH_SHORT).show();
                }, 300L);
            } else if (ZCViewUtil.downloaderRunningThreads.add(this.downloadFileId)) {
                // No subform properties are passed, and the target folder and name are taken from
                // finalFile, so the download lands exactly where the readiness test looks.
                FileDownloader downloader = new FileDownloader(ImageDownloadUtil.INSTANCE.getFileDownloadURLForDownloadingFile(this.recId,
                        this.zcRecordValue, this.datablock, null, null, this.value, null, -1, false),
                        this.finalFile.getParent(), this.finalFile.getName());
                downloader.setFileDownloadStatusListener(new ListMediaDownloadListener(this));
                // The details hide and the loader shows until the status listener posts the row
                // back.
                this.mediaFieldDetailsLayout.setVisibility(View.GONE);
                this.progressBarDownloader.setVisibility(View.VISIBLE);
                downloader.startDownload();
            }
        }
    }

    /**
     * The end of a download that ListMediaRowClickListener started: the file is marked done, and
     * the row (on the UI thread) shows how to open it (ListMediaDownloadedRunnable) or, on an
     * error, its details again without the partial file.
     */
    static final class ListMediaDownloadListener implements FileDownloader.FileDownloadStatusListener {
        final ListMediaRowClickListener outer;

        ListMediaDownloadListener(ListMediaRowClickListener outer) {
            this.outer = outer;
        }

        public void onDownloadComplete() {
            // The id is removed before the refresh is posted, so the tap the refresh may repeat
            // finds the file ready and opens it.
            ZCViewUtil.downloaderRunningThreads.remove(this.outer.downloadFileId);
            // View.post moves the refresh onto the UI thread, however the downloader calls back.
            this.outer.mainLayout1.post(new ListMediaDownloadedRunnable(this));
        }

        public void onError(int requestCode, String message) {
            if (this.outer.finalFile.exists()) {
                // A partial file is deleted so the row is not later seen as downloaded.
                this.outer.finalFile.delete();
            }
            ZCViewUtil.downloaderRunningThreads.remove(this.outer.downloadFileId);
            // On failure the details come back with their download prompt unchanged, so a tap
            // retries.
            this.outer.mainLayout1.post(() -> {
                this.outer.mediaFieldDetailsLayout.setVisibility(View.VISIBLE);
                this.outer.progressBarDownloader.setVisibility(View.GONE);
            });
        }
    }

    /**
     * Runs on the UI thread after a list-row download succeeds.
     */
    static final class ListMediaDownloadedRunnable implements Runnable {
        final ListMediaDownloadListener parent;

        ListMediaDownloadedRunnable(ListMediaDownloadListener parent) {
            this.parent = parent;
        }

        /**
         * Refreshes this row after a successful download, showing the details layout and hiding the
         * progress bar.
         */
        public void run() {
            this.parent.outer.mediaFieldDetailsLayout.setVisibility(View.VISIBLE);
            this.parent.outer.mediaFieldLine1.setText(this.parent.outer.playOrOpen);
            this.parent.outer.progressBarDownloader.setVisibility(View.GONE);
            this.parent.outer.mediaFieldLine2.setVisibility(View.VISIBLE);
            // Only audio and video swap the file name for a duration; other types show the name
            // again.
            if(this.parent.outer.type != ZCFieldType.AUDIO && this.parent.outer.type != ZCFieldType.VIDEO) {
                this.parent.outer.mediaFieldLine2.setText(this.parent.outer.fileDisplayName);
            } else {
                // A null or empty duration, such as from a file the retriever cannot read, hides
                // line two instead of showing a blank line.
                String duration = ZCViewUtil.getFileDuration(this.parent.outer.finalFile.getPath(), this.parent.outer.type);
                if(duration != null && !duration.isEmpty()) {
                    this.parent.outer.mediaFieldLine2.setText(duration);
                } else {
                    this.parent.outer.mediaFieldLine2.setVisibility(View.GONE);
                }

                if(this.parent.outer.onPostFileDownloadActionsHelper != null && this.parent.outer.onPostFileDownloadActionsHelper.canExecuteOpenActionForMediaFileOnDownloadCompletion(this.parent.outer.recId)) {
                    // mainLayout1 is the row this listener was set on, so this reruns onClick,
                    // which now takes the open branch because the file exists and its id is gone.
                    this.parent.outer.mainLayout1.callOnClick();
                }
            }

            // The mark is shown through a post on the view rather than directly here, matching the
            // details path.
            this.parent.outer.moreOptionsView.post(new ListMoreOptionsShowRunnable(this));
        }
    }

    /**
     * Shows the more-options mark of a list row once its download has finished.
     */
    static final class ListMoreOptionsShowRunnable implements Runnable {
        final ListMediaDownloadedRunnable parent;

        ListMoreOptionsShowRunnable(ListMediaDownloadedRunnable parent) {
            this.parent = parent;
        }

        public void run() {
            // Posted so it runs after the row refresh.
            this.parent.parent.outer.moreOptionsView.setVisibility(View.VISIBLE);
        }
    }
}
