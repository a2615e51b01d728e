package com.zoho.creator.framework.model.components.form;

/**
 * A button of a form.
 */
public class ZCButton {
}
