package com.calvodex.appcreator;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zoho.creator.framework.api.FormAPI;
import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.network.NetworkUtil;
import com.zoho.creator.framework.utils.URLPair;
import com.zoho.creator.framework.utils.ZOHOCreator;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The feedback screen's state, shared by its fragments through the activity: the user's
 * applications (appList; null when they could not be loaded), the application that the feedback
 * is about (editAccessApplication, the one chosen in the list), and the sending of the feedback,
 * a record of the feedback form ("Feedback" of "support" by "zoho1", which ZCForm.isFeedbackForm
 * and FormAPI.V2.submitRecordURL know), whose outcome feedbackSent tells.
 */
public class FeedbackViewModel extends ViewModel {

    static final String FEEDBACK_APP_OWNER = "zoho1";
    static final String FEEDBACK_APP_LINK_NAME = "support";
    static final String FEEDBACK_FORM_LINK_NAME = "Feedback";

    private final MutableLiveData<List<ZCApplication>> appList = new MutableLiveData<>();
    private final MutableLiveData<ZCApplication> editAccessApplication = new MutableLiveData<>();
    /** True once the feedback is sent, false when sending failed; null before. */
    private final MutableLiveData<Boolean> feedbackSent = new MutableLiveData<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public LiveData<List<ZCApplication>> getAppList() {
        return appList;
    }

    public MutableLiveData<ZCApplication> getEditAccessApplication() {
        return editAccessApplication;
    }

    public LiveData<Boolean> getFeedbackSent() {
        return feedbackSent;
    }

    /**
     * Loads the user's applications from the server, in its order, into appList (null when that
     * fails). A list already loaded is kept, so that the chosen application stays one of its items.
     */
    public void loadAppList() {
        if (appList.getValue() != null) {
            return;
        }
        executor.execute(() -> {
            try {
                appList.postValue(ZOHOCreator.INSTANCE.getApplicationList(false));
            } catch (ZCException e) {
                appList.postValue(null);
            }
        });
    }

    /** Sends the message about the application as a record of the feedback form. */
    public void sendFeedback(ZCApplication application, String message) {
        feedbackSent.setValue(null);
        executor.execute(() -> {
            try {
                JSONObject record = new JSONObject()
                        .put("Application_Name", application.getAppName())
                        .put("Message", message);
                String body = new JSONObject().put("data", record).toString();
                URLPair urlPair = FormAPI.V2.INSTANCE.submitRecordURL(FEEDBACK_APP_OWNER, FEEDBACK_APP_LINK_NAME,
                        FEEDBACK_FORM_LINK_NAME, true, null, null);
                NetworkUtil.postURLUsingPostMethod(urlPair, "Submit record", body, true);
                feedbackSent.postValue(true);
            } catch (ZCException | JSONException e) {
                feedbackSent.postValue(false);
            }
        });
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
