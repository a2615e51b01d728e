package com.zoho.creator.customviews.filepreview.media

/** Plays an audio file of a record (FilePreviewImplFactory hands out the implementation). */
interface AudioPlayerHelper
