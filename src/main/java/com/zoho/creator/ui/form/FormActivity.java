/*
 * Hosts one FormFragment in form_activity_container, giving it a copy of the launch intent's
 * extras as arguments, and becomes the fragment's ZCFragmentListener so the fragment can set this
 * screen's title. A back press first checks the fragment's exit flag: while it is set, a dialog
 * asks before finishing; otherwise back acts as usual.
 */
package com.zoho.creator.ui.form;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCFragment;
import com.zoho.creator.ui.base.interfaces.ZCFragmentListener;

/**
 * The screen of a form opened on its own (ZCBaseUtil.chooseActivity): it hosts FormFragment for
 * the current component, titles its toolbar for it, and asks before leaving a form with entered
 * values.
 */
public class FormActivity extends ZCBaseActivity implements ZCFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_activity_layout);
        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only when none is found; adding again would put a second FormFragment in the
        // container.
        FormFragment fragment = (FormFragment) getSupportFragmentManager().findFragmentById(R.id.form_activity_container);
        if (fragment == null) {
            fragment = new FormFragment();
            if (getIntent().getExtras() != null) {
                fragment.setArguments(new Bundle(getIntent().getExtras()));
            }
            // commitNow runs the add at once, so the container holds the fragment before onCreate
            // returns.
            getSupportFragmentManager().beginTransaction().add(R.id.form_activity_container, fragment).commitNow();
        }
        // Set on both paths, so a restored fragment also gets this activity as its listener.
        fragment.setZcFragmentListener(this);
    }

    @Override
    public void setTitleInToolbar(String titleText) {
        setTitle(titleText);
    }

    @Override
    public void onBackPressed() {
        ZCFragment fragment = (ZCFragment) getSupportFragmentManager().findFragmentById(R.id.form_activity_container);
        if (fragment instanceof FormFragment && ((FormFragment) fragment).getExitFormWithAlert()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.form_message_discard_changes)
                    .setPositiveButton(R.string.form_label_leave, (dialog, which) -> finish())
                    .setNegativeButton(R.string.ui_label_cancel, null)
                    .show();
            return;
        }
        super.onBackPressed();
    }
}
