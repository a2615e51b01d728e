package com.zoho.creator.framework.model.components;

/**
 * An open-URL action that a script of a component returns: the URL to open and the window to
 * open it in.
 */
public class ZCOpenUrl {
}
