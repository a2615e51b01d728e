package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Stand-in for the sectioned list adapter of the pinned-header list library
 * (za.co.immedia.pinnedheaderlistview), which no registry here serves: a list adapter over
 * sections, each shown as its header row followed by its items, for any ListView. The header
 * is not pinned while scrolling. Only the members the app's adapters implement are here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += 1 + getCountForSection(section);
        }
        return count;
    }

    /** {section, position in it}; position -1 is the section's header row. */
    private int[] locate(int listPosition) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int rows = 1 + getCountForSection(section);
            if (listPosition < start + rows) {
                return new int[]{section, listPosition - start - 1};
            }
            start += rows;
        }
        throw new IndexOutOfBoundsException("No row " + listPosition);
    }

    @Override
    public final Object getItem(int listPosition) {
        int[] place = locate(listPosition);
        return place[1] < 0 ? null : getItem(place[0], place[1]);
    }

    @Override
    public final long getItemId(int listPosition) {
        int[] place = locate(listPosition);
        return place[1] < 0 ? -1 : getItemId(place[0], place[1]);
    }

    @Override
    public final View getView(int listPosition, View convertView, ViewGroup parent) {
        int[] place = locate(listPosition);
        return place[1] < 0 ? getSectionHeaderView(place[0], convertView, parent)
                : getItemView(place[0], place[1], convertView, parent);
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int listPosition) {
        return locate(listPosition)[1] < 0 ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled(int listPosition) {
        return locate(listPosition)[1] >= 0;
    }
}
