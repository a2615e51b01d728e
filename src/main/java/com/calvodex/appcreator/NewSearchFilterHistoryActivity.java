/*
 * Shows the current report's saved search and filter history, grouped under day labels, in a
 * deprecated activity. onCreate goes back to the splash screen if the app was killed, then themes
 * the toolbar, applies offline mode and calls setAdapterForDownloads. That method reads history
 * rows for the current view's app link name, owner and component, groups them into viewDispNameLst
 * and filterData, and binds a SearchFilterHistoryAdapter. Tapping an entry opens
 * SearchHistoryDetailActivity with request code 998, and a RESULT_OK from it closes this activity
 * with RESULT_OK. A RESULT_OK for request code 999 rebuilds the list.
 */
package com.calvodex.appcreator;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCCustomTextView;
import com.zoho.creator.ui.report.base.SearchFilterHistoryAdapter;
import com.zoho.creator.ui.report.base.ZCViewUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class NewSearchFilterHistoryActivity extends ZCBaseActivity
{	
	/**
	 * Day labels in display order, passed to the adapter. setAdapterForDownloads appends to this
	 * list, so it must be replaced with an empty one before a rebuild.
	 */
	List<String> viewDispNameLst= new ArrayList<String>();
	private int selectedHistoryPosition;
	private HashMap<String, String> selectedHashMap = new HashMap<String, String>();
	/**
	 * The toolbar title
	 */
	private ZCCustomTextView titleTextView;
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1);
		// Returning here skips all layout and toolbar setup.
		if (ZCBaseUtil.startAppFromSplashIfAppKilled(NewSearchFilterHistoryActivity.this))
		{
			return;
		}

		setContentView(R.layout.activity_search_filter_history_new);
		ZCApplication app =ZOHOCreator.INSTANCE.getCurrentApplication();
		if(app!=null){
			ZCBaseUtil.setTheme(app.getThemeColor(),NewSearchFilterHistoryActivity.this);
		}
		
		ZOHOUser appZOHOUser = (ZOHOUser) getIntent().getParcelableExtra("ZOHOUSER");
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		
		ZCBaseUtil.setTitleBarFromTheme(NewSearchFilterHistoryActivity.this, toolbar, 1, "");
		setListenerForToolbarButtons(toolbar);
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);  
		getSupportActionBar().setDisplayShowHomeEnabled(false);  
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setElevation(0);
		
		titleTextView = (ZCCustomTextView)findViewById(R.id.actionBarTitle);

		titleTextView.setText(getResources().getString(R.string.ui_label_history));
		
		// Offline mode is toggled only when the current view shows offline data.
		if (ZOHOCreator.INSTANCE.getCurrentView().isShowingOfflineView()) {
			boolean isShowingOfflineView = ZOHOCreator.INSTANCE
					.getCurrentView().isShowingOfflineView();
			boolean isNetworkAvailable = ZCBaseUtil
					.isNetworkAvailable(NewSearchFilterHistoryActivity.this);
			super.toggleOfflineAndOnlineMode(isShowingOfflineView,isNetworkAvailable);
		}

		setAdapterForDownloads();
	}
	

	@Override
	protected void onToggleOfflineAndOnlineMode(boolean isOfflineMode, boolean isOnline) {
		
	}

	/**
	 * Groups the stored search/filter history of the current report by day and shows it in the list.
	 */
	@SuppressWarnings("unchecked")
	private void setAdapterForDownloads()
	{
		String appLinkName   = ZOHOCreator.INSTANCE.getCurrentView().getAppLinkName();
		String appOwner      = ZOHOCreator.INSTANCE.getCurrentView().getAppOwner();
		String compLinkName  = ZOHOCreator.INSTANCE.getCurrentView().getComponentLinkName();
		
		// The loop below reads keys 0 up to size-1, so the map must be keyed by consecutive
		// indexes starting at 0.
		HashMap<Integer,HashMap<String,String>> searchFilterHistory = ZOHOCreator.INSTANCE.getRecordDBHelper().getSearchFilterHistoryInTable(appLinkName, appOwner, compLinkName);
		ListView listView = (ListView) findViewById(R.id.list_view_downloadsCriteria);	
		ZCCustomTextView textViewToDisplayNoHistoryAvailable =(ZCCustomTextView)findViewById(R.id.textview_to_display_no_history_available);
		if(searchFilterHistory.size()>0){
			
			HashMap<String, HashMap<Integer,HashMap<String,String>>> filterData = new HashMap<String,HashMap<Integer,HashMap<String,String>>>();
			List<String> tempList= new ArrayList<String>();
			for(int i=0;i<searchFilterHistory.size();i++){
				HashMap<String,String> criteriaMap =searchFilterHistory.get(i);
				if(criteriaMap.get("APP_LINK_NAME").equals(appLinkName) && criteriaMap.get("APP_OWNER").equals(appOwner) && criteriaMap.get("COMP_LINK_NAME").equals(compLinkName)){
					int j = 0;
					HashMap<Integer,HashMap<String,String>> dataMap = new HashMap<Integer,HashMap<String,String>>();
					// Label for row i: the row's TIME_ZONE value converted to dd-MMM-yyyy form,
					// then replaced by Today or Yesterday where it matches.
					String date =getDayOrDate(ZCViewUtil.getDateFormatModifiedDateTime("dd MMM yyyy HH:mm:ss","dd-MMM-yyyy",criteriaMap.get("TIME_ZONE")));
					
					// Scans from row i onward for rows with the same label. It skips rows with
					// empty criteria, rows from other days, and labels already grouped. It also
					// skips criteria already taken, and tempList spans all days, so a criterion
					// repeated on several days appears only under the first label reached.
					for(int k=i;k<searchFilterHistory.size();k++){
						HashMap<String,String> criteria =searchFilterHistory.get(k);
						String criteriaString =criteria.get("SEARCH_CRITERIA");
						if(criteriaString==null || criteriaString.isEmpty()){
							continue;
						}
						if(!date.equals(getDayOrDate(ZCViewUtil.getDateFormatModifiedDateTime("dd MMM yyyy HH:mm:ss","dd-MMM-yyyy",criteria.get("TIME_ZONE")))) || filterData.containsKey(date)||tempList.contains(criteria.get("SEARCH_CRITERIA")))
							continue;
						tempList.add(criteria.get("SEARCH_CRITERIA"));
						dataMap.put(j, criteria);
						j += 1;
						
					}
					// The first row reaching a label sets its group. Later rows with that label
					// build empty maps, because the inner loop skips labels already in filterData,
					// and those maps are dropped here.
					if(!filterData.containsKey(date)){
					
					viewDispNameLst.add(date);
					filterData.put(date, dataMap);
					}
				}
			}
			// finish() does not return from this method, so the adapter below is still bound.
			if(viewDispNameLst.size()==0){
				setResult(RESULT_OK);
				finish();
			}
			listView.setVisibility(View.VISIBLE);
			textViewToDisplayNoHistoryAvailable.setVisibility(View.GONE);
			
			SearchFilterHistoryAdapter adapter = new SearchFilterHistoryAdapter(NewSearchFilterHistoryActivity.this, viewDispNameLst, filterData);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Header rows carry no history entry, so taps on them are ignored.
					if(adapter.isSectionHeader(position))
						return;
						
					selectedHistoryPosition = position;
					// Adapter items for non-header positions are the row maps built above.
					selectedHashMap = (HashMap<String, String>) adapter.getItem(selectedHistoryPosition);
					Intent intent = new Intent(NewSearchFilterHistoryActivity.this,SearchHistoryDetailActivity.class);
					intent.putExtra("selectedHistory", selectedHashMap);
					startActivityForResult(intent, 998);
				}
				
			});
		}
		else{
			listView.setVisibility(View.GONE);
			textViewToDisplayNoHistoryAvailable.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only today's and yesterday's dates are renamed, to fixed English words; older days keep
	 * their dd-MMM-yyyy text.
	 */
	private String getDayOrDate(String date) {
		String todayDate = getTodayDate();
		String yesterdayDate =getYesterdayDate();
		
		if(date.equals(todayDate)){
			date="Today" ;
		}else if(date.equals(yesterdayDate)){
			date="Yesterday";
		}
		return date;
	}

	private String getTodayDate() {

		// Uses the default locale and time zone; the month text must match what ZCViewUtil
		// produced, or equals in getDayOrDate fails.
		return new SimpleDateFormat("dd-MMM-yyyy").format(new Date()).toString();


	}
	private String getYesterdayDate() {
		DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		Calendar cal = Calendar.getInstance();
		// Calendar.add carries the day back across month and year boundaries.
		cal.add(Calendar.DATE, -1);
		return dateFormat.format(cal.getTime()).toString();
	}


	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == RESULT_OK && requestCode == 999 )
		{
			// A new list is needed because setAdapterForDownloads appends labels to
			// viewDispNameLst.
			viewDispNameLst= new ArrayList<String>();
			// refresh the adapter;
			setAdapterForDownloads();	
		}
		if (resultCode == RESULT_OK && requestCode == 998 )
		{
			Intent resultIntent =new Intent();
			setResult(RESULT_OK, resultIntent);
			finish();
		}
		
	}

	@Override
	public void onBackPressed()
	{
		// No result is set here, so the caller receives RESULT_CANCELED.
		finish();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Unlike onCreate, this checks that a current view exists before reading its offline
		// state.
		if(ZOHOCreator.INSTANCE.getCurrentView()!=null &&ZOHOCreator.INSTANCE.getCurrentView().isShowingOfflineView()){
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_offline));
		}
	}
	
	public void setListenerForToolbarButtons(Toolbar mToolbar)
	{
		if (mToolbar != null)
		{
			// The toolbar's back/cancel area goes through onBackPressed; a null toolbar gets no
			// listener.
			RelativeLayout backCancelActionLayout = (RelativeLayout) mToolbar.findViewById(R.id.backCancelActionLayout);
			backCancelActionLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
}
