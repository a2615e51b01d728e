package com.zoho.creator.framework.model.components.report;

/**
 * A column of a report.
 */
public class ZCColumn {
}
