package com.calvodex.appcreator;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

class MobileUtil$24$1$2 implements Runnable {
    final /* synthetic */ MobileUtil$24$1 this$2;

    MobileUtil$24$1$2(MobileUtil$24$1 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void run() {
        // A failed logout still runs the same local cleanup as success, so credentials and stage
        // settings are cleared either way.
        this.this$2.this$1.doLogoutSuccess();
        AlertDialog alertDialogToDismiss = this.this$2.alertDialog;
        if (!this.this$2.this$1.val$retainProgressBar && alertDialogToDismiss != null) {
            alertDialogToDismiss.dismiss();
            alertDialogToDismiss = null;
        }
        if (this.this$2.this$1.val$logoutListener != null) {
            this.this$2.this$1.val$logoutListener.onLogoutFailed(alertDialogToDismiss);
            return;
        }
        // Only reached with no listener; this closes the dialog when it was retained above, before
        // the activity finishes.
        if (this.this$2.alertDialog != null) {
            this.this$2.alertDialog.dismiss();
        }
        ((Activity) this.this$2.this$1.val$context).finish();
    }
}
