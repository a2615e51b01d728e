package com.zoho.creator.framework.model.components.page;

/**
 * An HTML tag of a page that embeds a component.
 */
public class ZCHtmlTag {
}
