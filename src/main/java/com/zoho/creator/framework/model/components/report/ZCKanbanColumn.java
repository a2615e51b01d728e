package com.zoho.creator.framework.model.components.report;

/**
 * A column of a kanban report.
 */
public class ZCKanbanColumn {
}
