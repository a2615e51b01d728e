package com.zoho.creator.framework.model.components.form;

/**
 * A field of a form.
 */
public class ZCField {
}
