/*
 * initCompression raises isCompressionRunning, tells the listener of the start on the caller's
 * thread, and starts a worker thread. The worker either re-encodes the video through MediaCodec
 * into a MediaMuxer or copies the bytes. It posts the outcome to the main looper, which deletes
 * the destination on error, lowers the flag and reports. stopCompression only sets a volatile
 * flag, which the worker's loops and the final check read; a stop takes effect at the next loop
 * pass or at the end.
 */
package com.zoho.creator.ui.form

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * Compresses the video picked or recorded for a video field into its destination file, on a
 * thread of its own; the form runs one at a time (FormFragment.videoQueue). A video whose bit rate
 * is at most TARGET_BIT_RATE, or unknown, is kept as it is (copied); a larger one has its video
 * track encoded again (H.264 at TARGET_BIT_RATE, same size) and its audio copied, and where the
 * device cannot do that the original is kept. The listener hears the start and, on the main
 * thread, the end; a stopped compression ends as failed and leaves no file.
 */
class VideoCompressionManager(
    private val context: Context,
    private val source: Uri,
    private val destination: File,
    private val recordValue: ZCRecordValue,
    val subformRecord: ZCRecord?
) {

    /**
     * The start arrives on the thread that calls initCompression and the completion on the main
     * thread; the file is null whenever hasError is true.
     */
    interface VideoCompressionListerLocal {
        fun onCompressionStart(field: ZCRecordValue?)
        fun onCompressionComplete(hasError: Boolean, destinationFile: File?, field: ZCRecordValue?)
    }

    /**
     * Read again at completion, so a listener set or cleared after the start still decides who
     * hears the end.
     */
    var listener: VideoCompressionListerLocal? = null
    val fieldLinkName: String = recordValue.field.fieldName

    @Volatile
    var isCompressionRunning = false
        private set

    /**
     * Set from any thread and read by the worker on each loop pass.
     */
    @Volatile
    private var stopped = false

    fun initCompression() {
        isCompressionRunning = true
        listener?.onCompressionStart(recordValue)
        Thread({
            // A stop before the worker gets here skips the work entirely.
            val compressed = !stopped && compress()
            Handler(Looper.getMainLooper()).post {
                // A stop that came while the result was on its way still wins.
                val hasError = !compressed || stopped
                if (hasError) {
                    // Removes whatever part of the output the transcode or copy had written.
                    destination.delete()
                }
                isCompressionRunning = false
                listener?.onCompressionComplete(hasError, if (hasError) null else destination, recordValue)
            }
        }, "VideoCompression").start()
    }

    fun stopCompression() {
        stopped = true
    }

    /**
     * Only a known bit rate above the target is re-encoded. A false or a throw from transcode, as
     * for a file with no video track, leads to a plain copy, and that copy also runs after a stop.
     * The stop still marks the result failed.
     */
    private fun compress(): Boolean {
        if (needsCompression(bitRate())) {
            try {
                if (transcode()) {
                    return true
                }
            } catch (e: Exception) {
                // The device has no codec for this video: the original is kept.
            }
        }
        return copy()
    }

    /**
     * Example: metadata of 8000000 is above the 2,000,000 target, so the video is re-encoded. A
     * value of 1500000, a missing key or a non-number leads to a copy.
     */
    private fun bitRate(): Int? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, source)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toIntOrNull()
        } catch (e: RuntimeException) {
            null
        } finally {
            retriever.release()
        }
    }

    private fun copy(): Boolean {
        return try {
            // A null stream, like any exception here, makes the copy fail.
            context.contentResolver.openInputStream(source)!!.use { input ->
                FileOutputStream(destination).use { input.copyTo(it) }
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    /** Decodes the video track onto the encoder's input surface and writes what it encodes. */
    private fun transcode(): Boolean {
        // The finally block releases the codecs, muxer and extractor on every exit, early returns
        // and exceptions included.
        val extractor = MediaExtractor()
        var decoder: MediaCodec? = null
        var encoder: MediaCodec? = null
        var muxer: MediaMuxer? = null
        try {
            extractor.setDataSource(context, source, null)
            var videoTrack = -1
            var audioTrack = -1
            // Only the first video track and the first audio track are used; any others are
            // dropped.
            for (i in 0 until extractor.trackCount) {
                val mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("video/") && videoTrack < 0) videoTrack = i
                if (mime.startsWith("audio/") && audioTrack < 0) audioTrack = i
            }
            if (videoTrack < 0) {
                return false
            }
            val inFormat = extractor.getTrackFormat(videoTrack)
            val outFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                inFormat.getInteger(MediaFormat.KEY_WIDTH), inFormat.getInteger(MediaFormat.KEY_HEIGHT))
            // Frames reach the encoder through a surface. A source with no frame rate gets 30, and
            // a key frame is asked for every second.
            outFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
            outFormat.setInteger(MediaFormat.KEY_BIT_RATE, TARGET_BIT_RATE)
            outFormat.setInteger(MediaFormat.KEY_FRAME_RATE,
                if (inFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) inFormat.getInteger(MediaFormat.KEY_FRAME_RATE) else 30)
            outFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            encoder.configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            // MediaCodec allows the input surface to be created only between configure and start.
            val surface = encoder.createInputSurface()
            encoder.start()
            decoder = MediaCodec.createDecoderByType(inFormat.getString(MediaFormat.KEY_MIME)!!)
            // The decoder draws each decoded frame on the encoder's input surface.
            decoder.configure(inFormat, surface, null, 0)
            decoder.start()
            muxer = MediaMuxer(destination.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            // The rotation is carried over as the MP4's orientation hint; this is read only from
            // API 23.
            if (Build.VERSION.SDK_INT >= 23 && inFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(inFormat.getInteger(MediaFormat.KEY_ROTATION))
            }
            extractor.selectTrack(videoTrack)
            val info = MediaCodec.BufferInfo()
            var outVideo = -1
            var outAudio = -1
            var inputDone = false
            var decoderDone = false
            var encoderDone = false
            // Each pass feeds at most one sample to the decoder, drains at most one decoder frame
            // and one encoder buffer, and each step waits up to TIMEOUT_US. It repeats until the
            // encoder reports end of stream.
            while (!encoderDone) {
                if (stopped) {
                    return false
                }
                if (!inputDone) {
                    val index = decoder.dequeueInputBuffer(TIMEOUT_US)
                    if (index >= 0) {
                        val size = extractor.readSampleData(decoder.getInputBuffer(index)!!, 0)
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            decoder.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                if (!decoderDone) {
                    val index = decoder.dequeueOutputBuffer(info, TIMEOUT_US)
                    if (index >= 0) {
                        // A frame is drawn on the surface only when its buffer holds data.
                        decoder.releaseOutputBuffer(index, info.size > 0)
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            decoderDone = true
                            // With surface input, the encoder learns of the end from this call,
                            // not from a flagged buffer.
                            encoder.signalEndOfInputStream()
                        }
                    }
                }
                val index = encoder.dequeueOutputBuffer(info, TIMEOUT_US)
                // This comes once, before any encoded data. The muxer needs all its tracks before
                // start, so the audio track is added here too.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    outVideo = muxer.addTrack(encoder.outputFormat)
                    if (audioTrack >= 0) {
                        outAudio = muxer.addTrack(extractor.getTrackFormat(audioTrack))
                    }
                    muxer.start()
                } else if (index >= 0) {
                    if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                        // Codec config data is already in the output format, so it is not written
                        // as a sample.
                        info.size = 0
                    }
                    if (info.size > 0 && outVideo >= 0) {
                        muxer.writeSampleData(outVideo, encoder.getOutputBuffer(index)!!, info)
                    }
                    encoder.releaseOutputBuffer(index, false)
                    encoderDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                }
            }
            // A second pass over the same extractor copies the audio samples unchanged from the
            // start of the file.
            if (outAudio >= 0) {
                extractor.unselectTrack(videoTrack)
                extractor.selectTrack(audioTrack)
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
                val buffer = ByteBuffer.allocate(1 shl 20)
                while (!stopped) {
                    val size = extractor.readSampleData(buffer, 0)
                    if (size < 0) break
                    info.set(0, size, extractor.sampleTime, extractor.sampleFlags)
                    muxer.writeSampleData(outAudio, buffer, info)
                    extractor.advance()
                }
            }
            // stop completes the MP4 file before the codecs are released.
            muxer.stop()
            surface.release()
            // A stop during the audio copy still leaves a finished file here, but this returns
            // false.
            return !stopped
        } finally {
            decoder?.release()
            encoder?.release()
            muxer?.release()
            extractor.release()
        }
    }

    companion object {
        /** The bit rate (bits per second) of a compressed video; a video at or below it is kept. */
        const val TARGET_BIT_RATE = 2_000_000
        /**
         * 10 ms, the wait for each codec buffer in the transcode loop.
         */
        private const val TIMEOUT_US = 10_000L

        /** Whether a video of this bit rate (null: unknown) is encoded again. */
        fun needsCompression(bitRate: Int?) = bitRate != null && bitRate > TARGET_BIT_RATE
    }
}
