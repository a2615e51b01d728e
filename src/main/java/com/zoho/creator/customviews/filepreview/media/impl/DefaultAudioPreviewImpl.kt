package com.zoho.creator.customviews.filepreview.media.impl

import android.content.Context
import com.zoho.creator.customviews.filepreview.media.AudioPlayerHelper

/** The built-in audio player, used when the preview support library offers none. */
class DefaultAudioPreviewImpl(val context: Context) : AudioPlayerHelper
