package com.zoho.creator.ui.base;

import com.zoho.creator.ui.base.interfaces.ComponentUIHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Where the base module finds the helpers of the other modules (the app, forms, reports, pages).
 * The app's Application registers each module's helper once, by the interface the base module
 * asks for.
 */
public class ZCBaseDelegate {

    private static final Map<Class<?>, Object> helpers = new LinkedHashMap<>();

    public static synchronized <T> void setHelper(Class<T> helperType, T helper) {
        if (helper == null) {
            helpers.remove(helperType);
        } else {
            helpers.put(helperType, helper);
        }
    }

    /** The helper registered for the type, or null when that module is not in the app. */
    public static synchronized <T> T getHelper(Class<T> helperType) {
        return helperType.cast(helpers.get(helperType));
    }

    /** The registered component modules, each once, in the order they were registered. */
    public static synchronized Iterable<ComponentUIHelper> getAllModules() {
        List<ComponentUIHelper> modules = new ArrayList<>();
        for (Object helper : helpers.values()) {
            if (helper instanceof ComponentUIHelper && !modules.contains(helper)) {
                modules.add((ComponentUIHelper) helper);
            }
        }
        return modules;
    }
}
