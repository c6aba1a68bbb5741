/*
 * SqlAdapter.selectProductsForCategory adds one category id and its order at matching indexes;
 * XmlParserBuildIn fills only sequence, leaving categoryId empty.
 */
package com.drasalix.romanblack.ShopingCartPlugin.data.entities.db;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A row of the products table, with the categories it belongs to and its order in each.
 */
public class ProductEntity {

    public int id;
    public List<Integer> categoryId = new ArrayList<Integer>();
    public List<Integer> sequence = new ArrayList<Integer>();
    public Date productTimeShtamp;
}
