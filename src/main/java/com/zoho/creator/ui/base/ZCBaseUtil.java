package com.zoho.creator.ui.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Static UI helpers shared by the modules. Holds only what the files in the build call.
 */
public class ZCBaseUtil {

    /**
     * The operators of a report search criteria line (Name contains "abc"), each with its
     * position in the search screen's operator list.
     */
    public static final Map<String, Integer> searchOperatorMap = new HashMap<String, Integer>();

    static {
        String[] operators = {"equals", "not equal", "contains", "not contains", "starts with", "ends with",
            "is empty", "is not empty", "less than", "greater than", "less than or equal", "greater than or equal",
            "==", "!=", "<", ">", "<=", ">="};
        for (int index = 0; index < operators.length; index++) {
            searchOperatorMap.put(operators[index], index);
        }
    }
}
