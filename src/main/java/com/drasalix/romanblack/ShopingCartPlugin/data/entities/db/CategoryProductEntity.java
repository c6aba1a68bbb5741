/*
 * Shown callers read an entry as a category when category is non-null, otherwise as product.
 */
package com.drasalix.romanblack.ShopingCartPlugin.data.entities.db;

/**
 * One entry of a category tree: either a category or a product.
 */
public class CategoryProductEntity {

    public CategoryEntity category;
    public ProductEntity product;
}
