package com.zoho.creator.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.utils.ZOHOCreator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zoho.creator.framework.exception.ZCException;


/**
 * Helpers that the app's screens share: sizes, dialogs, the network state, the activity of each
 * kind of component, and what the app keeps on the device for the signed-in user.
 */
public class ZCBaseUtil {

    public static final boolean IS_ABOVE_LOLLIPOP = android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP;

    /**
     * The operators of a report search criteria line (Name contains "abc"), each with its
     * position in the search screen's operator list.
     */
    public static final Map<String, Integer> searchOperatorMap = new HashMap<String, Integer>();

    static {
        fillSearchOperatorMap();
    }

    /** Fills the operator map again, as after the app's language changed. */
    public static void recreateSearchOperatorMap(Context context) {
        searchOperatorMap.clear();
        fillSearchOperatorMap();
    }

    private static void fillSearchOperatorMap() {
        String[] operators = {"equals", "not equal", "contains", "not contains", "starts with", "ends with",
            "is empty", "is not empty", "less than", "greater than", "less than or equal", "greater than or equal",
            "==", "!=", "<", ">", "<=", ">="};
        for (int index = 0; index < operators.length; index++) {
            searchOperatorMap.put(operators[index], index);
        }
    }

    private static Context applicationContext;
    private static boolean isAppStarted = false;

    /** Called once by the Application. */
    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setAppStarted(boolean appStarted) {
        isAppStarted = appStarted;
    }

    public static int dp2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Every screen uses the app's one theme, whatever the application's theme colour. */
    public static void setTheme(int themeColor, Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    /** The colour of the app's one theme (see setTheme), whatever the application's theme colour. */
    public static int getThemeColor(int themeColor, Context context) {
        return ContextCompat.getColor(context, R.color.default_creator_theme_color);
    }

    public static int getThemeColor(Context context) {
        return getThemeColor(1, context);
    }

    /** The server's address with its scheme, for example https://creator.example.com. */
    public static String getCreatorServerDomainWithPrefix() {
        return ZOHOCreator.INSTANCE.getPrefix() + "://" + ZOHOCreator.INSTANCE.getCreatorServerDomain();
    }

    /** The cursor of the edit text, from a drawable resource (Android 10 and later). */
    public static void setEditTextCursorDrawable(EditText editText, int drawableId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(drawableId);
        }
    }

    /**
     * Opens the URL in the browser; with a request code other than -1 the result comes back to
     * the fragment.
     */
    public static void loadURLInChromeTab(Activity activity, Fragment fragment, String url, Bundle extras,
                                          boolean isFromComponent, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (requestCode != -1) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Titles a screen's toolbar: the title goes into its actionBarTitle view (or the toolbar's
     * own title when it has none), and its back button, when it has one, shows for the screen
     * types that go back (every type but 0, the dashboard's own toolbar); its done button, when
     * it has one, shows for type 4 (a screen that saves).
     */
    public static void setTitleBarFromTheme(Activity activity, androidx.appcompat.widget.Toolbar toolbar, int type, String title) {
        if (toolbar == null) {
            return;
        }
        View titleView = toolbar.findViewById(R.id.actionBarTitle);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
            // The toolbar's own title view shows the title; the action bar's default one stays off.
            if (activity instanceof androidx.appcompat.app.AppCompatActivity
                    && ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar() != null) {
                ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        } else {
            toolbar.setTitle(title);
        }
        View back = toolbar.findViewById(R.id.backCancelActionLayout);
        if (back != null) {
            back.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        }
        View done = toolbar.findViewById(R.id.doneActionLayout);
        if (done != null && type == 4) {
            done.setVisibility(View.VISIBLE);
        }
    }

    /** Tints a switch: the given colour when on, grey when off. */
    public static void setColorToSwitch(Context context, androidx.appcompat.widget.SwitchCompat switchView, int color) {
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}};
        switchView.setThumbTintList(new android.content.res.ColorStateList(states, new int[]{color, Color.parseColor("#ECECEC")}));
        switchView.setTrackTintList(new android.content.res.ColorStateList(states,
                new int[]{(color & 0x00FFFFFF) | 0x80000000, Color.parseColor("#B2B2B2")}));
    }

    public static AlertDialog showAlertDialogWithPositiveAndNegativeButtons(Context context, String title, String message, String positiveButtonText) {
        return showAlertDialogWithPositiveAndNegativeButtons(context, title, message, positiveButtonText,
                context.getString(R.string.ui_label_cancel));
    }

    /**
     * Shows the dialog. The buttons only dismiss it until the caller sets its own listeners on
     * them (getAlertDialogButton).
     */
    public static AlertDialog showAlertDialogWithPositiveAndNegativeButtons(Context context, String title, String message,
                                                                            String positiveButtonText, String negativeButtonText) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, null)
                .setNegativeButton(negativeButtonText, null)
                .create();
        dialog.show();
        return dialog;
    }

    /** A message with a title (may be empty) and one neutral button that closes it. */
    public static AlertDialog showAlertDialog(Context context, String message, String title) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(context.getString(R.string.ui_label_ok), null)
                .create();
        dialog.show();
        return dialog;
    }

    public static Button getAlertDialogButton(AlertDialog dialog, int whichButton) {
        return dialog.getButton(whichButton);
    }

    /**
     * The activity that shows a component of the given type. The form, report and page screens
     * are modules of their own, so they are found by name.
     */
    public static Class<?> chooseActivity(ZCComponentType type) {
        String className = chooseActivityName(type);
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No screen for " + type, e);
        }
    }

    /** The folder, under the app's storage, that keeps the users' profile pictures. */
    public static String getUserProfilePicFileLocation(Context context) {
        return "profile_pictures";
    }

    /** Deletes the pictures and files that forms took and kept on the device. */
    public static void deleteFormMediaInternalCache(Context context) {
        deleteRecursively(new File(context.getFilesDir(), "zc_media_files_cache"));
    }


    /** A customer-portal build, or a user signed in to a customer portal ("CUSTOMERPORTAL" preferences). */
    public static boolean isCustomerPortalApp(Context context) {
        return context.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE).getBoolean("ISCUSTOMERPORTAL", false);
    }

    /** Colours the buttons of the dialog with the app's theme colour once it shows. */
    public static void customizeTextInAlertDialog(final AlertDialog dialog, Context context) {
        final int themeColor = ContextCompat.getColor(context, R.color.default_creator_theme_color);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
                for (int which : buttons) {
                    Button button = dialog.getButton(which);
                    if (button != null) {
                        button.setTextColor(themeColor);
                    }
                }
            }
        });
    }

    private static Dialog progressDialog;

    /** The app's progress dialog while it shows, else null. */
    public static Dialog getAsyncTaskProgressBar() {
        return progressDialog != null && progressDialog.isShowing() ? progressDialog : null;
    }

    /**
     * Shows the screen's progress layout, or, when the screen has none, the app's progress dialog
     * over the activity.
     */
    public static void showProgressBar(Activity activity, RelativeLayout progressLayout) {
        // The action loader (type 997) is a dialog with text, even where the screen has a layout;
        // so is a 999 loader given a text (the gallery install's), which that one showing uses up.
        boolean isTextLoader = loaderType == 997 || (loaderType == 999 && loaderText != null);
        if (progressLayout != null && !isTextLoader) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.bringToFront();
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressDialog.getOwnerActivity() == activity) {
                return;
            }
            dismissProgressDialogSafely();
        }
        Dialog dialog = new Dialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.setCancelable(false);
        if (isTextLoader) {
            dialog.setContentView(R.layout.action_loader_layout);
            ((TextView) dialog.findViewById(R.id.textViewLoadingProgressBar)).setText(loaderText);
            loaderText = loaderType == 999 ? null : loaderText;
        } else {
        ProgressBar progressBar = new ProgressBar(activity);
        int padding = dp2px(24, activity);
        progressBar.setPadding(padding, padding, padding, padding);
        dialog.setContentView(progressBar);
        }
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        progressDialog = dialog;
    }

    /** Hides the screen's progress layout, or the app's progress dialog when none is given. */
    public static void dismissProgressBar(RelativeLayout progressLayout) {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
            // An action loader shows as a dialog over such a screen and goes with its layout.
            if (progressDialog == null || progressDialog.findViewById(R.id.relLayoutActionLoader) == null) {
                return;
            }
        }
        dismissProgressDialogSafely();
    }

    private static void dismissProgressDialogSafely() {
        Dialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            Activity owner = dialog.getOwnerActivity();
            if (owner == null || !owner.isDestroyed()) {
                dialog.dismiss();
            }
        }
    }

    /** Hides the network-error (reload) page; an error shown as a short message goes by itself. */
    public static void dismissReloadPage(RelativeLayout reloadLayout, boolean isShowCrouton) {
        if (reloadLayout != null && !isShowCrouton) {
            reloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the error of a background task: as a short message when the task asks for that,
     * otherwise on the screen's reload page, with a retry button when the task can be run again.
     */
    public static void showReloadPageForKotlinCoroutine(Activity activity, RelativeLayout reloadLayout, ZCException exception,
                                                        final AsyncProperties asyncProperties) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String message = exception != null && exception.getMessage() != null ? exception.getMessage()
                : activity.getString(isNetworkAvailable(activity) ? R.string.commonerror_erroroccured : R.string.commonerror_nonetwork);
        if (asyncProperties.isShowCrouton() || reloadLayout == null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            return;
        }
        reloadLayout.removeAllViews();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp2px(24, activity);
        content.setPadding(padding, padding, padding, padding);
        TextView messageView = new TextView(activity);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(message);
        content.addView(messageView);
        if (asyncProperties.getRetryFun() != null) {
            Button retryButton = new Button(activity);
            retryButton.setText(R.string.ui_label_retry);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    asyncProperties.getRetryFun().invoke();
                }
            });
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.topMargin = dp2px(16, activity);
            content.addView(retryButton, buttonParams);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        reloadLayout.addView(content, params);
        reloadLayout.setVisibility(View.VISIBLE);
        reloadLayout.bringToFront();
    }

    /**
     * Copies onto a copy of a component what its constructor does not take: its id and its
     * offline setup (owner and application come with the application it is made with).
     */
    public static void setComponentProperties(ZCComponent source, ZCComponent target) {
        target.setComponentID(source.getComponentID());
        target.setOfflineSetupType(source.getOfflineSetupType());
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** The colour resource of the app's one theme (see getThemeColor), whatever the application's theme colour. */
    public static int getThemeColorId(int themeColor) {
        return R.color.default_creator_theme_color;
    }

    public static int dpToPx(int dp, Context context) {
        return dp2px(dp, context);
    }

    /** A grey ripple over the given background (or over nothing), bounded by the view. */
    public static android.graphics.drawable.Drawable getRippleDrawable(android.graphics.drawable.Drawable content) {
        android.graphics.drawable.ColorDrawable mask = new android.graphics.drawable.ColorDrawable(Color.WHITE);
        return new android.graphics.drawable.RippleDrawable(
                android.content.res.ColorStateList.valueOf(Color.parseColor("#d6d6d6")), content, mask);
    }

    public static boolean isRTL(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** A build made for a single application carries that application's own client id. */
    public static boolean isIndividualMobileCreatorApp(Context context) {
        return !android.text.TextUtils.isEmpty(context.getString(R.string.client_id_for_individual_app));
    }

    /**
     * The component of that link name, of the given application, in the sections (hidden ones
     * included), or null. With copyForApplication it comes as a copy made for zcApp, as an
     * embedding screen needs it.
     */
    public static ZCComponent getComponentFromSections(java.util.List<com.zoho.creator.framework.model.ZCSection> sectionList,
                                                       String appOwner, String appLinkName, String componentLinkName,
                                                       boolean copyForApplication, com.zoho.creator.framework.model.ZCApplication zcApp) {
        if (sectionList == null || componentLinkName == null) {
            return null;
        }
        ZCComponent component = ZCBaseUtilKt.INSTANCE.getComponentMatchingLinkName(sectionList, componentLinkName).getComponent();
        if (component == null) {
            return null;
        }
        if (appOwner != null && component.getAppOwner() != null && !appOwner.equals(component.getAppOwner())) {
            return null;
        }
        if (appLinkName != null && component.getAppLinkName() != null && !appLinkName.equals(component.getAppLinkName())) {
            return null;
        }
        if (copyForApplication && zcApp != null) {
            return ZCBaseUtilKt.INSTANCE.cloneZCComponent(zcApp, component);
        }
        return component;
    }

    /**
     * When the process was started again without the splash screen (the app was killed and a
     * later screen restored), the screen cannot rely on what the start sets up: the app starts
     * again from its launcher screen and the activity finishes. True in that case.
     */
    public static boolean startAppFromSplashIfAppKilled(Activity activity) {
        if (isAppStarted) {
            return false;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
        return true;
    }

    /**
     * The name of the activity that shows a component of the given type (the class that
     * chooseActivity loads), for an intent that names it.
     */
    public static String chooseActivityName(ZCComponentType type) {
        if (type == ZCComponentType.REPORT) {
            return "com.zoho.creator.ui.report.base.ReportActivity";
        } else if (type == ZCComponentType.PAGE || type == ZCComponentType.ZML_PAGE) {
            return "com.zoho.creator.ui.page.PageActivity";
        }
        return "com.zoho.creator.ui.form.FormActivity";
    }

    // Open URL: the screens, browser and downloads that a link opens (DefaultOpenUrlHandler).

    /**
     * Starts a screen that a link opens. "Same window" replaces the current screen; any other
     * window type opens it above, with its result coming back under the request code (to the
     * fragment when there is one).
     */
    public static void startOpenUrlIntent(Intent intent, String windowType, int requestCode, Activity activity,
                                          Fragment fragment, Bundle options) {
        if ("Same window".equals(windowType) && fragment == null) {
            activity.startActivity(intent, options);
            activity.finish();
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode, options);
        } else {
            activity.startActivityForResult(intent, requestCode, options);
        }
    }

    /** A link outside the app opens in the browser (or the app that takes it, such as mailto:). */
    public static void handleExternalURL(Activity activity, String url, int requestCode, Fragment fragment, String windowType) {
        loadURLInChromeTab(activity, fragment, url, null, true, fragment != null ? requestCode : -1);
    }

    /** A link's query asks for a popup when it loads the component in a dialog (zc_LoadIn=dialog). */
    public static boolean isQueryHasPopupWindowParam(String query) {
        for (String param : query.split("&")) {
            if (param.equalsIgnoreCase("zc_LoadIn=dialog")) {
                return true;
            }
        }
        return false;
    }

    /** "Field_Inspections" gives "Field Inspections". */
    public static String getDisplayNameFromLinkName(String linkName) {
        return linkName.replace('_', ' ');
    }

    /** What a link of another application (or one looked up on the server) needs to open. */
    public static OpenUrlValueHolder getOpenUrlValueHolder(OpenUrlUtil.OpenUrlInfo openUrlInfo, boolean openUrlContainsPage,
                                                           int requestCode, boolean isFromHtmlView,
                                                           java.util.List<com.zoho.creator.framework.model.components.ZCOpenUrl> remainingOpenUrlList,
                                                           Fragment fragment, boolean isPreviousFormIsOfflineCapable,
                                                           com.zoho.creator.framework.model.components.page.ZCHtmlTag htmlTag,
                                                           com.zoho.creator.framework.user.ZOHOUser zohoUser) {
        OpenUrlValueHolder holder = new OpenUrlValueHolder(openUrlInfo);
        holder.setOpenUrlContainsPage(openUrlContainsPage);
        holder.setOpenUrlOtherAppRequestCode(requestCode);
        holder.setFromHtmlView(isFromHtmlView);
        holder.setRemainingOpenUrlList(remainingOpenUrlList);
        holder.setFragment(fragment);
        holder.setPreviousFormIsOfflineCapable(isPreviousFormIsOfflineCapable);
        holder.setHtmlTag(htmlTag);
        holder.setZohoUser(zohoUser);
        return holder;
    }

    /**
     * A component of another application: a module that shows the fragment may open it in place
     * (a page loads the other application's sections); otherwise its details are fetched from the
     * server and its screen opens.
     */
    public static void doWorkForOpenURLForOtherApplication(androidx.appcompat.app.AppCompatActivity activity, OpenUrlUtil.OpenUrlInfo openUrlInfo,
                                                           boolean openUrlContainsPage, int requestCode, boolean isFromHtmlView,
                                                           java.util.List<com.zoho.creator.framework.model.components.ZCOpenUrl> remainingOpenUrlList,
                                                           Fragment fragment, boolean isPreviousFormIsOfflineCapable,
                                                           com.zoho.creator.framework.model.components.page.ZCHtmlTag htmlTag,
                                                           com.zoho.creator.framework.user.ZOHOUser zohoUser) {
        OpenUrlValueHolder holder = getOpenUrlValueHolder(openUrlInfo, openUrlContainsPage, requestCode, isFromHtmlView,
                remainingOpenUrlList, fragment, isPreviousFormIsOfflineCapable, htmlTag, zohoUser);
        if (fragment != null) {
            for (com.zoho.creator.ui.base.interfaces.ComponentUIHelper module : ZCBaseDelegate.getAllModules()) {
                if (module.handleOtherAppOpenUrl(activity, fragment, holder)) {
                    return;
                }
            }
        }
        new OpenUrlAsyncCallHandling(activity, null, holder).startExecute();
    }

    /**
     * A script link (#Script:...) refreshes the component on screen; the module that shows it
     * (form, report or page) does the refresh and then opens the links that remain.
     */
    public static void openUrlScriptAction(Fragment fragment, String url, androidx.appcompat.app.AppCompatActivity activity,
                                           com.zoho.creator.framework.user.ZOHOUser zohoUser, String windowType, int requestCode,
                                           java.util.List<com.zoho.creator.framework.model.components.ZCOpenUrl> remainingOpenUrlList) {
        for (com.zoho.creator.ui.base.interfaces.ComponentUIHelper module : ZCBaseDelegate.getAllModules()) {
            if (module.handleScriptRefresh(activity, remainingOpenUrlList, fragment)) {
                return;
            }
        }
    }

    /** A file link of the server (DownloadFileFromMig.do, .../downloadfile) downloads the file. */
    public static void downloadCreatorImage(Activity activity, String url, boolean isGeneratedFileUrl, boolean isFormScreen) {
        ZCBaseUtilKt.INSTANCE.downloadCreatorFile(activity, new com.zoho.creator.framework.utils.URLPair(url, null, null, null), isGeneratedFileUrl);
    }

    /** A file of the export server downloads with the headers that its address needs. */
    public static void downloadImageFromCreatorExportUrl(Activity activity, String url, String fileName, Map<String, String> headers) {
        ZCBaseUtilKt.INSTANCE.downloadCreatorFile(activity, new com.zoho.creator.framework.utils.URLPair(url, null, null, headers), false);
    }

    /**
     * An export link (/export/.../csv|pdf|xls|print/<report>) downloads the report's export; a
     * print is exported as a PDF, which the device's viewer prints. The file name, PDF orientation
     * and size and the link's own criteria go with the request.
     */
    public static void doPrintPDFAction(ZCBaseActivity activity, int requestCode, com.zoho.creator.framework.model.ZCApplication zcApp,
                                        String reportLinkName, String fileName, String pdfOrientation, String pdfSize,
                                        String queryString, String exportAction, Fragment fragment,
                                        boolean isReloadFormAfterPrint, String windowType) {
        java.util.List<com.zoho.creator.framework.utils.BasicNameValuePair> params = new java.util.ArrayList<>();
        if (queryString != null && !queryString.isEmpty()) {
            for (String param : queryString.split("&")) {
                int eq = param.indexOf('=');
                if (eq > 0) {
                    params.add(new com.zoho.creator.framework.utils.BasicNameValuePair(param.substring(0, eq), Uri.decode(param.substring(eq + 1))));
                }
            }
        }
        if (fileName != null) {
            params.add(new com.zoho.creator.framework.utils.BasicNameValuePair("zc_FileName", fileName));
        }
        if (pdfOrientation != null) {
            params.add(new com.zoho.creator.framework.utils.BasicNameValuePair("zc_PdfOrientation", pdfOrientation));
        }
        if (pdfSize != null) {
            params.add(new com.zoho.creator.framework.utils.BasicNameValuePair("zc_PdfSize", pdfSize));
        }
        String fileType = "print".equals(exportAction) ? "pdf" : exportAction;
        com.zoho.creator.framework.utils.URLPair urlPair = com.zoho.creator.framework.utils.ZCURLNew.Companion
                .getExportReportAPIV2(zcApp, reportLinkName, fileType, null, params, null);
        ZCBaseUtilKt.INSTANCE.downloadCreatorFile(activity, urlPair, true);
    }

    // Where downloaded files go: folders under the app's own external files (StorageMigration).

    /** The export server's address with its prefix (https://host:port). */
    public static String getCreatorExportServerDomainWithPrefix() {
        return ZOHOCreator.INSTANCE.getPrefix() + "://" + ZOHOCreator.INSTANCE.getCreatorExportURL();
    }

    /** "/<app> Audio/": the folder of audio files, under the app's external files. */
    public static String getAudioFileDownloadLocation(Context context) {
        return downloadLocation(context, R.string.filelocation_folder_label_audio);
    }

    /** "/<app> Video/": the folder of video files, under the app's external files. */
    public static String getVideoFieldDownloadLocation(Context context) {
        return downloadLocation(context, R.string.filelocation_folder_label_video);
    }

    /** "/<app> Files/": the folder of other files, under the app's external files. */
    public static String getFileDownloadLocation(Context context) {
        return downloadLocation(context, R.string.filelocation_folder_label_file);
    }

    private static String downloadLocation(Context context, int labelId) {
        String appName = context.getString(context.getApplicationInfo().labelRes);
        return "/" + context.getString(labelId, appName) + "/";
    }

    /** Objects handed between screens by key (a popup finds its page's iframe helper). */
    private static final java.util.Map<String, Object> userObjects = new java.util.HashMap<>();

    public static void setUserObject(String key, Object value) {
        userObjects.put(key, value);
    }

    public static Object getUserObject(String key) {
        return userObjects.get(key);
    }

    public static void removeUserObject(String key) {
        userObjects.remove(key);
    }

    /** The longer side of the screen in pixels. */
    public static int getDeviceLargeWidth(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
    /**
     * Opens a link as a page's button or link gives it (in-app component, other application,
     * outside address), through OpenUrlUtil.openUrl.
     */
    public static void openUrl(String url, Activity activity, java.util.List<com.zoho.creator.framework.model.components.ZCOpenUrl> remainingOpenUrls,
                               String windowType, String windowName, int requestCode, boolean specialCodeToExecuteIfComponentNotExists,
                               com.zoho.creator.framework.user.ZOHOUser zohoUser, boolean fromHtmlView, Fragment fragment,
                               com.zoho.creator.framework.model.components.page.ZCHtmlTag zcHtmlTag, boolean prevFormOffline) {
        OpenUrlUtil.INSTANCE.openUrl((androidx.appcompat.app.AppCompatActivity) activity, fragment,
                new com.zoho.creator.framework.model.components.ZCOpenUrl(url, windowType, windowName),
                remainingOpenUrls == null ? new java.util.ArrayList<>() : remainingOpenUrls, requestCode, zcHtmlTag,
                specialCodeToExecuteIfComponentNotExists, zohoUser, fromHtmlView, prevFormOffline);
    }

    /** The loader the next showProgressBar/showProgressDialog shows: its type (997 with text, 998 plain), text and whether it shows. */
    private static int loaderType = 998;
    private static String loaderText = null;
    private static boolean showLoading = true;
    private static AlertDialog asyncTaskAlertDialog;

    public static void setLoaderType(int type) {
        loaderType = type;
    }

    public static void setLoaderText(String text) {
        loaderText = text;
    }

    public static String getLoaderText() {
        return loaderText;
    }

    public static void setShowLoading(boolean show) {
        showLoading = show;
    }

    /**
     * Shows a modal dialog with the title and message (and a spinner); the dialog is kept as the
     * current async-task dialog, which getAsyncTaskAlertDialog returns.
     */
    public static AlertDialog showProgressDialog(Context context, String title, String message, boolean cancelable) {
        LinearLayout layout = new LinearLayout(context);
        int padding = dp2px(20, context);
        layout.setPadding(padding, padding, padding, padding);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(layout).setCancelable(cancelable).create();
        if (showLoading) {
            dialog.show();
        }
        asyncTaskAlertDialog = dialog;
        return dialog;
    }

    public static void dismissProgressDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog == asyncTaskAlertDialog) {
            asyncTaskAlertDialog = null;
        }
    }

    public static AlertDialog getAsyncTaskAlertDialog() {
        return asyncTaskAlertDialog;
    }

    /** Height of the system navigation bar in pixels, 0 when the system has none. */
    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Both fine and coarse location are granted, which the map of an address field needs. */
    public static boolean isRequiredPermissionsForMapAvailable(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** A latitude or longitude text that is a number within -180..180. */
    public static boolean isValidCoordinate(String value) {
        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        try {
            double coordinate = Double.parseDouble(value.trim());
            return coordinate >= -180 && coordinate <= 180;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** "lat, lng" of the first place the device's geocoder finds for the address, or "" when none. */
    public static String getLatLongFromGeocoder(String address) {
        try {
            java.util.List<android.location.Address> places = new android.location.Geocoder(applicationContext).getFromLocationName(address, 1);
            if (places != null && !places.isEmpty()) {
                return places.get(0).getLatitude() + ", " + places.get(0).getLongitude();
            }
        } catch (java.io.IOException | IllegalArgumentException e) {
            return "";
        }
        return "";
    }

    /** File extensions (lower case) of the pictures that are downloaded and shown in place. */
    public static final java.util.List<String> supportedImageFormats =
            java.util.Arrays.asList("png", "jpg", "jpeg", "gif", "bmp", "webp");

    /** Which related-data block of a record summary an image download is for. */
    public static class MCImageDownloaderTaskHolder {
        private final String viewIDOfRelatedDataBlock;
        private final String imageFieldNameInRelatedDatablock;

        public MCImageDownloaderTaskHolder(String viewIDOfRelatedDataBlock, String imageFieldNameInRelatedDatablock) {
            this.viewIDOfRelatedDataBlock = viewIDOfRelatedDataBlock;
            this.imageFieldNameInRelatedDatablock = imageFieldNameInRelatedDatablock;
        }

        public String getViewIDOfRelatedDataBlock() {
            return viewIDOfRelatedDataBlock;
        }

        public String getImageFieldNameInRelatedDatablock() {
            return imageFieldNameInRelatedDatablock;
        }
    }

    /**
     * Whether the field's media may be downloaded as a file: the downloads of a report shown
     * offline are the ones its stored copies hold, so only a live report's media is.
     */
    public static boolean isMediaDownloadableForField(com.zoho.creator.framework.model.components.form.ZCField field) {
        return field.getBaseView() == null || !field.getBaseView().isShowingOfflineView();
    }

    /**
     * Downloads the picture that urlPair names and decodes it: null when the server answers an
     * error or the bytes are no picture. A signature is decoded at full size; otherwise, with
     * scaleDown, a picture larger than 1024 px on a side is sampled down. headers are added to the
     * pair's own; isTempFile (a file that is not kept as media) is only a name here.
     */
    public static android.graphics.Bitmap downloadBitmapFromUrl(com.zoho.creator.framework.utils.URLPair urlPair, boolean isSignature,
                                                                boolean scaleDown, Map<String, String> headers,
                                                                boolean withAuth, boolean isTempFile) throws java.net.MalformedURLException {
        new java.net.URL(urlPair.getUrl());
        com.zoho.creator.framework.utils.URLPair pair = urlPair;
        if (headers != null) {
            Map<String, String> all = new HashMap<>();
            if (urlPair.getHeaders() != null) {
                all.putAll(urlPair.getHeaders());
            }
            all.putAll(headers);
            pair = new com.zoho.creator.framework.utils.URLPair(urlPair.getUrl(), urlPair.getNvPair(), urlPair.getZcApi(), all);
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try {
            int status = com.zoho.creator.framework.network.NetworkUtil.downloadFile(pair, bytes, null).getStatusCode();
            if (status >= 400) {
                return null;
            }
        } catch (ZCException e) {
            return null;
        }
        byte[] data = bytes.toByteArray();
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        if (scaleDown && !isSignature) {
            options.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > 1024) {
                sample *= 2;
            }
            options = new android.graphics.BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * True while a record kept offline is open for editing, when offline entries are not sent; no
     * screen here edits a record kept offline.
     */
    public static boolean inOfflineRecordEdit() {
        return false;
    }

    /** The app's screen in front (the last ZCBaseActivity resumed), while it lives. */
    private static java.lang.ref.WeakReference<Activity> activity = new java.lang.ref.WeakReference<>(null);

    public static Activity getActivity() {
        return activity.get();
    }

    public static void setActivity(Activity resumed) {
        activity = new java.lang.ref.WeakReference<>(resumed);
    }
}
