/*
 * Plain holder; relations has no key, so SqlAdapter stores repeated triples as separate rows.
 */
package com.drasalix.romanblack.ShopingCartPlugin.data.entities.db;

/**
 * A row of the relations table: a product in a category, at a place in its order.
 */
public class RelationEntity {

    public int categoryId;
    public int categoryOrder;
    public int productId;
}
