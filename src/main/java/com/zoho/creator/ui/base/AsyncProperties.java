package com.zoho.creator.ui.base;

import com.zoho.creator.ui.base.viewmodel.BaseViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/**
 * How a screen shows one background task: the views (by id, under the screen's root view) that
 * show its progress and its network error, whether a loader shows and goes away by itself, and
 * what a retry runs again. Written in Java because Kotlin callers use both the getters and the
 * properties.
 */
public class AsyncProperties {

    private int progressbarId = 0;
    private int networkErrorId = 0;
    private boolean showLoading = true;
    private boolean dismissLoading = true;
    private boolean showCrouton = false;
    private Function0<Unit> retryFun;

    /** The progress layout of the screen; 0 shows the app's progress dialog instead. */
    public int getProgressbarId() {
        return progressbarId;
    }

    public void setProgressbarId(int progressbarId) {
        this.progressbarId = progressbarId;
    }

    /** The network-error (reload) layout of the screen; 0 when the screen has none. */
    public int getNetworkErrorId() {
        return networkErrorId;
    }

    public void setNetworkErrorId(int networkErrorId) {
        this.networkErrorId = networkErrorId;
    }

    public boolean getShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /** Whether the loader goes away when the task ends (a task that opens another may keep it). */
    public boolean getDismissLoading() {
        return dismissLoading;
    }

    public void setDismissLoading(boolean dismissLoading) {
        this.dismissLoading = dismissLoading;
    }

    /** An error shows as a short message over the screen instead of the reload page. */
    public boolean isShowCrouton() {
        return showCrouton;
    }

    /** The same as isShowCrouton; Kotlin callers read it as the property showCrouton. */
    public boolean getShowCrouton() {
        return showCrouton;
    }

    public void setShowCrouton(boolean showCrouton) {
        this.showCrouton = showCrouton;
    }

    /** Run again by the retry button of the reload page; null when the task cannot be retried. */
    public Function0<Unit> getRetryFun() {
        return retryFun;
    }

    public void setRetryFun(Function0<Unit> retryFun) {
        this.retryFun = retryFun;
    }

    private BaseViewModel viewModel;
    private int loaderType = 0;
    private boolean showAlertDialogForErrorOccurredCase = false;
    private TaskCompleteListener taskCompleteListener;

    /** The view model whose screen shows this task (set by asyncProperties). */
    BaseViewModel getViewModel() {
        return viewModel;
    }

    void setViewModel(BaseViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /** The kind of loader the task shows; 999 is the progress dialog over the whole screen. */
    public int getLoaderType() {
        return loaderType;
    }

    public void setLoaderType(int loaderType) {
        this.loaderType = loaderType;
    }

    /** An error that no reload page shows is told in an alert dialog. */
    public boolean getShowAlertDialogForErrorOccurredCase() {
        return showAlertDialogForErrorOccurredCase;
    }

    public void setShowAlertDialogForErrorOccurredCase(boolean showAlertDialogForErrorOccurredCase) {
        this.showAlertDialogForErrorOccurredCase = showAlertDialogForErrorOccurredCase;
    }

    private int actionID = 0;
    private String loaderText;
    private CoroutineDispatcher asyncDispatcher = Dispatchers.getIO();

    /**
     * What the task does for its screen, so that the screen's loading and error handling can
     * tell its tasks apart (the dashboard: 1 pull-to-refresh, 2 gallery install, 3 app list load,
     * 4 section list, 5 background refresh); 0 when the screen does not tell them apart.
     */
    public int getActionID() {
        return actionID;
    }

    public void setActionID(int actionID) {
        this.actionID = actionID;
    }

    /** The text that the loader shows while the task runs; null for none. */
    public String getLoaderText() {
        return loaderText;
    }

    public void setLoaderText(String loaderText) {
        this.loaderText = loaderText;
    }

    /** Where executeAsync runs the task's work; the IO threads unless the caller picks others. */
    public CoroutineDispatcher getAsyncDispatcher() {
        return asyncDispatcher;
    }

    public void setAsyncDispatcher(CoroutineDispatcher asyncDispatcher) {
        this.asyncDispatcher = asyncDispatcher;
    }

    /** Told when the task ends, with its exception if it failed. */
    public TaskCompleteListener getTaskCompleteListener() {
        return taskCompleteListener;
    }

    public void setTaskCompleteListener(TaskCompleteListener taskCompleteListener) {
        this.taskCompleteListener = taskCompleteListener;
    }

    /** The same as getShowLoading, for callers that read it as isShowLoading. */
    public boolean isShowLoading() {
        return showLoading;
    }

    /** The same as getDismissLoading, for callers that read it as isDismissLoading. */
    public boolean isDismissLoading() {
        return dismissLoading;
    }
}
