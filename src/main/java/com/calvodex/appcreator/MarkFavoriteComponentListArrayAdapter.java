/*
 * Backs a favorites picker list in which each row shows a form icon, the component name and a
 * star. The constructor works out a checked flag for every component by matching it against the
 * favorites list. getView draws the star from that flag, and toggleChecked flips the flag, adds or
 * removes the component in the caller's favorites list and redraws the list.
 */
package com.calvodex.appcreator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.ui.base.ZCCustomTextView;

import java.util.HashMap;
import java.util.List;

public class MarkFavoriteComponentListArrayAdapter extends ArrayAdapter<ZCComponent> {

    private List<ZCComponent> zcComponentList;
    /**
     * The constructor fills in an entry for every component in zcComponentList, so the Boolean
     * lookups in getView and toggleChecked find a value for every listed item.
     */
    private HashMap<ZCComponent, Boolean> checkedHashMap;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * This is the caller's own list, not a copy, so toggleChecked's adds and removes are visible
     * to its owner.
     */
    private List<ZCComponent> favoriteComponents;

    public MarkFavoriteComponentListArrayAdapter(Context context, List<ZCComponent> zcComponentList,List<ZCComponent> favoriteComponents) {
        super(context, 0, zcComponentList);
        checkedHashMap=new HashMap<ZCComponent, Boolean>();
        this.context=context;
        this.zcComponentList=zcComponentList;
        this.favoriteComponents=favoriteComponents;
        layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (ZCComponent zcComponent:zcComponentList){
            boolean isFound=false;
            for (ZCComponent favoriteComponent :favoriteComponents){
                // A component counts as a favorite only when owner, app link name and component
                // link name all match; for example, the same link names under another owner stay
                // unchecked.
                if(!isFound && favoriteComponent.getAppOwner().equals(zcComponent.getAppOwner()) && favoriteComponent.getAppLinkName().equals(zcComponent.getAppLinkName()) && favoriteComponent.getComponentLinkName().equals(zcComponent.getComponentLinkName())){
                    isFound=true;
                    break;
                }
            }
            if(isFound)
                checkedHashMap.put(zcComponent,true);
            else
                checkedHashMap.put(zcComponent,false);
        }
    }

    @Override
    public int getCount() {
        return zcComponentList.size();
    }

    @Override
    public ZCComponent getItem(int position) {
        return zcComponentList.get(position);
    }

    public void toggleChecked(int position) {
        ZCComponent zcComponent=zcComponentList.get(position);
        // The flag decides the direction, so two toggles on the same row return both the flag and
        // the favorites list to where they started.
        if (checkedHashMap.get(zcComponent)) {
            checkedHashMap.put(zcComponent, false);
            favoriteComponents.remove(zcComponent);
        } else {
            checkedHashMap.put(zcComponent, true);
            favoriteComponents.add(zcComponent);
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView componentIcon;
        ZCCustomTextView componentName;
        ZCCustomTextView favoriteIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only when a row is first inflated.
        if(convertView == null) {
            viewHolder=new ViewHolder();
            view = layoutInflater.inflate(R.layout.layout_for_mark_favorite_components_item, null, false);
            viewHolder.componentIcon = (ImageView) view.findViewById(R.id.mark_Favorite_Item_Layout_Component_Icon);
            viewHolder.componentName = (ZCCustomTextView) view.findViewById(R.id.mark_Favorite_Item_Layout_Component_Name);
            viewHolder.favoriteIcon = (ZCCustomTextView) view.findViewById(R.id.mark_Favorite_Item_Layout_Favorite_Icon);
            view.setTag(viewHolder);
        }else{
            view=convertView;
            viewHolder=(ViewHolder) view.getTag();
        }
        ZCComponent zcComponent=zcComponentList.get(position);
        // Every row shows the form icon, whatever the component's type.
        viewHolder.componentIcon.setImageResource(R.drawable.ic_form);
        viewHolder.componentName.setText(zcComponent.getComponentName());
        if (checkedHashMap.get(zcComponent)) {
            viewHolder.favoriteIcon.setText(context.getString(R.string.icon_favorite_star_selected));
        }else{
            viewHolder.favoriteIcon.setText(context.getString(R.string.icon_favorite_star_unselected));
        }
        return view;
    }
}
