package com.zoho.creator.framework.model.components.form;

import android.location.Location;

/**
 * The area a form may be submitted from ("geo_fence"): its centre, its radius in the given unit
 * ("M" unless the JSON names another), and the message to show outside it.
 */
public class ZCGeoFence {

    private final Location location;
    private final double radius;
    private final String unit;
    private final String errorMessageToDisplayWhenOutsideGeofencingArea;

    public ZCGeoFence(Location location, double radius, String unit, String errorMessageToDisplayWhenOutsideGeofencingArea) {
        this.location = location;
        this.radius = radius;
        this.unit = unit;
        this.errorMessageToDisplayWhenOutsideGeofencingArea = errorMessageToDisplayWhenOutsideGeofencingArea;
    }

    public Location getLocation() {
        return location;
    }

    public double getRadius() {
        return radius;
    }

    public String getUnit() {
        return unit;
    }

    public String getErrorMessageToDisplayWhenOutsideGeofencingArea() {
        return errorMessageToDisplayWhenOutsideGeofencingArea;
    }
}
