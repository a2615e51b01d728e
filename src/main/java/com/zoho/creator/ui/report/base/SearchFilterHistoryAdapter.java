package com.zoho.creator.ui.report.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zoho.creator.ui.base.ZCBaseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The saved searches of a report grouped by day: a header row per day ("Today", "Yesterday" or
 * the date), then that day's entries (each a history row: SEARCH_CRITERIA and TIME_ZONE, the
 * time of the search). Headers are not selectable; an entry's item is its history row.
 */
public class SearchFilterHistoryAdapter extends BaseAdapter {

    private final Context context;
    /** Each row: a day's name (header) or one history entry. */
    private final List<Object> rows = new ArrayList<>();

    public SearchFilterHistoryAdapter(Context context, List<String> days, HashMap<String, HashMap<Integer, HashMap<String, String>>> historyByDay) {
        this.context = context;
        for (String day : days) {
            rows.add(day);
            HashMap<Integer, HashMap<String, String>> entries = historyByDay.get(day);
            // The entries of a day are keyed 0..n-1 in the order they were listed.
            for (int i = 0; entries != null && i < entries.size(); i++) {
                rows.add(entries.get(i));
            }
        }
    }

    public boolean isSectionHeader(int position) {
        return rows.get(position) instanceof String;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSectionHeader(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = new TextView(context);
        int padding = ZCBaseUtil.dp2px(12, context);
        row.setPadding(padding, padding, padding, padding);
        if (isSectionHeader(position)) {
            row.setText((String) rows.get(position));
            row.setTypeface(Typeface.DEFAULT_BOLD);
            row.setTextColor(Color.parseColor("#555555"));
            row.setBackgroundColor(Color.parseColor("#EEEEEE"));
        } else {
            row.setText(((HashMap<String, String>) rows.get(position)).get("SEARCH_CRITERIA"));
            row.setTextColor(Color.parseColor("#222222"));
        }
        return row;
    }
}
