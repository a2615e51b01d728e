package com.zoho.creator.ui.form;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zoho.creator.framework.model.ZCTheme;
import com.zoho.creator.framework.model.components.form.ZCButton;

/**
 * A form's button: its name, a tap clicks it through the form (doButtonClick). ZCTheme.buttonWidth,
 * when set, is its width in percent of the screen.
 */
public class ZCButtonLayout extends LinearLayout {

    public ZCButtonLayout(Context context, final ZCButton zcButton, final ZCFormMethodsInterface form) {
        super(context);
        setGravity(Gravity.CENTER);
        Button button = new Button(context);
        button.setText(zcButton.getDisplayName());
        button.setOnClickListener(v -> {
            if (!zcButton.isButtonClickDisabled()) {
                form.doButtonClick(zcButton, true);
            }
        });
        int width = ZCTheme.INSTANCE.getButtonWidth() > 0
                ? context.getResources().getDisplayMetrics().widthPixels * ZCTheme.INSTANCE.getButtonWidth() / 100
                : LayoutParams.WRAP_CONTENT;
        addView(button, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
    }
}
