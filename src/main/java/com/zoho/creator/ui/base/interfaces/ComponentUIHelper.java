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
}
