/*
 * Shows a consent screen for a flagged server certificate and records the user's choice. The
 * companion builds the launch intent: it stores the certificate details in SSLUtil's intent cache
 * under a new key and passes only that key as an extra. onCreate looks the details up by that key
 * and shows the host in bold. The user then either trusts the certificate and the screen finishes
 * with RESULT_OK, or signs out or closes the screen.
 */
package com.zoho.creator.framework.network.ssl.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.R
import com.zoho.creator.framework.network.ssl.SSLCertificateHolder
import com.zoho.creator.framework.network.ssl.SSLUtil
import com.zoho.creator.framework.network.ssl.ZCCertificateException
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator

class SSLSecurityConsentActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From API 23 on, the light-status-bar flag switches the status bar to dark icons so they
        // stay readable on the light color set next.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor: View = window.decorView
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.parseColor("#F7F9FA")
        }

        setContentView(R.layout.activity_ssl_security_consent_layout)

        // The intent carries only the cache key, and a missing extra falls back to "-1". If no
        // holder is found for the key, the screen closes at once with no result, so it must be
        // launched through the companion methods.
        val certificateDetailsHolder = SSLUtil.getIntentDataFromCache(intent.getStringExtra(EXCEPTION_UNIQUE_KEY) ?: "-1")
        if(certificateDetailsHolder == null){
            finish()
            return
        }

        val message = findViewById<TextView>(R.id.ssl_security_consent_layout_message)
        val learnMoreMessage = findViewById<TextView>(R.id.ssl_security_consent_layout_learn_more_message)
        val confirmationCheckbox = findViewById<CheckBox>(R.id.ssl_security_consent_layout_confirm_checkbox)
        val acceptAndTrustBtn = findViewById<Button>(R.id.ssl_security_consent_layout_continue_action_btn)
        val signOutBtn = findViewById<Button>(R.id.ssl_security_consent_layout_secondary_action_btn)

        // The secondary button keeps its layout label unless a user is signed in; its click
        // handler branches on the same check.
        if(ZOHOUser.isUserLoggedIn){
            signOutBtn.text = resources.getString(R.string.framework_ui_label_signout)
        }

        // Show the host URL in bold within the message
        val messageToDisplay = resources.getString(R.string.network_ssl_security_consent_message, "https://${certificateDetailsHolder.hostName}")
        val sb = SpannableStringBuilder(messageToDisplay)
        val boldFromIndex = sb.indexOf("https://")
        val boldToIndex = sb.indexOf(certificateDetailsHolder.hostName, boldFromIndex) + certificateDetailsHolder.hostName.length
        sb.setSpan(
            StyleSpan(Typeface.BOLD),
            boldFromIndex,
            boldToIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        message.text = sb

        learnMoreMessage.setOnClickListener {
            ZOHOCreator.getMobileInterface()?.openUrlInBrowser(this, "https://docs.example/help/on-premise/mobile-app.html#security_alert")
        }

        confirmationCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
            acceptAndTrustBtn.isEnabled = isChecked
        }

        // Trusts the certificate, marks this host in isConsentScreenShown, notifies the mobile
        // interface and returns RESULT_OK to the caller.
        acceptAndTrustBtn.setOnClickListener {
            SSLUtil.allowThisCertificate(certificateDetailsHolder)
            SSLUtil.isConsentScreenShown[certificateDetailsHolder.hostName] = true
            ZOHOCreator.getMobileInterface()?.notifyConsentScreenShownToUserForSSLError(this)
            setResult(Activity.RESULT_OK)
            finish()
        }

        // With no signed-in user there is nothing to sign out of, so the screen just closes
        // without setting a result, and the caller gets the default RESULT_CANCELED.
        signOutBtn.setOnClickListener {
            if(ZOHOUser.isUserLoggedIn){
                ZOHOCreator.getMobileInterface()?.signOutFromApp(this)
            } else {
                finish()
            }
        }

    }

    internal companion object {
        private const val EXCEPTION_UNIQUE_KEY = "EXCEPTION_UNIQUE_KEY"

        /**
         * The two factories differ only in what they cache: this one stores the exception's
         * certificateDetails, the next one stores the holder itself. The key is the current time
         * in milliseconds as text.
         */
        internal fun getIntentForException(context: Context, certificateException: ZCCertificateException): Intent {
            val uniqueKey = System.currentTimeMillis().toString()
            SSLUtil.addToIntentCache(uniqueKey, certificateException.certificateDetails)
            val intent = Intent(context, SSLSecurityConsentActivity::class.java)
            intent.putExtra(EXCEPTION_UNIQUE_KEY, uniqueKey)
            return intent
        }
        internal fun getIntentForCertificateHolder(context: Context, sslCertificateHolder: SSLCertificateHolder): Intent {
            val uniqueKey = System.currentTimeMillis().toString()
            SSLUtil.addToIntentCache(uniqueKey, sslCertificateHolder)
            val intent = Intent(context, SSLSecurityConsentActivity::class.java)
            intent.putExtra(EXCEPTION_UNIQUE_KEY, uniqueKey)
            return intent
        }
    }
}
