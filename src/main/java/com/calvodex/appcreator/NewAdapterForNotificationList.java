/*
 * Supplies a pinned-header list of notifications in two sections at most: a "new" section, present
 * only when there are new notifications, whose title carries their count, and an old section that
 * is always present. headerNames holds the section titles in display order and notificationList
 * maps each title to its notifications, so every lookup by section index goes through the title
 * string. Each row parses the notification's timestamp, reformats it as "dd-MMM-yyyy hh:mm a", and
 * getDateString turns that into a relative label followed by the time. Rows outside production
 * also show an environment label.
 */
package com.calvodex.appcreator;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.framework.model.ZCEnvironment;
import com.zoho.creator.framework.model.ZCNotification;
import com.zoho.creator.ui.base.ZCCustomTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class NewAdapterForNotificationList extends SectionedBaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Section titles in display order; each one is also the key into notificationList.
     */
    private List<String> headerNames;
    private HashMap<String, List<ZCNotification>> notificationList;
    private DateFormat fromDateFormat;
    private DateFormat toDateFormat;

    /**
     * Caches a row's subviews in its tag so recycled rows skip the findViewById calls.
     */
    private class ViewHolder {
        TextView subTitle;
        TextView timeStampTxt;
        TextView title;
        View environmentSepDotView;
        TextView environmentText;

        private ViewHolder(){

        }
    }

    /**
     * Section index maps to a title, and the title maps to that section's list; an out-of-range
     * position throws.
     */
    public ZCNotification getItem(int section, int position) {
        return this.notificationList.get(this.headerNames.get(section)).get(position);
    }

    /**
     * Every item reports id 0, so ids do not tell rows apart.
     */
    public long getItemId(int sectionIndex, int position) {
        return 0L;
    }

    public NewAdapterForNotificationList(Context context, List<ZCNotification> newNotificationList, List<ZCNotification> sortedOldNotificationList) {
        this.headerNames = new ArrayList<>();
        this.notificationList = new HashMap<>();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The two titles must differ, because both are keys in the same map.
        if (newNotificationList.size() > 0) {
            // The count is passed as a string argument to the resource, so 3 new notifications
            // fill its placeholder with "3".
            this.headerNames.add(context.getResources().getString(R.string.notificationscreen_label_newnotificationscount, "" + newNotificationList.size()));
            this.notificationList.put(context.getResources().getString(R.string.notificationscreen_label_newnotificationscount, "" + newNotificationList.size()), newNotificationList);
        }
        this.headerNames.add(context.getResources().getString(R.string.notificationscreen_label_oldnotifications));
        this.notificationList.put(context.getResources().getString(R.string.notificationscreen_label_oldnotifications), sortedOldNotificationList);
        // Non-lenient, so a timestamp that doesn't match the pattern exactly fails to parse
        // instead of rolling fields over.
        this.fromDateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
        this.fromDateFormat.setLenient(false);
        // Output words are date, time and AM/PM marker, which getDateString splits on spaces and
        // parses back in English, so it writes in English too.
        this.toDateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);
        this.toDateFormat.setLenient(false);
    }

    public int getSectionCount() {
        return this.headerNames.size();
    }

    public int getCountForSection(int section) {
        return this.notificationList.get(this.headerNames.get(section)).size();
    }

    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_item_notification, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.textViewNotificationText);
            viewHolder.subTitle = (TextView) convertView.findViewById(R.id.textViewSubtitleNotificationText);
            viewHolder.timeStampTxt = (TextView) convertView.findViewById(R.id.textViewNotificationTimeStamp);
            viewHolder.environmentSepDotView = convertView.findViewById(R.id.dotViewNotificationLayout);
            viewHolder.environmentText = (TextView) convertView.findViewById(R.id.textViewNotificationEnvironment);
            convertView.setTag(viewHolder);
            holder = viewHolder;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ZCNotification notification = this.notificationList.get(this.headerNames.get(section)).get(position);
        String timeStamp = notification.getTimeStamp();
        if (timeStamp != null) {
            // The abbreviation is swapped for a numeric offset, so the zone is read as a fixed
            // offset rather than resolved by name.
            timeStamp = timeStamp.replace("IST", "+05:30");
        }
        Date date = null;
        try {
            date = timeStamp != null ? this.fromDateFormat.parse(timeStamp) : null;
        } catch (ParseException e) {
            // On failure date stays null and the raw timestamp goes on to getDateString.
            Log.e("Notification-NewAdapter", e.getMessage());
        }
        // Unless a raw timestamp's first word happens to be in dd-MMM-yyyy form, getDateString's
        // parse fails on it and the shown label is empty.
        String dateString = getDateString(date != null ? this.toDateFormat.format(date) : timeStamp);
        // The message is treated as HTML markup and rendered as styled text.
        holder.subTitle.setText(Html.fromHtml(notification.getNotificationMessage()));
        holder.title.setText(notification.getTitle());
        holder.timeStampTxt.setText(dateString);
        // Views are recycled, so both branches must set the visibility of the dot and the label,
        // or a production row could keep a label from an earlier row.
        if (notification.getEnvironment() == ZCEnvironment.PRODUCTION) {
            holder.environmentSepDotView.setVisibility(View.GONE);
            holder.environmentText.setVisibility(View.GONE);
        } else {
            holder.environmentSepDotView.setVisibility(View.VISIBLE);
            holder.environmentText.setVisibility(View.VISIBLE);
            holder.environmentText.setText(getStringForEnvironment(this.context, notification.getEnvironment()));
        }
        return convertView;
    }

    /**
     * The one-time styling runs only on first inflation, while the title is set on every call
     * because a recycled header still shows its previous section's title.
     */
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_header_sectionlist, null, false);
            float density = this.context.getResources().getDisplayMetrics().density;
            RelativeLayout sectionlist_header_parent_layout = convertView.findViewById(R.id.sectionlist_header_parent_layout);
            // 6 dp becomes pixels, so a density of 2.0 gives 12 px above and below.
            int padding = (int) (6.0f * density);
            sectionlist_header_parent_layout.setPadding(0, padding, 0, padding);
            sectionlist_header_parent_layout.setBackgroundColor(Color.parseColor("#efefef"));
            ((RelativeLayout.LayoutParams) ((LinearLayout)convertView.findViewById(R.id.sectionlist_header_title_layout)).getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
            ((ZCCustomTextView)convertView.findViewById(R.id.list_header_title_sectionlist)).setPadding((int) (density * 15.0f), 0, 0, 0);
            ((ZCCustomTextView)convertView.findViewById(R.id.section_HeaderIcon_TextView)).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.list_header_title_sectionlist)).setText(this.headerNames.get(section));
        return convertView;
    }

    /**
     * Expects "date time marker" words, as written by toDateFormat. It compares the date word with
     * today and returns "Today at", "Yesterday at", a weekday or a day and month, followed by the
     * time and marker. Returns an empty string for null input or when a parse fails.
     */
    private String getDateString(String dateStr) {
        String dateString = "";
        if (dateStr == null) {
            return dateString;
        }
        String[] parts = dateStr.split(" ");
        // Index 0 is today and index 1 is the item's day, both in the same dd-MMM-yyyy English
        // form, so they parse alike.
        String[] days = new String[]{getCurrentTime("dd-MMM-yyyy"), parts[0]};
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        try {
            // Day difference in milliseconds divided by a day's length and rounded, so a
            // daylight-saving hour can't shift it: 47 hours gives 1.96, which rounds to 2. Items
            // dated in the future give negative values.
            long diff = Math.round((format.parse(days[0]).getTime() - format.parse(days[1]).getTime()) / 86400000.0);
            // parts[1] and parts[2] are the hh:mm time and the AM/PM marker from toDateFormat.
            if (diff == 0) {
                dateString = this.context.getResources().getString(R.string.recordlisting_customsearch_label_today) + " " + this.context.getResources().getString(R.string.ui_label_at) + " " + parts[1] + " " + parts[2];
            } else if (diff == 1) {
                dateString = this.context.getResources().getString(R.string.recordlisting_customsearch_label_yesterday) + " " + this.context.getResources().getString(R.string.ui_label_at) + " " + parts[1] + " " + parts[2];
            } else if (diff <= 1 || diff >= 5) {
                // The parse reads only the leading date word of the full string. The day and month
                // are then formatted in the device's default locale.
                dateString = new SimpleDateFormat("dd MMM").format(format.parse(dateStr)) + " " + this.context.getResources().getString(R.string.ui_label_at) + " " + parts[1] + " " + parts[2];
            } else {
                // For example, a difference of 3 shows the short weekday name, followed by the
                // time.
                dateString = new SimpleDateFormat("EEE").format(format.parse(dateStr)) + " " + this.context.getResources().getString(R.string.ui_label_at) + " " + parts[1] + " " + parts[2];
            }
        } catch (ParseException e) {
            // The label stays empty when either date fails to parse.
            Log.e("Notification-NewAdapter", e.getMessage());
        }
        return dateString;
    }

    /**
     * Formats the current time in the given pattern, in English as getDateString parses it, by
     * parsing Date.toString() (always English) back. Returns an empty string when that parse fails.
     */
    private static String getCurrentTime(String format) {
        String dateStr = new Date(System.currentTimeMillis()).toString();
        SimpleDateFormat inputFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat(format, Locale.US);

        Date convertedDate = null;
        try {
            convertedDate = inputFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate != null ? outputFormat.format(convertedDate) : "";
    }

    /**
     * Unlisted environments give an empty string, and a null environment throws when the switch
     * reads it.
     */
    public static String getStringForEnvironment(Context context, ZCEnvironment environment) {
        switch (environment) {
            case DEVELOPMENT:
                return context.getString(R.string.ui_label_environment_development);
            case STAGE:
                return context.getString(R.string.ui_label_environment_stage);
            case PRODUCTION:
                return context.getString(R.string.ui_label_environment_production);
            default:
                return "";
        }
    }
}
