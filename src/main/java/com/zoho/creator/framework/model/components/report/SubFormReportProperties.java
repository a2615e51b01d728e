package com.zoho.creator.framework.model.components.report;

/**
 * The parent report of a subform record summary: the subform report's application and link name,
 * its component id, the subform record's id and whether the subform is inline. File downloads of
 * such a record name these.
 */
public class SubFormReportProperties {

    private final String subFormAppLinkName;
    private final String subFormViewLinkName;
    private final long subFormViewCompId;
    private final String subFormRecId;
    private final boolean inlineSubForm;

    public SubFormReportProperties(String subFormAppLinkName, String subFormViewLinkName, long subFormViewCompId,
                                   String subFormRecId, boolean inlineSubForm) {
        this.subFormAppLinkName = subFormAppLinkName;
        this.subFormViewLinkName = subFormViewLinkName;
        this.subFormViewCompId = subFormViewCompId;
        this.subFormRecId = subFormRecId;
        this.inlineSubForm = inlineSubForm;
    }

    public String getSubFormAppLinkName() {
        return subFormAppLinkName;
    }

    public String getSubFormViewLinkName() {
        return subFormViewLinkName;
    }

    public long getSubFormViewCompId() {
        return subFormViewCompId;
    }

    public String getSubFormRecId() {
        return subFormRecId;
    }

    public boolean isInlineSubForm() {
        return inlineSubForm;
    }
}
