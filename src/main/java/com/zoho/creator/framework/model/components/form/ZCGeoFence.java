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

    /**
     * Whether the location lies within the radius around the centre; the radius is in metres,
     * or in the unit given: "KM", "MI" (miles) or "FT" (feet). A centre without coordinates
     * (NaN) has nothing within it.
     */
    public boolean isLocationWithinTheGeoRange(Location current) {
        double metresPerUnit;
        switch (unit == null ? "M" : unit.toUpperCase(java.util.Locale.ROOT)) {
            case "KM":
                metresPerUnit = 1000;
                break;
            case "MI":
                metresPerUnit = 1609.344;
                break;
            case "FT":
                metresPerUnit = 0.3048;
                break;
            default:
                metresPerUnit = 1;
        }
        return current.distanceTo(location) <= radius * metresPerUnit;
    }
}
