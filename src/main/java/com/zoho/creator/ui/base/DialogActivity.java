package com.zoho.creator.ui.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.zoho.creator.framework.model.components.report.ZCRecordValue;

/**
 * A dialog over the form for an integration field that has a value (the "choiceValue" user
 * object): it shows the value and offers to remove it (RESULT_OK) or keep it.
 */
public class DialogActivity extends ZCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ZCRecordValue recordValue = (ZCRecordValue) ZCBaseUtil.getUserObject("choiceValue");
        new AlertDialog.Builder(this)
                .setTitle(recordValue.getField().getDisplayName())
                .setMessage(recordValue.getDisplayValue())
                .setPositiveButton(R.string.dialog_label_remove, (dialog, which) -> {
                    recordValue.setChoiceValue(null);
                    setResult(Activity.RESULT_OK);
                    finish();
                })
                .setNegativeButton(R.string.ui_label_cancel, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }
}
