package com.zoho.creator.framework.model.components.form;

import com.zoho.creator.framework.model.components.ZCComponent;

/**
 * A form of an application.
 */
public class ZCForm extends ZCComponent {
}
