/*
 * Central entry point for storage work. It exposes the external public and private storage
 * helpers, copies streams into files, forwards activity results to the public helper, and runs
 * work on the main or IO dispatcher.
 */
package com.zoho.creator.ui.base.storage

import android.content.Intent
import android.os.ParcelFileDescriptor
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.ui.base.ZCBaseActivity
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object StorageManager
{
    private val externalPublicStorageHelper: ExternalPublicStorageHelper = ExternalPublicStorageHelper
    private val externalPrivateStorageHelper: ExternalPrivateStorageHelper = ExternalPrivateStorageHelper

    val externalPublicStorage: ExternalPublicStorageHelper
        get() = externalPublicStorageHelper
    val externalPrivateStorage: ExternalPrivateStorageHelper
        get() = externalPrivateStorageHelper

    fun writeInputStreamToFile(inputStream: InputStream, fileDescriptor: ParcelFileDescriptor)
    {
        // Wraps the descriptor's FileDescriptor, and writeInputStreamToOutputStream closes both
        // streams when it finishes.
        val fileOutputStream = FileOutputStream(fileDescriptor.fileDescriptor)
        writeInputStreamToOutputStream(inputStream, fileOutputStream)
    }

    fun writeInputStreamToOutputStream(inputStream: InputStream, outputStream: OutputStream)
    {
        // Copies in 8192-byte chunks, so a 20,000-byte input is read as 8192, 8192 and 3616 bytes,
        // and a fourth read returns -1.
        val buffer = ByteArray(8192)
        try
        {
            var bytesRead = inputStream.read(buffer)
            // read returns -1 at the end of the stream, which ends the loop.
            while (bytesRead > 0)
            {
                outputStream.write(buffer, 0, bytesRead)
                bytesRead = inputStream.read(buffer)
            }
        }
        finally
        {
            inputStream.close()
            outputStream.close()
        }
    }

    fun  handleActionResult(activity: AppCompatActivity, requestCode: Int, resultCode: Int, data: Intent?, savedInputStateForResult: ZCBaseActivity.SavedInputStateForResult?): Boolean
    {
        // Only the public storage helper is consulted, and true means it handled the result.
        if(externalPublicStorageHelper.handleActionResult(activity, requestCode, resultCode, data, savedInputStateForResult))
        {
            return true
        }
       return false
    }

    fun runInMainCoroutine(lamda:  suspend () -> Unit)
    {
        // The block runs on the main thread through the shared Main-dispatcher scope.
        coroutineScope.launch {
            lamda.invoke()
        }
    }

    private val coroutineScope = CoroutineScope(Dispatchers.Main)
    suspend fun <T> runAsync(function: () -> T): T
    {
        // Suspends the caller while function runs on the IO dispatcher, then hands its value back
        // in the caller's context.
        return withContext(Dispatchers.IO) {
            function.invoke()
        }
    }


}
