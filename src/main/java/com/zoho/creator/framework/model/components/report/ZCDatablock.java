package com.zoho.creator.framework.model.components.report;

/**
 * A block of a record summary. Block type 2 is a related-data block (records of another report
 * that refer to this record); viewID names the report that the block shows.
 */
public class ZCDatablock {

    private final int blockType;
    private final String viewID;

    public ZCDatablock(int blockType, String viewID) {
        this.blockType = blockType;
        this.viewID = viewID;
    }

    public int getBlockType() {
        return blockType;
    }

    public String getViewID() {
        return viewID;
    }
}
