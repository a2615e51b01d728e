/*
 * Renders a list of favourite components, with one row per component showing the component name,
 * the app name and the app owner when the owner differs from the user's own name. If a
 * SwipeMenuListView was supplied through setSwipeMenuListViewInstance before a row is built, that
 * row is wrapped in a SwipeMenuLayout with one remove item and a divider below it. Taps on the
 * remove item are forwarded to the list view's right-menu listener. Rows are recycled through a
 * ViewHolder stored as the view tag, and swipe-menu positions are refreshed on reuse. The
 * remaining helper-interface methods return fixed settings.
 */
package com.calvodex.appcreator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuView;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.ui.base.FontIconDrawable;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCCustomTextView;
import com.zoho.creator.ui.base.interfaces.report.ZCViewInterface;
import com.zoho.creator.ui.report.base.SwipeMenuListCustomBaseAdapter;
import com.zoho.creator.ui.report.base.SwipeMenuListViewAdapterHelper;

import java.util.List;

public class FavoriteComponentListArrayAdapter extends ArrayAdapter<ZCComponent> implements SwipeMenuView.OnSwipeItemClickListener, SwipeMenuListViewAdapterHelper {


    /**
     * Caches a row's subviews; leftView and rightView stay null when the row was built without a
     * swipe list view.
     */
    private class ViewHolder {
        ZCCustomTextView componentNameTextView;
        ZCCustomTextView appNameTextView;
        ZCCustomTextView subLabelSplitter;
        ZCCustomTextView appOwnerTextView;
        SwipeMenuView leftView;
        SwipeMenuView rightView;
    }

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The same list is handed to super, but getItem and getCount read this field directly.
     */
    private List<ZCComponent> favoriteComponentsList = null;
    /**
     * When null, the owner label is hidden on every row.
     */
    private String userAppOwnerName = null;
    private float deviceDensity;
    private int minWidthForAppOwnerName = -1;
    private int maxWidth = -1;
    private SwipeMenuListView swipeMenuListView;

    public FavoriteComponentListArrayAdapter(Context context, String userAppOwnerName, List<ZCComponent> favoriteComponentsList) {
        super(context, 0, favoriteComponentsList);
        this.context = context;
        this.userAppOwnerName = userAppOwnerName;
        this.favoriteComponentsList = favoriteComponentsList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        deviceDensity = context.getResources().getDisplayMetrics().density;
        // The available width is the screen width minus 60dp in pixels. For example, at 1080 px
        // and density 3.0: 1080 − 180 = 900, giving a minimum of 225 and a maximum of 450.
        minWidthForAppOwnerName = (int) ((context.getResources().getDisplayMetrics().widthPixels - 60 * deviceDensity) * 0.25f);
        maxWidth = (int) ((context.getResources().getDisplayMetrics().widthPixels - 60 * deviceDensity) * 0.5f);
    }

    @Override
    public ZCComponent getItem(int position) {
        return favoriteComponentsList.get(position);
    }

    @Override
    public int getCount() {
        return favoriteComponentsList.size();
    }

    @Override
    public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
        // Only a menu view with id 3 forwards the click. The listener gets the row position, then
        // that row's menu closes; without a listener the menu stays open.
        if(swipeMenuListView != null && view.getId() == 3) {
            SwipeMenuListView.OnRightMenuItemClickListener onRightMenuItemClickListener = swipeMenuListView.getOnRightMenuItemClickListener();
            if(onRightMenuItemClickListener != null) {
                onRightMenuItemClickListener.onRightMenuItemClick(view.getPosition(), menu, index, view);
                swipeMenuListView.smoothCloseMenu(view.getPosition());
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent; when swiping is active the row is then placed inside the
            // swipe layout built below.
            listItemView = layoutInflater.inflate(R.layout.layout_for_favorite_componets_list_item, null, false);
            viewHolder.componentNameTextView = listItemView.findViewById(R.id.favorite_Components_List_Item_ComponentName);
            viewHolder.appNameTextView = listItemView.findViewById(R.id.favorite_Components_List_Item_AppName);
            viewHolder.subLabelSplitter = listItemView.findViewById(R.id.favorite_Components_List_Item_Sub_Label_Splitter);
            viewHolder.appOwnerTextView = listItemView.findViewById(R.id.favorite_Components_List_Item_App_Owner);
            viewHolder.appOwnerTextView.setMinWidth(minWidthForAppOwnerName);//min width is 25% of the available width
            viewHolder.appOwnerTextView.setMaxWidth(maxWidth);//max width is 50% of the available width
            viewHolder.appNameTextView.setMaxWidth(maxWidth);//max width is 50% of the available width

            // Whether a row gets a swipe menu is decided only when it is first created. Rows
            // created before setSwipeMenuListViewInstance stay plain even when recycled.
            if(swipeMenuListView != null) {
                swipeMenuListView.setSwipeMenuListViewWithoutZCView(true);
                SwipeMenu menu = new SwipeMenu(context);
                SwipeMenuItem item;
                item = getSwipeMenuItem(context, context.getResources().getString(R.string.ui_label_remove));
                menu.addMenuItem(item);

                // This adapter listens to the single remove item, so its taps arrive in
                // onItemClick.
                SwipeMenuView leftView = new SwipeMenuView(menu);
                leftView.setPosition(position);
                leftView.setOnSwipeItemClickListener(this);
                viewHolder.leftView = leftView;

                // The right menu has no items and no click listener.
                SwipeMenu rightmenu = new SwipeMenu(context);
                SwipeMenuView rightView = new SwipeMenuView(rightmenu);
                rightView.setPosition(position);
                viewHolder.rightView = rightView;
                LinearLayout lstItemView = new LinearLayout(context);
                lstItemView.setOrientation(LinearLayout.VERTICAL);
                lstItemView.setId(R.id.lst_item_layout);

                SwipeMenuLayout swipeMenuLayout = new SwipeMenuLayout(null,listItemView,leftView,rightView,swipeMenuListView,position,context,false, null, null);
                swipeMenuLayout.setSwipeMenuLayoutWithoutZCView(true);
                swipeMenuLayout.setId(R.id.swipemenu_layout);

                // Adds a 1-pixel grey divider under each swipeable row.
                View divider = new View(context);
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Color.parseColor("#ababab"));
                divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundDrawable(shape);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lstItemView.addView(swipeMenuLayout, params);
                lstItemView.addView(divider);
                // The outer LinearLayout becomes the returned row, so the tag set next lands on it
                // and recycling can find the holder.
                listItemView = lstItemView;
            }

            listItemView.setTag(viewHolder);
        } else {
            listItemView = convertView;
            viewHolder = (ViewHolder) listItemView.getTag();
            // Positions are refreshed on reuse, so swipe clicks report the row now shown and not
            // the one the view was first built for.
            if (viewHolder.leftView != null) {
                viewHolder.leftView.setPosition(position);
                viewHolder.rightView.setPosition(position);
            }
        }
        ZCComponent zcComponent = favoriteComponentsList.get(position);
        viewHolder.componentNameTextView.setText(zcComponent.getComponentName());
        viewHolder.appNameTextView.setText(zcComponent.getZCApp().getAppName());

        // The condition reduces to: the owner name is non-null and differs from the component's
        // owner. With user "a" and owner "b" the owner and splitter show; with "a" and "a" both
        // are hidden.
        if (userAppOwnerName != null && !(userAppOwnerName != null && userAppOwnerName.equals(zcComponent.getAppOwner()))) {
            viewHolder.appOwnerTextView.setText(zcComponent.getAppOwner());
            viewHolder.appOwnerTextView.setVisibility(View.VISIBLE);
            viewHolder.subLabelSplitter.setVisibility(View.VISIBLE);
        } else {
            // Cleared so a recycled row keeps no earlier owner text.
            viewHolder.appOwnerTextView.setText("");
            viewHolder.appOwnerTextView.setVisibility(View.GONE);
            viewHolder.subLabelSplitter.setVisibility(View.GONE);
        }
        listItemView.setVisibility(View.VISIBLE);
        return listItemView;

    }
    private SwipeMenuItem getSwipeMenuItem(Context context, String title){
        // The item shows only a white 18-size delete font icon on a red background, with an 80dp
        // width and no divider.
        SwipeMenuItem item = new SwipeMenuItem(context);
        item.setIcon(new FontIconDrawable(context,context.getResources().getString(R.string.icon_delete),18,Color.WHITE));
        item.setBackground(new ColorDrawable(context.getResources().getColor(R.color.red)));
        item.setTextGravity(Gravity.CENTER);
        item.setWidth(ZCBaseUtil.dp2px(80, context));
        item.setDividerWidth(0);
        item.setGravity(Gravity.CENTER);
        return item;
    }

    /**
     * Normal adapter type, with no custom adapter supplied below.
     */
    @Override
    public SwipeMenuListViewAdapterHelper.AdapterType getAdapterType() {
        return AdapterType.NORMAL;
    }

    @Override
    public SwipeMenuListCustomBaseAdapter getCustomAdapter(Context context, ListAdapter adapterInst, ZCReport report, ZCViewInterface viewInstance) {
        return null;
    }

    /**
     * Swipe menus close after an action.
     */
    @Override
    public boolean isKeepMenuOpenAfterPerformingSwipeAction() {
        return false;
    }

    /**
     * A divider is set during setAdapter, and it is not set to null.
     */
    @Override
    public boolean isSetDividerDuringSetAdapter() {
        return true;
    }

    @Override
    public boolean isSetDividerToNullDuringSetAdapter() {
        return false;
    }
    /**
     * Must be called before rows are created for them to get swipe menus; it also enables
     * forwarding in onItemClick.
     */
    @Override
    public void setSwipeMenuListViewInstance(SwipeMenuListView swipeMenuListView) {
        this.swipeMenuListView = swipeMenuListView;
    }
}
