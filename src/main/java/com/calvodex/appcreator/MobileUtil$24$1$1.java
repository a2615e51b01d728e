package com.calvodex.appcreator;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

class MobileUtil$24$1$1 implements Runnable {
    final /* synthetic */ MobileUtil$24$1 this$2;

    MobileUtil$24$1$1(MobileUtil$24$1 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void run() {
        this.this$2.this$1.doLogoutSuccess();
        AlertDialog alertDialogToDismiss = this.this$2.alertDialog;
        // When the dialog is not retained it is dismissed here and the listener gets null;
        // otherwise the listener gets the dialog still showing.
        if (!this.this$2.this$1.val$retainProgressBar && alertDialogToDismiss != null) {
            alertDialogToDismiss.dismiss();
            alertDialogToDismiss = null;
        }
        if (this.this$2.this$1.val$logoutListener != null) {
            this.this$2.this$1.val$logoutListener.onLogoutSuccess(alertDialogToDismiss);
            return;
        }
        ((Activity) this.this$2.this$1.val$context).finish();
    }
}
