package com.zoho.creator.ui.form

import android.view.View
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import java.io.File

/**
 * The tap on the preview of a video that finished compressing: its options dialog (play, remove)
 * is answered by AfterSelectItemClickListener, which reads the video and its row from here.
 */
abstract class AfterSelectClickListener(val compressionListener: CompressedVideo) : View.OnClickListener {

    constructor(fragment: FormFragment, fieldLayoutFinal: View, completedFile: File?, videoFieldRecordValue: ZCRecordValue) :
            this(CompressedVideo(VideoRow(fragment, fieldLayoutFinal), completedFile, videoFieldRecordValue))

    /** The compressed video file, the record value that holds it and where it shows. */
    class CompressedVideo(val activityResultListener: VideoRow, val completedFile: File?, val videoFieldRecordValue: ZCRecordValue)

    /** The form and the field row that show the video. */
    class VideoRow(val fragment: FormFragment, val fieldLayoutFinal: View)
}
