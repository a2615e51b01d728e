package com.zoho.creator.customviews.filepreview.media.impl

import android.content.Context
import com.zoho.creator.customviews.filepreview.media.VideoPlayerHelper

/** The built-in video player, used when the preview support library offers none. */
class DefaultVideoPreviewImpl(val context: Context) : VideoPlayerHelper
