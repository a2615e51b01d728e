/*
 * Feeds a ListView one plain TextView row per ValueAndIconPair, in list order, each reading the
 * pair's icon value, two spaces, then its value. getCount and getItem read the list given at
 * construction, and getItemId is just the position.
 */
package com.zoho.creator.ui.form;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zoho.creator.ui.base.ValueAndIconPair;

import java.util.ArrayList;

/** The options of a field's option dialog (play, remove, take photo ...): each its icon and text. */
public class AlertDialogListviewAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<ValueAndIconPair> items;

    public AlertDialogListviewAdapter(Activity activity, ArrayList<ValueAndIconPair> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; any other convertView is dropped
        // and a new row is made.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        // 16 dp in pixels: at density 2.0 each side gets 32 px.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        ValueAndIconPair item = items.get(position);
        row.setText(item.getIconValue() + "  " + item.getValue());
        return row;
    }
}
