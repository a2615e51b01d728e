/*
 * Checks the server-URL screen the launcher opens: the field shows a preset address with Proceed
 * enabled, and an address of only spaces is refused without leaving the screen.
 */
package com.calvodex.appcreator;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.calvodex.appcreator.run.StartRunner;
import com.google.android.material.button.MaterialButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenForOnPremiseTest {

    @Test
    public void launcherShowsTheServerUrlScreen() {
        Activity activity = new StartRunner.Host().launch();
        assertTrue(activity instanceof SplashScreenForOnPremise);
        EditText field = activity.findViewById(R.id.splash_onPremise_Input_EditText);
        MaterialButton proceed = activity.findViewById(R.id.splash_onPremise_Proceed_Btn);
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals("https://appcreatordemo.calvodex.com", field.getText().toString());
        assertTrue(proceed.isEnabled());
    }

    @Test
    public void blankUrlIsRefusedAndNothingIsRequested() {
        StartRunner.Host host = new StartRunner.Host();
        Activity activity = host.launch();
        EditText field = activity.findViewById(R.id.splash_onPremise_Input_EditText);
        MaterialButton proceed = activity.findViewById(R.id.splash_onPremise_Proceed_Btn);
        // Spaces only: after the tap the field is expected to be emptied and Proceed disabled.
        field.setText("   ");
        proceed.performClick();
        host.settle(200);
        assertEquals("", field.getText().toString());
        assertFalse(proceed.isEnabled());
        // The same activity still on top shows that no other screen was started.
        assertSame(activity, host.top());
    }
}
