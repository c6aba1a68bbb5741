/*
 * Holds two process-wide mutable values; every shown caller assigns both before building a
 * connector.
 */
package com.drasalix.romanblack.ShopingCartPlugin.data;

/**
 * Values that the host sets before the plug-in starts; SqlAdapter names its database after them.
 */
public class Statics {

    public static String appId;
    public static int widgetOrder;
}
