package com.drasalix.romanblack.ShopingCartPlugin.data.entities;

import java.io.Serializable;

/**
 * The build-in settings of the plug-in.
 */
public class BuildInData implements Serializable {

    /**
     * The address that a category id is appended to, to download that category.
     */
    public String magentoUrl;
}
