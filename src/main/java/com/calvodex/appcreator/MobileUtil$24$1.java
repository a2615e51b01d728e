package com.calvodex.appcreator;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

class MobileUtil$24$1 implements CreatorOAuthProvider.OAuthLogoutListener {
    final /* synthetic */ MobileUtil$24 this$1;
    final /* synthetic */ AlertDialog alertDialog;

    MobileUtil$24$1(MobileUtil$24 this$1, AlertDialog alertDialog) {
        this.this$1 = this$1;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onLogoutSuccess() {
        // Posted to the main looper because the runnables dismiss dialogs and finish the activity,
        // which must happen on the UI thread.
        new Handler(Looper.getMainLooper()).post(new MobileUtil$24$1$1(this));
    }

    @Override
    public void onLogoutFailed() {
        new Handler(Looper.getMainLooper()).post(new MobileUtil$24$1$2(this));
    }
}
