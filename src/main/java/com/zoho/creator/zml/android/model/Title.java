package com.zoho.creator.zml.android.model;

/** The title of a ZML element. */
public class Title {

    private final String text;

    public Title(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
