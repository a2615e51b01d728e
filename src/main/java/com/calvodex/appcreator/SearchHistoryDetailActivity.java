package com.calvodex.appcreator;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCBaseUtil;

import java.util.HashMap;

/**
 * One saved search of a report, as the history screen hands it ("selectedHistory": the history
 * row): its criteria, value or filter, and when it was made. "Search" confirms it (RESULT_OK);
 * back leaves without a result.
 */
public class SearchHistoryDetailActivity extends ZCBaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history_detail);
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        ZCBaseUtil.setTitleBarFromTheme(this, toolbar, 1, getString(R.string.ui_label_searchdetails));
        toolbar.findViewById(R.id.backCancelActionLayout).setOnClickListener(view -> onBackPressed());

        HashMap<String, String> history = (HashMap<String, String>) getIntent().getSerializableExtra("selectedHistory");
        if (history == null) {
            history = new HashMap<>();
        }
        String value = history.get("SEARCH_VALUE");
        if (value == null || value.isEmpty()) {
            value = history.get("FILTER_CRITERIA");
        }
        ((TextView) findViewById(R.id.search_history_detail_criteria)).setText(history.get("SEARCH_CRITERIA"));
        TextView valueView = findViewById(R.id.search_history_detail_value);
        valueView.setText(value);
        valueView.setVisibility(value == null || value.isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.search_history_detail_time)).setText(history.get("TIME_ZONE"));
        findViewById(R.id.search_history_detail_search).setOnClickListener(view -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
