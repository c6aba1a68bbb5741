/*
 * Plain mutable row holder; SqlAdapter stores the stamp as epoch milliseconds.
 */
package com.drasalix.romanblack.ShopingCartPlugin.data.entities.db;

import java.util.Date;

/**
 * A row of the categories table.
 */
public class CategoryEntity {

    public int id;
    public int parentId;
    public Date categoryTimeShtamp;
}
