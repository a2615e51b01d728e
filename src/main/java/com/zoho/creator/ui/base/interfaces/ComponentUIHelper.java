package com.zoho.creator.ui.base.interfaces;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.ui.base.OpenUrlValueHolder;

import java.util.List;

/**
 * What every component module (form, report, page) offers the base module. Written in Java so
 * that Kotlin callers read getModuleSignOutHelper() as the property moduleSignOutHelper.
 */
public interface ComponentUIHelper {

    /** The module's part of sign-out, or null when the module keeps nothing for the user. */
    SignOutCallbackForModule getModuleSignOutHelper();

    /**
     * A script link (#Script:...) refreshes the component that the module shows in the fragment,
     * then opens the links that remain; false when the module shows no such component.
     */
    default boolean handleScriptRefresh(AppCompatActivity activity, List<ZCOpenUrl> openUrlList, Fragment fragment) {
        return false;
    }

    /** A link of another application opened in place by the module's fragment; false when it does not. */
    default boolean handleOtherAppOpenUrl(AppCompatActivity activity, Fragment fragment, OpenUrlValueHolder valueHolder) {
        return false;
    }
    /** The activity that shows a component of this type, or null when the module has none for it. */
    default Class<?> getIntentClass(com.zoho.creator.framework.model.components.ZCComponentType compType) {
        return null;
    }

    /** The intent that opens the component, or null when the module does not show it. */
    default android.content.Intent getIntent(android.app.Activity activity, com.zoho.creator.framework.model.ZCApplication zcApp,
                                             com.zoho.creator.framework.model.components.ZCComponent zcComp) {
        return null;
    }

    /** After a script, the module's screen in the activity loads again; false when it is not the module's. */
    default boolean handleScriptRefresh(AppCompatActivity activity, List<ZCOpenUrl> openUrlList) {
        return false;
    }

    /** After a task of the app ran for a screen. */
    default void doOnPostExecuteAfterAsyncTask(com.zoho.creator.ui.base.ZCTaskInvoker taskInvoker) {
    }

    /** Prints the module's components; null when the module prints none. */
    default com.zoho.creator.ui.base.ComponentPrintHelper getComponentPrintHelper(com.zoho.creator.ui.base.ZCBaseActivity activity,
                                                                                  Fragment fragment) {
        return null;
    }

    /** A component's link name was not found; true when the module showed it. */
    default boolean setAndExecuteLinkNameError(com.zoho.creator.ui.base.ZCTaskInvoker taskInvoker, String state) {
        return false;
    }

    /** What follows a link that cannot be opened. */
    default void handleUnableToOpenUrl(AppCompatActivity activity) {
    }

    /** Loads the module's component in the fragment again; false when it is not the module's. */
    default boolean refreshComponent(AppCompatActivity activity, Fragment fragment) {
        return false;
    }
}
