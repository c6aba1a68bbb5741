package com.drasalix.romanblack.ShopingCartPlugin.data.entities;

import java.io.Serializable;

/**
 * The profile of the shop's user.
 */
public class UserProfileEntity implements Serializable {
}
