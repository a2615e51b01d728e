package com.zoho.creator.framework.model;

/**
 * A section of an application's menu.
 */
public class ZCSection {
}
