package com.zoho.creator.ui.form;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCTheme;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.form.ZCActionResult;
import com.zoho.creator.framework.model.components.form.ZCButton;
import com.zoho.creator.framework.model.components.form.ZCButtonType;
import com.zoho.creator.framework.model.components.form.ZCChoice;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.form.ZCForm;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.utils.BasicNameValuePair;
import com.zoho.creator.framework.utils.JSONParserNew;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.framework.utils.ZOHOCreatorNew;
import com.zoho.creator.ui.base.ZCAsyncTask;
import com.zoho.creator.ui.base.ZCAsyncTaskInterface;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCCustomEditText;
import com.zoho.creator.ui.base.ZCCustomTextView;
import com.zoho.creator.ui.base.ZCFragment;
import com.zoho.creator.ui.base.ZCTaskInvoker;
import com.zoho.creator.ui.form.logs.LogMessage;
import com.zoho.creator.ui.form.logs.LogsUtil;
import com.zoho.creator.ui.form.model.FormViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The form screen: loads the current component's form (ZOHOCreatorNew.getSelectedFormV2), lays
 * out one ZCFieldlLayoutAndroid row per field with the form's buttons under them, runs field
 * scripts (FieldDelugeTask) and rules as values change, checks the mandatory fields and submits
 * the record (ZOHOCreatorNew.postJsonStringV2), whose answer SubmitCompletionRunnable handles.
 * Hosted by FormActivity, or by the application screen's drawer (no-arg constructor). Java: the
 * field rows call its members both as getX()/setX() and as properties.
 */
public class FormFragment extends ZCFragment implements ZCFormMethodsInterface, ZCTaskInvoker, ZCAsyncTaskInterface {

    public AppCompatActivity mActivity;
    private View fragmentView;
    private LinearLayout fieldsLinearLayout;
    private LinearLayout containerSubformEntries;
    private View extraView;
    private TextView headerMessagesView;
    private FormViewModel formVM;
    private boolean exitFormWithAlert;
    private boolean rebuildingUI;
    private boolean backButtonPressed;
    private boolean ignoreOnSoftKeyBoardHideFocusHandling;
    private boolean submitAfterScan;
    private ZCField focusedField;
    private int focusedFieldLocation;
    private final List<ZCChoice> tempChoices = new ArrayList<>();
    private Snackbar snackbar;
    private ZCAsyncTask<Object> loadTask;
    private ZCForm formInLoading;
    private LogsUtil logsUtil;
    /** The dialog shown while a record is submitted; SubmitCompletionRunnable dismisses it. */
    public AlertDialog alertDialogForSubmit;
    private final java.util.Map<String, Object> userObjects = new java.util.HashMap<>();
    private Intent cameraIntent;
    private int cameraRequestCode;
    private Intent galleryIntent;
    private int galleryRequestCode;

    public FormFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        formVM = new ViewModelProvider(this).get(FormViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.form_fragment_layout, container, false);
        mActivity = (AppCompatActivity) getActivity();
        fieldsLinearLayout = fragmentView.findViewById(R.id.form_fields_container);
        extraView = fragmentView.findViewById(R.id.form_extra_view);
        headerMessagesView = fragmentView.findViewById(R.id.form_header_messages);
        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (formVM.getLoadedForm() != null) {
            buildUI();
        } else {
            callLoadRecordINBackThread();
        }
    }

    // ---- Loading the form ----

    /** Loads the form's meta (and initial values) again, in the background. */
    public void callLoadRecordINBackThread() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = new ZCAsyncTask<>(this);
        loadTask.execute();
    }

    @Override
    public void doInBackground() throws ZCException {
        ZCComponent component = getComponentToShow(ZCComponentType.FORM);
        if (ZOHOCreator.INSTANCE.getRecordDBHelper() != null && ZOHOCreator.INSTANCE.getRecordDBHelper().getOfflineComponentForForm(component) != null) {
            component.setShouldStoredInOffline(true);
        }
        formInLoading = ZOHOCreatorNew.Companion.getSelectedFormV2(component, false);
    }

    @Override
    public void onPostExecute() {
        if (fetchLocationBeforeBuildUI(formInLoading)) return;
        formVM.setLoadedForm(formInLoading);
        if (isAdded()) {
            buildUI();
        }
    }

    @Override
    public void onAsyncTaskFinished(int progressbarId, ZCException exception) {
        if (exception != null && isAdded()) {
            TextView error = fragmentView.findViewById(R.id.form_load_error);
            error.setText(exception.getMessage());
            error.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getProgressBarId() {
        return R.id.relativelayout_progressbar;
    }

    @Override
    public int getReloadPageId() {
        return R.id.networkerrorlayout;
    }

    @Override
    public void setShowCrouton(boolean showCrouton) {
    }

    @Override
    public boolean getShowCrouton() {
        return false;
    }

    /** Lays out the loaded form: a title for the host, header messages, one row per field, the buttons. */
    private void buildUI() {
        ZCForm form = getLoadedForm();
        if (getZcFragmentListener() != null) {
            getZcFragmentListener().setTitleInToolbar(form.getComponentName());
        } else {
            mActivity.setTitle(form.getComponentName());
        }
        refreshHeaderMessages();
        rebuildingUI = true;
        fieldsLinearLayout.removeAllViews();
        for (ZCField field : form.getFields()) {
            ZCFieldlLayoutAndroid row = ZCFieldlLayoutAndroid.Companion.getInstance(this, field, formLayoutType());
            fieldsLinearLayout.addView(row);
            row.setFieldVisiblity(field);
        }
        rebuildingUI = false;
        LinearLayout buttons = fragmentView.findViewById(R.id.form_buttons_layout);
        buttons.removeAllViews();
        for (final ZCButton button : form.getButtons()) {
            Button view = new Button(mActivity);
            view.setText(button.getDisplayName());
            view.setTag(button.getLinkName());
            view.setOnClickListener(v -> doButtonClick(button, true));
            buttons.addView(view);
        }
    }

    private int formLayoutType() {
        int type = getLoadedForm().getFormLayoutType();
        return type == 0 ? ZCTheme.INSTANCE.getLayoutType() : type;
    }

    /** The form's info and alert messages, above its fields. */
    public void refreshHeaderMessages() {
        ZCForm form = getLoadedForm();
        List<String> messages = new ArrayList<>(form.getInfos());
        messages.addAll(form.getAlertMessages());
        headerMessagesView.setText(android.text.TextUtils.join("\n", messages));
        headerMessagesView.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
    }

    // ---- ZCFormMethodsInterface ----

    @Override
    public ZCForm getLoadedForm() {
        return formVM.getLoadedForm();
    }

    @Override
    public ZCButton getZCButton() {
        return formVM.getZcButton();
    }

    @Override
    public void setZCButton(ZCButton button) {
        formVM.setZcButton(button);
    }

    @Override
    public boolean isbuttonClickDone() {
        return formVM.isButtonClickDone();
    }

    @Override
    public void setButtonClickDone(boolean buttonClickDone) {
        formVM.setButtonClickDone(buttonClickDone);
    }

    @Override
    public void showSubmitProgressBar(boolean isSubmitAfterScan) {
        if (ZCBaseUtil.getAsyncTaskProgressBar() != null && ZCBaseUtil.getAsyncTaskProgressBar().isShowing()) {
            return;
        }
        ZCBaseUtil.setLoaderType(997);
        ZCBaseUtil.setLoaderText(getString(R.string.form_label_submitting));
        ZCBaseUtil.showProgressBar(mActivity, null);
        setRetainActionLoader(true);
        if (isSubmitAfterScan) {
            FieldDelugeTask.Companion.setBaseFragmentMethodInterface(this);
        }
    }

    @Override
    public void setTempChoices(@NonNull List<? extends ZCChoice> updatedChoices) {
        tempChoices.clear();
        tempChoices.addAll(updatedChoices);
    }

    @Override
    public void requestFocusToDummyView() {
        if (mActivity.getCurrentFocus() != null) {
            mActivity.getCurrentFocus().clearFocus();
        }
    }

    /** Hides the soft keyboard. */
    @Override
    public void keyboard() {
        View focused = mActivity.getCurrentFocus();
        if (focused != null) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Rebuilds the rows of the fields whose values or states rules and scripts changed (every
     * row, as the form does not say which), keeping each row's place.
     */
    @Override
    public void reBuildUI(boolean rebuildSubformRecords) {
        if (!isAdded() || getLoadedForm() == null) {
            return;
        }
        rebuildingUI = true;
        for (ZCField field : getLoadedForm().getFields()) {
            View oldRow = fieldsLinearLayout.findViewWithTag(field.getFieldName());
            if (oldRow == null) {
                continue;
            }
            ZCFieldlLayoutAndroid newRow = ZCFieldlLayoutAndroid.Companion.getInstance(this, field, formLayoutType());
            ZCFieldlLayoutAndroid.Companion.removeAndReplaceFieldLayout(oldRow, newRow);
            newRow.setFieldVisiblity(field);
        }
        rebuildingUI = false;
    }

    public void reBuildUI() {
        reBuildUI(false);
    }

    /**
     * Runs the field's scripts (on-user-input, formulas, AI fields) when the user changed its
     * value and the field has any.
     */
    @Override
    public void checkAndCallOnUserInput(@NonNull ZCField field) {
        ZCRecordValue recordValue = field.getRecordValue();
        if (recordValue == null || rebuildingUI || !recordValue.isValueChanged()) {
            return;
        }
        recordValue.setValueChanged(false);
        if (field.isHasOnUserInput() || field.isHasOnUserInputForFormula() || field.isHasZiaField()
                || field.isHasDynamicPickList() || ZCFieldType.isMediaField(field.getType())) {
            FieldDelugeTask.Companion.executeFieldDeluge(field, 104, formVM, this);
        }
    }

    @Override
    public int delugeExectionThreadPoolSize() {
        return FieldDelugeTask.Companion.getDelugeExecutionThreadPool().size();
    }

    @Override
    public void submitAfterScan() {
        submitAfterScan = false;
        for (ZCButton button : getLoadedForm().getButtons()) {
            if (button.getButtonType() == ZCButtonType.SUBMIT) {
                doButtonClick(button, true);
                return;
            }
        }
    }

    @Override
    public boolean isSubmitAfterScanEnabled() {
        return submitAfterScan;
    }

    public boolean isSubmitAfterScan() {
        return submitAfterScan;
    }

    // ---- Buttons and submit ----

    /**
     * Reset loads the form again. Submit waits for running field scripts (the last one to end
     * clicks again), then checks the mandatory fields (with checkMandatory) and sends the record.
     */
    @Override
    public void doButtonClick(@NonNull ZCButton button, boolean checkMandatory) {
        if (button.getButtonType() == ZCButtonType.RESET) {
            formVM.setLoadedForm(null);
            callLoadRecordINBackThread();
            return;
        }
        if (button.getButtonType() != ZCButtonType.SUBMIT && button.getButtonType() != ZCButtonType.UPDATE) {
            return;
        }
        if (!FieldDelugeTask.Companion.getDelugeExecutionThreadPool().isEmpty()) {
            setZCButton(button);
            setButtonClickDone(true);
            showSubmitProgressBar(false);
            return;
        }
        if (isRetainActionLoader()) {
            setRetainActionLoader(false);
            ZCBaseUtil.dismissProgressBar(null);
        }
        if (checkMandatory) {
            List<MandatoryErrorFieldAndMessage> errors = mandatoryFieldsCheck();
            if (!errors.isEmpty()) {
                final View focusLayout = fieldsLinearLayout.findViewWithTag(errors.get(0).getMandatoryErrorFeild().getFieldName());
                final AlertDialog alert = ZCBaseUtil.showAlertDialog(mActivity, errors.get(0).getMandatoryErrorMessage(), "");
                ZCBaseUtil.getAlertDialogButton(alert, DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
                    focusLayout.getParent().requestChildFocus(focusLayout, focusLayout);
                    alert.dismiss();
                });
                return;
            }
        }
        submitRecord();
    }

    private void submitRecord() {
        final ZCForm form = getLoadedForm();
        ZCBaseUtil.showProgressDialog(mActivity, getString(R.string.toast_formsubmitted), getString(R.string.form_label_submitting), false);
        alertDialogForSubmit = ZCBaseUtil.getAsyncTaskAlertDialog();
        final String json = form.getJsonDataForWorkflowActionV2(false).toString();
        final String savedOfflineMessage = getString(R.string.form_message_saved_offline);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ZCActionResult result;
            try {
                String response = ZOHOCreatorNew.Companion.postJsonStringV2(form.getAppOwner(), form.getAppLinkName(), json, "add",
                        new ArrayList<BasicNameValuePair>(), form, null, null);
                result = JSONParserNew.Companion.parseForZCActionResultV2(response);
            } catch (ZCException e) {
                result = new ZCActionResult();
                if (e.isNetworkUnAvailableException() && ZOHOCreator.INSTANCE.getRecordDBHelper() != null) {
                    saveRecordOffline(form);
                    result.setActionsSuccessMessage(savedOfflineMessage);
                } else {
                    result.setError(true);
                    result.setMainErrorMessage(e.getMessage());
                }
            }
            formVM.setSubmitResult(result);
            final ZCActionResult answer = result;
            main.post(new SubmitCompletionRunnable(this, alertDialogForSubmit, answer));
        }, "FormSubmit").start();
    }

    /**
     * Keeps a record that could not reach the server: its values in the form's offline submissions
     * table and an entry in offline_action, which OfflineService sends once the network is back.
     */
    private static void saveRecordOffline(ZCForm form) {
        String recId = String.valueOf(System.currentTimeMillis());
        String tableName = "zc_" + form.getAppLinkName() + "_" + form.getAppOwner() + "_" + form.getComponentLinkName();
        ZOHOCreatorNew.Companion.insertIntoOfflineTable(form, "add", recId, tableName, "false");
        ZOHOCreator.INSTANCE.getRecordDBHelper().insertValueIntoOfflineTable(form.getAppOwner(), form.getAppLinkName(), form.getComponentLinkName(),
                tableName, recId, 0, "true", "false", null, recId, "", form.getZCApp().getCurrentEnvironment().name());
    }

    /**
     * After the server answered a submit: its field errors show on their rows and other errors in
     * an alert; a success shows the success message, tells the form's listeners and starts a new
     * empty form.
     */
    public void actionsToPerFormAfterSubmit() {
        ZCActionResult result = formVM.getSubmitResult();
        if (result == null) {
            return;
        }
        if (result.isError()) {
            String message = result.getMainErrorMessage();
            String status = result.getStatus() == null ? "" : result.getStatus();
            List<String> general = new ArrayList<>();
            for (String part : status.replaceFirst("^Failure", "").split(", ")) {
                if (part.isEmpty()) {
                    continue;
                }
                int star = part.indexOf('*');
                ZCField field = star > 0 ? getLoadedForm().getZCFieldByLinkName(part.substring(0, star)) : null;
                if (field != null) {
                    showFieldAlert(field, part.substring(star + 1));
                } else {
                    general.add(part);
                }
            }
            if (message == null || message.isEmpty()) {
                message = android.text.TextUtils.join("\n", general);
            }
            if (!message.isEmpty()) {
                ZCBaseUtil.showAlertDialog(mActivity, message, "");
            }
            return;
        }
        exitFormWithAlert = false;
        String success = result.getActionsSuccessMessage();
        Toast.makeText(mActivity, success == null || success.isEmpty() ? getString(R.string.toast_formsubmitted) : success, Toast.LENGTH_SHORT).show();
        FormEventsKt.notifyFormSubmitSuccess(mActivity, getLoadedForm());
        callLoadRecordINBackThread();
    }

    /** The fields that are required and have no value, in the form's order, each with its message. */
    private List<MandatoryErrorFieldAndMessage> mandatoryFieldsCheck() {
        List<MandatoryErrorFieldAndMessage> errors = new ArrayList<>();
        for (ZCField field : getLoadedForm().getFields()) {
            if (field.isRequired() && !field.isHidden() && isValueMissing(field)) {
                String message = mandatoryFieldErrorMessage(field);
                errors.add(new MandatoryErrorFieldAndMessage(field, message));
                showFieldAlert(field, message);
            } else {
                hideFieldAlert(field);
            }
        }
        return errors;
    }

    private static boolean isValueMissing(ZCField field) {
        ZCRecordValue value = field.getRecordValue();
        if (value == null) {
            return false;
        }
        ZCFieldType type = field.getType();
        if (ZCFieldType.isSingleChoiceField(type)) {
            return value.getChoiceValue() == null;
        }
        if (ZCFieldType.isMultiChoiceField(type)) {
            return value.getChoiceValues().isEmpty();
        }
        if (type == ZCFieldType.NAME || type == ZCFieldType.ADDRESS) {
            return value.getDisplayValue().trim().isEmpty();
        }
        if (ZCFieldType.isMediaField(type) || type == ZCFieldType.SIGNATURE) {
            return !value.isFileSelected() && (value.getFileValueId() == null || value.getFileValueId().isEmpty());
        }
        return value.getValue().trim().isEmpty();
    }

    private String mandatoryFieldErrorMessage(ZCField field) {
        if (ZCFieldType.isSingleChoiceField(field.getType())) {
            return getString(R.string.form_label_selectvaluefor, field.getDisplayName());
        } else if (ZCFieldType.isMultiChoiceField(field.getType())) {
            return getString(R.string.form_label_selectatleastonevaluefor, field.getDisplayName());
        }
        return getString(R.string.form_label_pleaseenteravaluefor, field.getDisplayName());
    }

    private void showFieldAlert(ZCField field, String message) {
        View row = fieldsLinearLayout.findViewWithTag(field.getFieldName());
        if (row == null) {
            return;
        }
        exitFormWithAlert = true;
        View alertView = row.findViewById(R.id.mandatoryAlertView);
        TextView alertText = row.findViewById(R.id.mandatoryAlertTextView);
        if (alertView != null && alertText != null) {
            alertView.setVisibility(View.VISIBLE);
            alertText.setText(message);
        }
        ZCCustomEditText editText = row.findViewById(R.id.fieldValueEditText);
        if (editText != null && editText.getBackground() != null) {
            editText.getBackground().mutate().setColorFilter(getResources().getColor(R.color.form_mandatory_fields_alert_color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void hideFieldAlert(ZCField field) {
        View row = fieldsLinearLayout.findViewWithTag(field.getFieldName());
        View alertView = row == null ? null : row.findViewById(R.id.mandatoryAlertView);
        if (alertView != null) {
            alertView.setVisibility(View.GONE);
        }
    }

    // ---- What the field rows ask of the screen ----

    public LinearLayout getFieldsLinearLayout() {
        return fieldsLinearLayout;
    }

    public LinearLayout getContainerSubformEntries() {
        return containerSubformEntries;
    }

    public FormViewModel getFormVM() {
        return formVM;
    }

    /** Leaving the form asks first (values were entered). */
    public boolean getExitFormWithAlert() {
        return exitFormWithAlert;
    }

    public void setExitFormWithAlert(boolean exitFormWithAlert) {
        this.exitFormWithAlert = exitFormWithAlert;
    }

    public boolean isRulesRunning() {
        return formVM.isRulesRunning();
    }

    public void setRulesRunning(boolean rulesRunning) {
        formVM.setRulesRunning(rulesRunning);
    }

    public boolean isRetainActionLoader() {
        return formVM.isRetainActionLoader();
    }

    public void setRetainActionLoader(boolean retainActionLoader) {
        formVM.setRetainActionLoader(retainActionLoader);
    }

    public boolean isRebuildingUI() {
        return rebuildingUI;
    }

    public boolean isBackButtonPressed() {
        return backButtonPressed;
    }

    public void setBackButtonPressed(boolean backButtonPressed) {
        this.backButtonPressed = backButtonPressed;
    }

    /** The space kept under the fields while the keyboard shows. */
    public View getExtraView() {
        return extraView;
    }

    public void setIgnoreOnSoftKeyBoardHideFocusHandling(boolean ignore) {
        this.ignoreOnSoftKeyBoardHideFocusHandling = ignore;
    }

    public void setFocusedField(ZCField focusedField) {
        this.focusedField = focusedField;
    }

    public void setfocusedFieldLocation(int location) {
        this.focusedFieldLocation = location;
    }

    /** Hides the suggestions bar above the keyboard. */
    public void clearSuggestions() {
        View suggestions = fragmentView.findViewById(R.id.suggestions_parent_layout);
        if (suggestions != null) {
            suggestions.setVisibility(View.GONE);
        }
    }

    public void dismissSnackbarIfShowing() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    /** Tells that the tapped field cannot be changed (a disabled field). */
    public void showSnackbar(View view) {
        dismissSnackbarIfShowing();
        snackbar = Snackbar.make(fragmentView, R.string.form_message_field_disabled, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * Offers the values scanned into the field (barcode input) while it has focus; without a
     * scanner in this build there are none, so the suggestions bar stays hidden.
     */
    public void checkForScannedValuesList(ZCField field, ZCCustomEditText editText, ZCRecordValue recordValue, ZCFieldlLayoutAndroid layout) {
        clearSuggestions();
    }

    /** Appends a line to the form's log file (LogsUtil), which the form keeps per form name. */
    public void writeLog(String place, String message) {
        if (logsUtil == null && getLoadedForm() != null) {
            logsUtil = LogsUtil.Companion.getInstance(getLoadedForm().getComponentLinkName(),
                    androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(this));
        }
        if (logsUtil != null) {
            logsUtil.writeLogMessage(new LogMessage(place, message));
        }
    }

    /** A multi-select sheet closed: its row shows the chosen values, and the field's scripts run. */
    public void multiSelectChoiceValuesCallBack(ZCRecordValue recordValue) {
        if (recordValue == null) {
            return;
        }
        ZCField field = recordValue.getField();
        View row = fieldsLinearLayout.findViewWithTag(field.getFieldName());
        if (row instanceof ZCFieldlLayoutAndroid) {
            ZCFieldlLayoutAndroid.Companion.removeAndReplaceFieldLayout(row, ZCFieldlLayoutAndroid.Companion.getInstance(this, field, formLayoutType()));
        }
        recordValue.setValueChanged(true);
        checkAndCallOnUserInput(field);
    }

    /** A single-select sheet closed (its value is the "choiceValue" user object): the same as for a multi-select one. */
    public void singleSelectChoiceValuesCallBack() {
        multiSelectChoiceValuesCallBack((ZCRecordValue) ZCBaseUtil.getUserObject("choiceValue"));
    }

    /** Opens the form's open-URL answer (an alert's action) in the browser. */
    public void openUrl(boolean fromAlert, boolean isReload, boolean openUrlFlag, Activity activity) {
        ZCForm form = getLoadedForm();
        if (form != null && form.getOpenUrl() != null && !form.getOpenUrl().isEmpty()) {
            ZCBaseUtil.loadURLInChromeTab(activity, this, form.getOpenUrl(), null, true, -1);
        }
        if (isReload) {
            callLoadRecordINBackThread();
        }
    }

    @Override
    public View getFragmentView() {
        return fragmentView;
    }

    @Override
    public void reloadComponent() {
        formVM.setLoadedForm(null);
        callLoadRecordINBackThread();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && (requestCode == 30 || requestCode == 31)) setPickedVideo(data);
        if (resultCode == Activity.RESULT_OK && (requestCode == 9 || requestCode == 16 || requestCode == 17)) {
            reBuildUI(false);
        } else if (resultCode == Activity.RESULT_OK && (requestCode == 5 || requestCode == 6 || requestCode == 24)) {
            ZCRecordValue recordValue = (ZCRecordValue) userObjects.get("CAMERA_FIELD");
            if (recordValue != null) {
                setPickedImage(recordValue, requestCode, data);
            }
        }
    }

    /** Keeps an object (the record value of the field that opened the camera or gallery) until its result comes. */
    public void setUserObject(String key, Object value) {
        userObjects.put(key, value);
    }

    /** Keeps the camera intent, started when the camera permission asked for is granted. */
    public void storeCameraDetails(Intent intent, int requestCode) {
        cameraIntent = intent;
        cameraRequestCode = requestCode;
    }

    /** Keeps the gallery intent, started when the permission asked for is granted. */
    public void storeGalleryIntentDetails(Intent intent, int requestCode) {
        galleryIntent = intent;
        galleryRequestCode = requestCode;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        if (granted && requestCode == 44 && cameraIntent != null) {
            startActivityForResult(cameraIntent, cameraRequestCode);
        } else if (granted && requestCode == 50 && galleryIntent != null) {
            startActivityForResult(galleryIntent, galleryRequestCode);
        }
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) onLocationPermissionResult(granted);
    }

    /**
     * The photo of an image field: the file that the camera app wrote (5), the small picture that
     * the camera returned (24) or a copy of the picture picked from the gallery (6) becomes the
     * field's file and value, the field's row shows it, and it is sent to the server at once.
     */
    private void setPickedImage(ZCRecordValue recordValue, int requestCode, Intent data) {
        ZCField field = recordValue.getField();
        java.io.File file;
        android.graphics.Bitmap bitmap = null;
        try {
            if (requestCode == 5) {
                file = new java.io.File((String) ZCBaseUtil.getUserObject("DEFAULT_CAMERA_PICTURE_FILE_LOCATION" + field.getFieldName()));
            } else {
                file = ZCFormUtil.getOutputImageFile(mActivity);
                if (file == null) {
                    return;
                }
                if (requestCode == 24) {
                    bitmap = data == null || data.getExtras() == null ? null : (android.graphics.Bitmap) data.getExtras().get("data");
                    if (bitmap == null) {
                        return;
                    }
                    try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
                    }
                } else {
                    if (data == null || data.getData() == null) {
                        return;
                    }
                    try (java.io.InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
                         java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
            }
            if (bitmap == null) {
                bitmap = android.graphics.BitmapFactory.decodeFile(file.getPath());
            }
        } catch (java.io.IOException | NullPointerException e) {
            bitmap = null;
            file = null;
        }
        if (bitmap == null) {
            Toast.makeText(mActivity, R.string.form_error_failedtotakephoto, Toast.LENGTH_SHORT).show();
            return;
        }
        recordValue.setFileValue(bitmap);
        recordValue.setFilePath(file.getPath());
        recordValue.setOrgFilePath(file.getPath());
        recordValue.setFileName(file.getName());
        recordValue.setFileSelected(true);
        recordValue.setValue(file.getName());
        exitFormWithAlert = true;
        reBuildUI(false);
        checkAndDoUploadFile(field, recordValue);
    }

    // ---- Location-gated load: a form with a geofence, or one that takes the device's location ----

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 209;
    /** The loader shown while the location is fetched (FormLocationListener shows and dismisses it). */
    private android.app.Dialog progressBarForLocationFetching;
    private com.zoho.creator.ui.base.MCLocation.MCLocationListener mcLocationListener;
    /** The loaded form that waits for a location before it is built. */
    private ZCForm formWaitingForLocation;

    public android.app.Dialog getProgressBarForLocationFetching() {
        return progressBarForLocationFetching;
    }

    public void setProgressBarForLocationFetching(android.app.Dialog dialog) {
        progressBarForLocationFetching = dialog;
    }

    public com.zoho.creator.ui.base.MCLocation.MCLocationListener getMcLocationListener() {
        return mcLocationListener;
    }

    public void setMcLocationListener(com.zoho.creator.ui.base.MCLocation.MCLocationListener listener) {
        mcLocationListener = listener;
    }

    /** Whether the form is a screen of its own (FormActivity), not a section of the app's screen. */
    public boolean isIndividualFormFlow() {
        return mActivity instanceof FormActivity;
    }

    /**
     * A form with a geofence, or one that records the device's location, is built only once a
     * location is known: asks for the location permission and starts the fetch. False for any
     * other form.
     */
    private boolean fetchLocationBeforeBuildUI(ZCForm form) {
        if (form == null || !(form.isGeoFenceEnabled() || form.isGeoLocationEnabled()) || !isAdded()) {
            return false;
        }
        formWaitingForLocation = form;
        if (com.zoho.creator.ui.base.AppPermissionsUtil.checkAppPermission(mActivity, this,
                com.zoho.creator.ui.base.AppPermissionsUtil.PERMISSION_TYPE_LOCATION, LOCATION_PERMISSION_REQUEST_CODE, true, false, null, null)) {
            startLocationFetching();
        }
        return true;
    }

    private void onLocationPermissionResult(boolean granted) {
        if (formWaitingForLocation == null) {
            return;
        }
        if (granted) {
            startLocationFetching();
        } else {
            showInfoMessageForGeoLocation(getString(R.string.form_geolocation_message_allowlocationpermission, getString(R.string.ui_label_appname)),
                    getString(R.string.Retry), null);
        }
    }

    private void startLocationFetching() {
        kotlin.jvm.internal.Ref.ObjectRef<com.zoho.creator.ui.base.MCLocation> mcLocation = new kotlin.jvm.internal.Ref.ObjectRef<>();
        mcLocation.element = ((com.zoho.creator.ui.base.ZCBaseActivity) mActivity).initializeMCLocation();
        FormLocationListener listener = new FormLocationListener(this, formWaitingForLocation, formWaitingForLocation.getGeoFence(), mcLocation);
        mcLocationListener = listener;
        mcLocation.element.startLocationUpdates(listener, true);
    }

    /**
     * The location for the form is known: outside the form's geofence its message shows instead
     * of the fields; otherwise the form keeps the location (sent with the record) and is built.
     * No caller in the tree passes true for the last argument, and it changes nothing.
     */
    public void callBuildUIOrShowErrorMessageIfNeccessary(ZCForm form, Location location, boolean unused) {
        if (!isAdded()) {
            return;
        }
        if (form.isGeoFenceEnabled() && !form.getGeoFence().isLocationWithinTheGeoRange(location)) {
            showInfoMessageForGeoLocation(form.getGeoFence().getErrorMessageToDisplayWhenOutsideGeofencingArea(), null, null);
            return;
        }
        formWaitingForLocation = null;
        fragmentView.findViewById(R.id.form_in_html_view_loading_message_textview).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.form_custom_info_display_layout).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
        form.setGeoLocation(location);
        formVM.setLoadedForm(form);
        buildUI();
    }

    /**
     * Shows the message in place of the form's fields, with a button of the given name when one
     * is given: the listener's, or else one that asks for the location again.
     */
    public void showInfoMessageForGeoLocation(String message, String buttonName, MockLocationSettingsClickListener listener) {
        if (!isAdded()) {
            return;
        }
        if (progressBarForLocationFetching != null && progressBarForLocationFetching.isShowing()) {
            ZCBaseUtil.dismissProgressDialog(progressBarForLocationFetching);
        }
        fragmentView.findViewById(R.id.form_in_html_view_loading_message_textview).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.scrollview).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.form_custom_info_display_layout).setVisibility(View.VISIBLE);
        ((TextView) fragmentView.findViewById(R.id.form_custom_info_display_layout_info_textview)).setText(message);
        Button action = fragmentView.findViewById(R.id.form_custom_info_display_layout_action_button);
        action.setVisibility(buttonName == null ? View.GONE : View.VISIBLE);
        action.setText(buttonName);
        if (listener != null) {
            action.setOnClickListener(listener);
        } else {
            action.setOnClickListener(v -> fetchLocationBeforeBuildUI(formWaitingForLocation));
        }
    }

    /** The device's newest last known location of the GPS and network providers; null when none. */
    @android.annotation.SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        android.location.LocationManager manager = (android.location.LocationManager) mActivity.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission, or no such provider: what was found so far
        }
        return newest;
    }

    @Override
    public void onDestroy() {
        if (mcLocationListener != null && mActivity instanceof com.zoho.creator.ui.base.ZCBaseActivity) {
            ((com.zoho.creator.ui.base.ZCBaseActivity) mActivity).destroyMCLocation(false);
            mcLocationListener = null;
        }
        super.onDestroy();
    }

    /** The videos of video fields waiting for compression; the head is the one compressing. */
    public static final List<VideoCompressionManager> videoQueue = new ArrayList<>();

    public boolean isVideoCompressionRunning() {
        return formVM.getVideoCompressionRunning();
    }

    /**
     * The video recorded (30) or picked from the gallery (31) for the video field that asked for
     * it: its row shows the preview with a progress bar while the video is compressed into the
     * app's files (queued behind other videos); FormVideoCompressionListener then sets it as the
     * field's file and uploads it.
     */
    private void setPickedVideo(Intent data) {
        ZCRecordValue recordValue = (ZCRecordValue) ZCBaseUtil.getUserObject("VIDEO_FIELD_RECORD_VALUE_OBJ");
        if (recordValue == null || data == null || data.getData() == null) {
            return;
        }
        ZCField field = recordValue.getField();
        View row = field.isSubformField() ? (View) ZCBaseUtil.getUserObject("VIDEO_FIELD_UI_OBJECT" + field.getFieldName())
                : fieldsLinearLayout.findViewWithTag(field.getFieldName());
        if (row == null) {
            return;
        }
        android.widget.ImageView preview = row.findViewById(R.id.previewImageView);
        android.graphics.Bitmap thumbnail = null;
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            try {
                retriever.setDataSource(mActivity, data.getData());
                thumbnail = retriever.getFrameAtTime();
            } finally {
                retriever.release();
            }
        } catch (RuntimeException | java.io.IOException e) {
            // No frame to show: the preview keeps its placeholder.
        }
        if (thumbnail != null) {
            preview.setImageBitmap(thumbnail);
        }
        row.findViewById(R.id.fieldValueBeforeSelect).setVisibility(View.GONE);
        row.findViewById(R.id.previewLayoutAfterSelect).setVisibility(View.VISIBLE);
        row.findViewById(R.id.progressBarImageViewAfterImageUpload).setVisibility(View.VISIBLE);
        row.findViewById(R.id.playIconImageView).setVisibility(View.GONE);
        java.io.File videoDir = new java.io.File(mActivity.getFilesDir(), "videos");
        videoDir.mkdirs();
        java.io.File destination = new java.io.File(videoDir, "VID_" + System.currentTimeMillis() + ".mp4");
        com.zoho.creator.framework.model.components.report.ZCRecord subformRecord = field.isSubformField()
                ? (com.zoho.creator.framework.model.components.report.ZCRecord) ZCBaseUtil.getUserObject("VIDEO_FIELD_SUBFORM_RECORD_OBJECT" + field.getFieldName())
                : null;
        VideoCompressionManager manager = new VideoCompressionManager(mActivity, data.getData(), destination, recordValue, subformRecord);
        manager.setListener(new FormVideoCompressionListener(this, destination.getName(), field, manager, (LinearLayout) row, destination));
        exitFormWithAlert = true;
        videoQueue.add(manager);
        if (videoQueue.size() == 1) {
            manager.initCompression();
        }
    }

    /**
     * Sends the file chosen for a field to the server at once, in the background, so that the
     * record's submit carries the file's server path; a failure shows in an alert.
     */
    public void checkAndDoUploadFile(ZCField field, ZCRecordValue recordValue) {
        final ZCForm form = field.isSubformField() ? field.getBaseForm().getBaseSubFormField().getBaseForm() : getLoadedForm();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                com.zoho.creator.framework.model.components.form.FileUploader.Companion.doFileUpload(recordValue, form);
            } catch (ZCException e) {
                main.post(() -> ZCBaseUtil.showAlertDialog(mActivity, e.getMessage(), ""));
            }
        }, "FileUpload").start();
    }
}
