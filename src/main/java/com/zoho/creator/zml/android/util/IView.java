package com.zoho.creator.zml.android.util;

/** A view that the layout builder makes for a ZML element (titles, elements). */
public interface IView {
}
