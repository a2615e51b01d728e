package com.zoho.creator.ui.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.form.ZCUserInput;
import com.zoho.creator.ui.base.AppPermissionsUtil;

import java.io.File;
import java.io.IOException;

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
        return compact.matches("\\+[0-9]{7,15}");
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

    /** Deletes the file at the path, if there is one (a removed photo or video). */
    public static void deleteFileFromPath(String path) {
        if (path != null && !path.isEmpty()) {
            new File(path).delete();
        }
    }

    /**
     * A new, empty file for a photo that the camera app writes, in the app's pictures folder;
     * null when it cannot be made.
     */
    public static File getOutputImageFile(Context context) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = new File(context.getFilesDir(), "Pictures");
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        try {
            File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
            return file.createNewFile() || file.exists() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Whether the field asks for the in-app camera's own settings (front camera first, a self
     * timer, a preview of the picture); otherwise the system camera app takes the photo.
     */
    public static boolean isImageFieldZCUserInputConfigured(ZCUserInput userInput) {
        return userInput.getDefaultCamera() == 1 || userInput.isTimerEnabled() || userInput.isPreViewEnabled();
    }

    /** Whether the path is in the device's internal storage (the app's own data folder). */
    public static boolean isInternalStorage(String path) {
        return path.startsWith(Environment.getDataDirectory().getPath());
    }

    public static boolean isSDK29andAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Starts the camera for the fragment's result once the camera (and below Android 10 the
     * storage) permission is granted; otherwise asks for it with permissionRequestCode, and the
     * fragment starts the stored camera intent when the answer is yes.
     */
    public static void startActivityForResultAfterCameraStorageCheck(Activity activity, Fragment fragment, Intent intent, int requestCode, int permissionRequestCode) {
        int permissionType = isSDK29andAbove() ? AppPermissionsUtil.PERMISSION_TYPE_CAMERA : AppPermissionsUtil.PERMISSION_TYPE_CAMERA_STORAGE;
        if (AppPermissionsUtil.checkAppPermission(activity, fragment, permissionType, permissionRequestCode, true, false, null, null)) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
