package com.zoho.creator.ui.form;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCBaseUtil;

/**
 * The full-screen choice list of an integration field (a CRM module's records or users): the
 * field's value comes as the "choiceValue" user object; a tapped choice becomes its value and the
 * screen closes with RESULT_OK.
 */
public class SingleSelectChoiceActivity extends ZCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ZCRecordValue recordValue = (ZCRecordValue) ZCBaseUtil.getUserObject("choiceValue");
        ListView listView = new ListView(this);
        final SingleSelectAdapter adapter = new SingleSelectAdapter(this, recordValue.getChoices(), recordValue.getChoiceValue(),
                false, recordValue.getField().getType(), false, getIntent().getIntExtra("formLayout", 1));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            recordValue.setChoiceValue(adapter.getItem(position));
            setResult(Activity.RESULT_OK);
            finish();
        });
        setContentView(listView);
        setTitle(recordValue.getField().getDisplayName());
    }
}
