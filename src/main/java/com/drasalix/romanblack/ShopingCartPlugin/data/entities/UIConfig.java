package com.drasalix.romanblack.ShopingCartPlugin.data.entities;

import java.io.Serializable;

/**
 * The UI configuration of the plug-in.
 */
public class UIConfig implements Serializable {
}
