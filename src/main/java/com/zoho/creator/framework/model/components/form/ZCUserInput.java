package com.zoho.creator.framework.model.components.form;

/**
 * How a field takes its value from the camera ("user_input"): whether typing is turned off,
 * whether it scans a bar code or a QR code, and the camera's settings: open on load, which camera
 * first (0 back, 1 front), switching cameras, picking from the gallery, a timer, a preview of the
 * picture (for how long, with a timer), and submitting the form after a scan.
 */
public class ZCUserInput {

    private final boolean disableManualInput;
    private final boolean barCode;
    private final boolean qrCode;
    private boolean showOnLoad;
    private int defaultCamera;
    private boolean cameraSwitchAllowed;
    private boolean imageFromGalleryAllowed;
    private boolean timerEnabled;
    private boolean preViewEnabled;
    private int preViewDuration;
    private boolean preViewTimerEnabled;
    private boolean submitAfterScan;

    public ZCUserInput(boolean disableManualInput, boolean barCode, boolean qrCode) {
        this.disableManualInput = disableManualInput;
        this.barCode = barCode;
        this.qrCode = qrCode;
    }

    public boolean isDisableManualInput() {
        return disableManualInput;
    }

    public boolean isBarCode() {
        return barCode;
    }

    public boolean isQRCode() {
        return qrCode;
    }

    public boolean isShowOnLoad() {
        return showOnLoad;
    }

    public void setShowOnLoad(boolean showOnLoad) {
        this.showOnLoad = showOnLoad;
    }

    public int getDefaultCamera() {
        return defaultCamera;
    }

    public void setDefaultCamera(int defaultCamera) {
        this.defaultCamera = defaultCamera;
    }

    public boolean isCameraSwitchAllowed() {
        return cameraSwitchAllowed;
    }

    public void setCameraSwitchAllowed(boolean cameraSwitchAllowed) {
        this.cameraSwitchAllowed = cameraSwitchAllowed;
    }

    public boolean isImageFromGalleryAllowed() {
        return imageFromGalleryAllowed;
    }

    public void setImageFromGalleryAllowed(boolean imageFromGalleryAllowed) {
        this.imageFromGalleryAllowed = imageFromGalleryAllowed;
    }

    public boolean isTimerEnabled() {
        return timerEnabled;
    }

    public void setTimerEnabled(boolean timerEnabled) {
        this.timerEnabled = timerEnabled;
    }

    public boolean isPreViewEnabled() {
        return preViewEnabled;
    }

    public void setPreViewEnabled(boolean preViewEnabled) {
        this.preViewEnabled = preViewEnabled;
    }

    public int getPreViewDuration() {
        return preViewDuration;
    }

    public void setPreViewDuration(int preViewDuration) {
        this.preViewDuration = preViewDuration;
    }

    public boolean isPreViewTimerEnabled() {
        return preViewTimerEnabled;
    }

    public void setPreViewTimerEnabled(boolean preViewTimerEnabled) {
        this.preViewTimerEnabled = preViewTimerEnabled;
    }

    public boolean isSubmitAfterScan() {
        return submitAfterScan;
    }

    public void setSubmitAfterScan(boolean submitAfterScan) {
        this.submitAfterScan = submitAfterScan;
    }
}
