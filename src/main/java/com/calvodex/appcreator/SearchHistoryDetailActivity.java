package com.calvodex.appcreator;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCBaseUtil;

import java.util.HashMap;
import java.util.Objects;

/**
 * One saved search of a report, as the history screen hands it ("selectedHistory": the history
 * row): its criteria, value or filter, and when it was made. "Search" applies its criteria (and
 * filter) to the report and confirms it (RESULT_OK); back leaves without a result.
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

        HashMap<String, String> selected = (HashMap<String, String>) getIntent().getSerializableExtra("selectedHistory");
        HashMap<String, String> history = selected != null ? selected : new HashMap<>();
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
            // The search applies to the report whose history this is (the current view); the
            // history screen passes RESULT_OK on and the report loads again with its criteria.
            ZOHOCreator.INSTANCE.getCurrentView().setSearchCriteria(Objects.toString(history.get("SEARCH_CRITERIA"), "")
                    + "\n" + Objects.toString(history.get("FILTER_CRITERIA"), ""));
            setResult(RESULT_OK);
            finish();
        });
    }
}
