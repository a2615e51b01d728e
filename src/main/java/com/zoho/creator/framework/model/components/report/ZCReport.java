package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.model.components.ZCComponent;

/**
 * A report of an application.
 */
public class ZCReport extends ZCComponent {
}
