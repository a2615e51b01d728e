/*
 * Builds the helpers used to preview audio, video and PDF files. For audio and video it probes by
 * name for the support library's ExternalLibraryPreviewUtil. If the class loads and the library
 * call succeeds, the library's player is used; any Exception falls back to the default player. PDF
 * always uses PdfPreviewHelperImpl.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.util.Log

import com.zoho.creator.customviews.filepreview.PdfPreviewHelper
import com.zoho.creator.customviews.filepreview.impl.PdfPreviewHelperImpl
import com.zoho.creator.customviews.filepreview.media.AudioPlayerHelper
import com.zoho.creator.customviews.filepreview.media.VideoPlayerHelper
import com.zoho.creator.customviews.filepreview.media.impl.DefaultAudioPreviewImpl
import com.zoho.creator.customviews.filepreview.media.impl.DefaultVideoPreviewImpl
import com.zoho.creator.filepreviewsupportlibrary.ExternalLibraryPreviewUtil
import com.zoho.creator.framework.utils.ZOHOCreator

object FilePreviewImplFactory {

    fun createAudioPlayerInstance(context: Context) : AudioPlayerHelper{
        return try {
            // If the support library is not on the classpath, forName throws
            // ClassNotFoundException, which is caught before the direct reference on the next line
            // runs.
            Class.forName("com.zoho.creator.filepreviewsupportlibrary.ExternalLibraryPreviewUtil")
            ExternalLibraryPreviewUtil.getAudioPlayerImpl(context, ZOHOCreator.userAgentString)
        }catch (ex : Exception){
            // Only the message is logged, and a null message becomes an empty string.
            Log.e("Audio Video Factory", ex.message.orEmpty())
            DefaultAudioPreviewImpl(context)
        }
    }

    fun createVideoPlayerInstance(context: Context) : VideoPlayerHelper{
        return try {
            Class.forName("com.zoho.creator.filepreviewsupportlibrary.ExternalLibraryPreviewUtil")
            // The same probe and fallback as the audio path, but for the video player.
            ExternalLibraryPreviewUtil.getVideoPlayerImpl(context, ZOHOCreator.userAgentString)
        }catch (ex : Exception){
            Log.e("Audio Video Factory", ex.message.orEmpty())
            DefaultVideoPreviewImpl(context)
        }
    }

    fun createPdfPreviewImplInstance(context: Context) : PdfPreviewHelper{
        return PdfPreviewHelperImpl(context)
    }
}
