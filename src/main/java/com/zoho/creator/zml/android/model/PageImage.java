package com.zoho.creator.zml.android.model;

/**
 * An image element: its source is a page image of the application's library ("gallery"), or a
 * URL (an image of the server or of the web).
 */
public class PageImage extends PageElement {

    private final String source;
    private final boolean isGalleryImage;

    public PageImage(String source, boolean isGalleryImage) {
        this.source = source;
        this.isGalleryImage = isGalleryImage;
    }

    public String getSource() {
        return source;
    }

    public boolean isGalleryImage() {
        return isGalleryImage;
    }
}
