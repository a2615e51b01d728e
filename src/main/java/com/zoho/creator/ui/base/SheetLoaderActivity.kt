/*
 * Shows a progress bar, downloads a file described by intent extras into a cache directory, and
 * then opens it in a sheet preview. The URL, file name and cache directory path come from the
 * three FD_ extras and go straight to FileDownloader. The download starts two seconds after
 * onCreate through a posted runnable. The listener finishes this activity on both success and
 * failure.
 */
package com.zoho.creator.ui.base

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.zoho.creator.filepreviewsupportlibrary.ExternalLibraryPreviewUtil
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.URLPair

import java.io.File

class SheetLoaderActivity : AppCompatActivity() {
	
	companion object {
		private const val FD_URL                = "FD_URL"
		private const val FD_FILENAME           = "FD_FILENAME"
		private const val FD_CACHE_DIR_PATH     = "FD_CACHE_DIR_PATH"
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_sheet_loader)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            window.statusBarColor = 0xffdfdfdf.toInt()
        }
		val fdURL = intent.getParcelableExtra<URLPair?>(FD_URL)
		val fdFileName = intent.getStringExtra(FD_FILENAME)
		val fdCacheDirPath = intent.getStringExtra(FD_CACHE_DIR_PATH)
		var progressbar: ProgressBar = findViewById(R.id.progressbar)
		val uiCallback = SheetLoaderUiCallback(progressbar)
		val fileDownloader = FileDownloader(fdURL, fdCacheDirPath, fdFileName).apply {
			setCreatorServiceDownload(true)
			setFileDownloadStatusListener(object : FileDownloader.FileDownloadStatusListener {

				/**
				 * This method will get executed when the URL download completes
				 */
				override fun onDownloadComplete() {
					uiCallback.showHideLoader(false)
					// Finishing before the preview call means this loader screen is not left
					// behind the preview.
					finish()
					// Rebuilds the path from the same directory and name given to the downloader,
					// so it points at the downloaded file.
					var csvFile = File(fdCacheDirPath, fdFileName)
					ExternalLibraryPreviewUtil.openSheetPreviewActivityFromFile(
							this@SheetLoaderActivity, csvFile.absolutePath)
				}

				/**
				 * This method will get executed when the URL download fails
				 */
				override fun onError(errorType: Int, msg: String?) {
					val errorMsg = resources.getString(R.string.commonerror_erroroccured)
					// The localised generic message is shown to the user, while the downloader's
					// own message is kept as the exception's third argument.
					var zcException = ZCException(errorMsg, 2, msg)
					finish()
					uiCallback.showHideLoader(false)
					uiCallback.onError(zcException)
				}
			});
		}
		uiCallback.showHideLoader(true)
		val handler = Handler()
		// The Handler uses the main looper, since onCreate runs on the main thread, and the
		// download begins 2000 ms after the loader appears.
		handler.postDelayed(DownloadDelayRunnable(fileDownloader), 2000)
	}
}
