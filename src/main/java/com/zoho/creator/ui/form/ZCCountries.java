package com.zoho.creator.ui.form;

/** The countries a phone field offers, first the default when nothing else tells one. */
public final class ZCCountries {

    private ZCCountries() {
    }

    public static final Country[] COUNTRIES = {
            new Country("US", "United States", "+1"),
            new Country("GB", "United Kingdom", "+44"),
            new Country("IN", "India", "+91"),
            new Country("DE", "Germany", "+49"),
            new Country("FR", "France", "+33"),
            new Country("AU", "Australia", "+61"),
            new Country("CA", "Canada", "+1"),
            new Country("JP", "Japan", "+81"),
    };
}
