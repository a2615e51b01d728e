/*
 * Animates a loading label on a background thread. Every 400 ms it sends the base text with zero
 * to three trailing dots to the dashboard fragment, repeating until stopThread is called or an
 * exception ends the run.
 */
package com.calvodex.appcreator

internal class LoadingTextViewThread(private var text: String) : Thread() {
    /**
     * Volatile so that a stopThread call from another thread is seen here. The loop checks it only
     * between full four-step cycles, so stopping can take up to about 1.6 s.
     */
    @Volatile
    private var isInteruptionOcuured = false

    override fun run() {
        try {
            while (!isInteruptionOcuured) {
                // Cycles the loading text through zero to three trailing dots
                for (i in 0..3) {
                    when (i) {
                        0 -> sendTextToUI(text)
                        1 -> sendTextToUI("$text.")
                        2 -> sendTextToUI("$text..")
                        3 -> sendTextToUI("$text...")
                        else -> {
                        }
                    }
                    sleep(400)
                }
            }
        } catch (ex: java.lang.Exception) {
            // An interrupt() during sleep also lands here and ends the thread.
            ex.printStackTrace()
        }
    }

    private fun sendTextToUI(text: String) {
        val fragmentInstance = CreatorDashboardFragment.getFragmentInstance()
        // A frame is dropped when no fragment instance exists or it is not added.
        if (fragmentInstance != null && fragmentInstance.isAdded) {
            fragmentInstance.setTextToLoading(text)
        }
    }

    fun stopThread() {
        isInteruptionOcuured = true
    }
}
