package com.zoho.creator.customviews.filepreview.media

/** Plays a video file of a record (FilePreviewImplFactory hands out the implementation). */
interface VideoPlayerHelper
