package com.calvodex.appcreator;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.SignOutUtil;

/**
 * Sign-out callback: once the sign-out dialog exists, logs out through the OAuth provider and
 * hands the result to the runnables on the main thread.
 */
final class MobileUtil$24 implements SignOutUtil.Callback {
    final /* synthetic */ Context val$context;
    final /* synthetic */ MobileUtil.StageEnvSignoutCallback val$logoutListener;
    final /* synthetic */ boolean val$retainProgressBar;

    MobileUtil$24(Context context, boolean retainProgressBar, MobileUtil.StageEnvSignoutCallback stageEnvSignoutCallback) {
        this.val$context = context;
        this.val$retainProgressBar = retainProgressBar;
        this.val$logoutListener = stageEnvSignoutCallback;
    }

    @Override
    public void onPostExecute(AlertDialog alertDialog) {
        CreatorOAuthUtil.getOAuthProvider().logOutFromApp(this.val$context, new MobileUtil$24$1(this, alertDialog));
    }

    @Override
    public void doInBack() {
    }

    /**
     * Local cleanup run after both successful and failed logout: clears the OAuth cache, restores
     * the device language, drops credentials, wipes stored stage details and resets stage
     * configuration.
     */
    final void doLogoutSuccess() {
        if (ZOHOCreator.INSTANCE.getZCOAuthHelper() instanceof OAuthHelperImplementation) {
            ((OAuthHelperImplementation) ZOHOCreator.INSTANCE.getZCOAuthHelper()).clearCache();
        }
        // The context must be an Activity here; the runnables also cast it to finish it.
        MobileUtil.changeLang(ZOHOCreator.getDeviceLocale().getLanguage(), (Activity) this.val$context);
        ZOHOUser.setUserCredentialNull();
        SharedPreferencesUtil.INSTANCE.getSharedPreferencesObj("PlatformApp_StageEnvDetails").edit().clear().apply();
        ZOHOCreator.INSTANCE.setCustomSocketFactoryIfRequired(true);
        ZCAppConfiguration.resetStageEnvironmentConfiguration(this.val$context);
    }
}
