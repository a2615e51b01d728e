package com.zoho.creator.ui.form;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.zoho.creator.framework.model.components.form.ZCChoice;
import com.zoho.creator.framework.model.components.form.ZCFieldType;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of a single-choice field as radio rows (inline in the form, or in the picker
 * sheet); one of them, matched by key, is checked.
 */
public class SingleSelectAdapter extends BaseAdapter {

    private final Activity activity;
    private List<ZCChoice> choices;
    private ZCChoice checkedChoice;
    private final ZCFieldType fieldType;
    private final boolean isInline;
    private final int formLayoutType;

    public SingleSelectAdapter(Activity activity, List<ZCChoice> choices, ZCChoice choiceValue, boolean isSearch,
                               ZCFieldType fieldType, boolean isInline, int formLayoutType) {
        this.activity = activity;
        this.choices = new ArrayList<>(choices);
        this.checkedChoice = choiceValue;
        this.fieldType = fieldType;
        this.isInline = isInline;
        this.formLayoutType = formLayoutType;
    }

    public void setZCChoicesAndSelChoice(List<ZCChoice> choices, ZCChoice choiceValue) {
        this.choices = new ArrayList<>(choices);
        this.checkedChoice = choiceValue;
    }

    /** Checks the choice at the position (the only checked one). */
    public void toggleChecked(int position) {
        checkedChoice = choices.get(position);
        notifyDataSetChanged();
    }

    public ZCChoice getCheckedItem() {
        return checkedChoice;
    }

    /** Checks the choice at the position. */
    public void setSelectedItem(int position) {
        setSelectedItem(choices.get(position));
    }

    public void setSelectedItem(ZCChoice choice) {
        checkedChoice = choice;
        notifyDataSetChanged();
    }

    private boolean isChecked(ZCChoice choice) {
        return checkedChoice != null && checkedChoice.getKey() != null && checkedChoice.getKey().equals(choice.getKey());
    }

    @Override
    public int getCount() {
        return choices.size();
    }

    @Override
    public ZCChoice getItem(int position) {
        return choices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RadioButton row = convertView instanceof RadioButton ? (RadioButton) convertView : new RadioButton(activity);
        // The row passes taps to the list, whose listener checks the choice.
        row.setFocusable(false);
        row.setClickable(false);
        ZCChoice choice = choices.get(position);
        row.setText(choice.getValue());
        row.setChecked(isChecked(choice));
        return row;
    }
}
