/*
 * Stand-in for the PIN-lock library's lock screen (no registry here serves the library): only the
 * members that the app uses. A plain screen with a PIN field, an OK button and a "Forgot PIN?"
 * button. The intent extra "type" says what it does: 0 sets a new PIN (asked twice), 1 removes
 * the PIN after checking it, 4 unlocks (checks the PIN). "requestCode" is kept for callers.
 * A correct entry ends the screen with RESULT_OK; a wrong one counts an attempt.
 */
package com.github.orangegangsters.lollipin.lib.managers;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AppLockActivity extends androidx.appcompat.app.AppCompatActivity {

    public static final int ENABLE_PINLOCK = 0;
    public static final int DISABLE_PINLOCK = 1;
    public static final int UNLOCK_PIN = 4;

    protected int mType = UNLOCK_PIN;
    protected int mRequestCode;
    protected int mAttempts = 0;
    protected LockManager<?> mLockManager;

    private TextView message;
    private EditText pinField;
    private String firstEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getIntent().getIntExtra("type", UNLOCK_PIN);
        mRequestCode = getIntent().getIntExtra("requestCode", 0);
        mLockManager = LockManager.getInstance();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        message = new TextView(this);
        message.setText(mType == ENABLE_PINLOCK ? "Set a PIN" : "Enter your PIN");
        pinField = new EditText(this);
        pinField.setId(android.R.id.edit);
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> onPinEntered(pinField.getText().toString()));
        Button forgot = new Button(this);
        forgot.setText("Forgot PIN?");
        forgot.setOnClickListener(v -> showForgotDialog());
        layout.addView(message);
        layout.addView(pinField);
        layout.addView(ok);
        if (mType != ENABLE_PINLOCK) {
            layout.addView(forgot);
        }
        setContentView(layout);
    }

    private void onPinEntered(String pin) {
        pinField.setText("");
        if (pin.isEmpty()) {
            return;
        }
        AppLock appLock = mLockManager.getAppLock();
        if (mType == ENABLE_PINLOCK) {
            if (firstEntry == null) {
                firstEntry = pin;
                message.setText("Confirm the PIN");
            } else if (firstEntry.equals(pin)) {
                appLock.setPasscode(pin);
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                firstEntry = null;
                message.setText("The PINs differ. Set a PIN");
            }
            return;
        }
        if (pin.equals(appLock.getPasscode())) {
            mAttempts = 0;
            onPinSuccess(mAttempts);
            if (mType == DISABLE_PINLOCK) {
                appLock.setPasscode(null);
            }
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            mAttempts++;
            message.setText("Wrong PIN");
            onPinFailure(mAttempts);
        }
    }

    public int getType() {
        return mType;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public abstract void showForgotDialog();

    public abstract void onPinFailure(int attempts);

    public abstract void onPinSuccess(int attempts);
}
