package com.zoho.creator.ui.form;

import android.content.Context;

/**
 * Helpers of the form screen: the keyboard heights measured once (preferences "Keyboard"), phone
 * number checks, the countries of a phone field, the cursor of the app's theme.
 */
public final class ZCFormUtil {

    private ZCFormUtil() {
    }

    /** Height of the text keyboard as measured on this device; 0 until it was measured. */
    public static int getKeyboardHeight(Context context) {
        return context.getSharedPreferences("Keyboard", Context.MODE_PRIVATE).getInt("KEYBOARDHEIGHT", 0);
    }

    /** Height of the number pad as measured on this device; 0 until it was measured. */
    public static int getKeyboardHeightForNumberPad(Context context) {
        return context.getSharedPreferences("Keyboard", Context.MODE_PRIVATE).getInt("KEYBOARDHEIGHTFORNUMBERPAD", 0);
    }

    /**
     * A phone number with its dial code: "+", then 7 to 15 digits (the international limit),
     * spaces and dashes between them allowed.
     */
    public static boolean validatePhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }
        String compact = phoneNumber.replace(" ", "").replace("-", "");
        return compact.matches("\\+?[0-9]{7,15}");
    }

    /** The country of a region code ("in" or "IN"), or null when the form offers no such country. */
    public static Country getCountryFromRegionCode(String regionCode) {
        if (regionCode == null) {
            return null;
        }
        for (Country country : ZCCountries.COUNTRIES) {
            if (country.getCode().equalsIgnoreCase(regionCode)) {
                return country;
            }
        }
        return null;
    }

    /** The cursor drawable of the edit texts of a form in the given theme. */
    public static int getCursorDrawableId(int themeColor) {
        return R.drawable.cursor_drawable_while;
    }
}
