/*
 * Decides when to ask a user of the bookings app for a Play in-app review, using counters and
 * timestamps kept in a private SharedPreferences file. Submit-button events on the appointment and
 * time-off forms, and page loads of the appointment summary report, raise the counters. A
 * dashboard page load checks elapsed days and those counters before starting the review flow.
 * Nothing is counted or shown unless isInAppRatingEnabled is true. Sign-out reports stored flags
 * as analytics events and then wipes the file.
 */
package com.calvodex.appcreator

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCButton
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.RemoteConfigFetchStatusCallback
import com.zoho.creator.ui.base.TaskListener
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt

import java.util.concurrent.TimeUnit

/**
 * Being an object, its var flags last only for the process, while counters and timestamps persist
 * in the preferences file across restarts.
 */
object BookingsInAppRatingHelper : InAppRatingHelper, RemoteConfigFetchStatusCallback {
    /**
     * Name of the preferences file that holds every key below.
     */
    private const val BOOKINGS_IN_APP_RATING = "BOOKINGS_IN_APP_RATING"
    /**
     * Epoch milliseconds read by isAppUsedForRequiredMinimumDays, defaulting to 0 when absent.
     */
    private const val ANALYSIS_START_TIME = "ANALYSIS_START_TIME"
    private const val APPOINTMENT_FORM_ENTRY_COUNT = "APPOINTMENT_FORM_ENTRY_COUNT"
    private const val TIMEOFF_FORM_ENTRY_COUNT = "TIMEOFF_FORM_ENTRY_COUNT"
    private const val KEY_APPOINTMENT_SUMMARY_ACCESS_COUNT = "KEY_APPOINTMENT_SUMMARY_ACCESS_COUNT"
    private const val IS_IN_APP_RATING_ENABLED = "IS_IN_APP_RATING_ENABLED"
    private const val IS_RATE_US_BTN_CLICKED = "IS_RATE_US_BTN_CLICKED"
    private const val IS_DONOTASK_BTN_CLICKED = "IS_DONOTASK_BTN_CLICKED"
    /**
     * Once true, counters stop updating and dashboard loads only re-prompt under the later-click
     * rules.
     */
    private var isAnalysisDoneAndReviewFlowStarted = false
    private var isInAppRatingEnabled = false
    /**
     * Chooses whether the phone or the tablet component link names are matched.
     */
    private var isTabletUser = false

    private const val LATER_BTN_CLICK_COUNT = "LATER_BTN_CLICK_COUNT"

    /**
     * Epoch milliseconds, read with default -1 in onPageLoaded.
     */
    private const val LATER_BTN_LAST_CLICKED = "LATER_BTN_LAST_CLICKED"

    /**
     * Computed on first access only.
     */
    private val appVersionCode by lazy {
        MobileUtilNew.getAppVersionCode(ZCBaseUtil.getApplicationContext())
    }

    override fun checkAndShowRatingDialog(activity: AppCompatActivity) {

    }

    override fun onFormSubmitSuccess(activity: AppCompatActivity, zcComponent: ZCComponent) {
        super.onFormSubmitSuccess(activity, zcComponent)
    }

    override fun onReportLoaded(activity: AppCompatActivity, zcComponent: ZCComponent) {
        super.onReportLoaded(activity, zcComponent)
    }

    /**
     * Rate-us takes precedence over do-not-ask, so at most one of those two events is sent, after
     * the enabled event.
     */
    override fun onSignOutSuccess() {
        // Called on sign out
        val sharedPref =
            ZCBaseUtil.getApplicationContext()
                .getSharedPreferences(BOOKINGS_IN_APP_RATING, Context.MODE_PRIVATE)
        if (sharedPref.getBoolean(IS_IN_APP_RATING_ENABLED, false)) {
            ZOHOCreator.addJAnalyticsEvent(20009)
        }
        if (sharedPref.getBoolean(IS_RATE_US_BTN_CLICKED, false)) {
            ZOHOCreator.addJAnalyticsEvent(20010)
        } else if (sharedPref.getBoolean(IS_DONOTASK_BTN_CLICKED, false)) {
            ZOHOCreator.addJAnalyticsEvent(20011)
        }
        // commit writes synchronously before returning, so counters and start time are gone before
        // any later read.
        sharedPref.edit().clear().commit()
    }

    override fun onPageLoaded(activity: AppCompatActivity, zcComponent: ZCComponent) {
        if (!isInAppRatingEnabled) {
            return
        }

        // Requires the matching dashboard for the device type and at least 14 days since the
        // analysis start.
        if (((!isTabletUser && zcComponent.getComponentLinkName() == "dashboard") || (isTabletUser && zcComponent.getComponentLinkName() == "dashboard_for_ipad")) && isAppUsedForRequiredMinimumDays(
                activity
            )
        ) {
            // A first prompt already happened in this process, so only the later-click timing can
            // trigger another.
            if (isAnalysisDoneAndReviewFlowStarted) {
                val lastClickedLaterTime = ZCBaseUtilKt.getLongFromPreferences(
                    activity,
                    BOOKINGS_IN_APP_RATING,
                    LATER_BTN_LAST_CLICKED,
                    -1
                )
                val clickCount = ZCBaseUtilKt.getIntFromPreferences(
                    activity,
                    BOOKINGS_IN_APP_RATING,
                    LATER_BTN_CLICK_COUNT,
                    0
                );
                // For example, one Later click eight days ago gives count 1 and 8 days, which
                // passes; six days ago would not.
                if (canShowRatingDialogAfterLaterClicked(
                        lastClickedLaterTime,
                        clickCount
                    )
                ) {
                    startRateUsFlow(activity, false)
                    val eventParams = hashMapOf<String, String>()
                    eventParams.put("LaterClickCount", "" + clickCount)
                    ZOHOCreator.addJAnalyticsEvent(20004, eventParams)
                }
            } else if (isComponentAccessCriteriaSatisfied(activity)) {
                // Set before starting so further dashboard loads take the later-click branch
                // instead of prompting again.
                isAnalysisDoneAndReviewFlowStarted = true
                startRateUsFlow(activity, true)
                ZOHOCreator.addJAnalyticsEvent(20000)
            }
        } else if (!isAnalysisDoneAndReviewFlowStarted) {
            // Summary visits are counted only until the first prompt.
            if ((!isTabletUser && zcComponent.getComponentLinkName() == "Appointment_Summary") || (isTabletUser && zcComponent.getComponentLinkName() == "Appointment_summary_for_ipad")) {
                // Count Appointment_Summary report access towards the rating criteria
                updateAccessCountByOneInPref(activity, KEY_APPOINTMENT_SUMMARY_ACCESS_COUNT)
            }
        }
    }

    /**
     * toDays truncates, so 13 days 23 hours gives 13 and fails; a missing start time of 0 makes
     * the delta the whole epoch and passes.
     */
    private fun isAppUsedForRequiredMinimumDays(context: Context): Boolean {
        val analysisStartTime = ZCBaseUtilKt.getLongFromPreferences(
            context,
            BOOKINGS_IN_APP_RATING,
            ANALYSIS_START_TIME,
            0
        );
        val timeDelta = System.currentTimeMillis() - analysisStartTime
        return TimeUnit.MILLISECONDS.toDays(timeDelta) >= 14
    }

    /**
     * Passes with two appointment submits, two submits across both forms, or five summary visits;
     * for example 1 appointment plus 1 time-off gives 2 and passes, while 0 plus 1 with 4 visits
     * fails.
     */
    private fun isComponentAccessCriteriaSatisfied(context: Context): Boolean {
        var appointmentFormAccessCount = ZCBaseUtilKt.getIntFromPreferences(
            context,
            BOOKINGS_IN_APP_RATING,
            APPOINTMENT_FORM_ENTRY_COUNT,
            0
        )
        // Time-off submits are read only when appointment submits alone fall short.
        if (appointmentFormAccessCount < 2) {
            val timeOffFormAccessCount = ZCBaseUtilKt.getIntFromPreferences(
                context,
                BOOKINGS_IN_APP_RATING,
                TIMEOFF_FORM_ENTRY_COUNT,
                0
            )
            appointmentFormAccessCount += timeOffFormAccessCount
        }
        return if (appointmentFormAccessCount >= 2) {
            true
        } else {
            ZCBaseUtilKt.getIntFromPreferences(
                context,
                BOOKINGS_IN_APP_RATING,
                KEY_APPOINTMENT_SUMMARY_ACCESS_COUNT,
                0
            ) >= 5
        };
    }

    /**
     * Counts only the Submit button of the two named forms, and only while enabled and before the
     * first prompt.
     */
    override fun onStatelessFormButtonActionExecuted(
        activity: AppCompatActivity,
        zcComponent: ZCComponent,
        zcButton: ZCButton
    ) {
        if (isInAppRatingEnabled && !isAnalysisDoneAndReviewFlowStarted) {
            if (zcComponent.getComponentLinkName().equals("Add_Appointment")) {
                if (zcButton.linkName.equals("Submit")) {
                    updateAccessCountByOneInPref(
                        activity,
                        APPOINTMENT_FORM_ENTRY_COUNT
                    )
                }
            } else if (zcComponent.getComponentLinkName().equals("Add_Time_Off")) {
                if (zcButton.linkName.equals("Submit")) {
                    updateAccessCountByOneInPref(
                        activity,
                        TIMEOFF_FORM_ENTRY_COUNT
                    )
                }
            }
        }
    }

    /**
     * A missing key reads as 0, so the first call stores 1.
     */
    private fun updateAccessCountByOneInPref(context: Context, key: String) {
        val appointmentFormAccessCount =
            ZCBaseUtilKt.getIntFromPreferences(context, BOOKINGS_IN_APP_RATING, key, 0)
        ZCBaseUtilKt.putIntToPreferences(
            context,
            BOOKINGS_IN_APP_RATING,
            key,
            appointmentFormAccessCount + 1
        )
    }

    /**
     * Builds a PlayCoreInAppRatingHandler for this activity and requests the review flow; the
     * listener takes no action on success or failure.
     */
    private fun startRateUsFlow(activity: AppCompatActivity, isFirstRequest: Boolean) {
        val playCoreInAppRatingHandler = PlayCoreInAppRatingHandler(activity, true)
        playCoreInAppRatingHandler.requestReviewFlow(object : TaskListener {
            override fun onFailure(e: Exception) {
            }

            override fun onSuccess(taskResult: Any?) {
            }

        })
    }

    /**
     * Allows only one or two Later clicks, at least seven whole days ago; timeDelta > 0 rejects a
     * stored time not in the past, and a missing time (-1) comes with count 0, which already
     * fails.
     */
    private fun canShowRatingDialogAfterLaterClicked(lastClickedLaterTime: Long, clickCount: Int): Boolean {
        val timeDelta = System.currentTimeMillis() - lastClickedLaterTime;
        return 1 <= clickCount && 3 > clickCount && (timeDelta > 0 && TimeUnit.MILLISECONDS.toDays(
            timeDelta
        ) >= 7)
    }
}
