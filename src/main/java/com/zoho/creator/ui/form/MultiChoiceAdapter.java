package com.zoho.creator.ui.form;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.zoho.creator.framework.model.components.form.ZCChoice;
import com.zoho.creator.framework.model.components.form.ZCFieldType;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of a multi-choice field as check rows (inline in the form, or in the picker
 * sheet, whose owner is given); the chosen ones are matched by key. Java: callers use both
 * getSelectedItems() and selectedItems.
 */
public class MultiChoiceAdapter extends BaseAdapter {

    private final MultiSelectBottomSheetFragment owner;
    private final Activity activity;
    private List<ZCChoice> choices;
    private final List<ZCChoice> selectedItems = new ArrayList<>();
    private final ZCFieldType fieldType;
    private final boolean isInline;
    private final int formLayoutType;

    public MultiChoiceAdapter(MultiSelectBottomSheetFragment owner, Activity activity, List<ZCChoice> choices, List<ZCChoice> selChoices,
                              ZCFieldType fieldType, boolean isInline, int formLayoutType) {
        this.owner = owner;
        this.activity = activity;
        this.fieldType = fieldType;
        this.isInline = isInline;
        this.formLayoutType = formLayoutType;
        setZCChoicesAndSelChoice(choices, selChoices);
    }

    public void setZCChoicesAndSelChoice(List<ZCChoice> choices, List<ZCChoice> selChoices) {
        this.choices = new ArrayList<>(choices);
        selectedItems.clear();
        if (selChoices != null) {
            selectedItems.addAll(selChoices);
        }
    }

    private int selectedIndex(ZCChoice choice) {
        for (int i = 0; i < selectedItems.size(); i++) {
            String key = selectedItems.get(i).getKey();
            if (key != null && key.equals(choice.getKey())) {
                return i;
            }
        }
        return -1;
    }

    /** Chooses the choice at the position, or unchooses it when it was chosen. */
    public void toggleChecked(int position) {
        ZCChoice choice = choices.get(position);
        int index = selectedIndex(choice);
        if (index >= 0) {
            selectedItems.remove(index);
        } else {
            selectedItems.add(choice);
        }
    }

    /** The chosen choices, in the order they were chosen (a copy). */
    public List<ZCChoice> getSelectedItems() {
        return new ArrayList<>(selectedItems);
    }

    /** Drops the rows (the chosen ones stay chosen). */
    public void clear() {
        choices.clear();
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
        CheckBox row = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(activity);
        row.setFocusable(false);
        row.setClickable(false);
        ZCChoice choice = choices.get(position);
        row.setText(choice.getValue());
        row.setChecked(selectedIndex(choice) >= 0);
        return row;
    }
}
