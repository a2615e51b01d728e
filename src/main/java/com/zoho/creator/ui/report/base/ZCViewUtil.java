package com.zoho.creator.ui.report.base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Helpers of the report screens. The click listeners of a report's media rows are the separate
 * classes ZCViewUtil$69 and ZCViewUtil$76 (created by name); this class declares no anonymous
 * class, so the compiler makes no class of those names.
 */
public final class ZCViewUtil {

    private ZCViewUtil() {
    }

    /**
     * The date written in fromFormat (in English, as the app stores it) rewritten in toFormat, for
     * example "17 Dec 2026 10:00:00" from "dd MMM yyyy HH:mm:ss" to "dd-MMM-yyyy" gives
     * "17-Dec-2026"; a date that does not parse comes back as it is.
     */
    public static String getDateFormatModifiedDateTime(String fromFormat, String toFormat, String date) {
        if (date == null) {
            return "";
        }
        try {
            return new SimpleDateFormat(toFormat).format(new SimpleDateFormat(fromFormat, Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
