/*
 * Declares a single lookup that turns a category id into a flat list of category-or-product
 * entries.
 */
package com.drasalix.romanblack.ShopingCartPlugin.backend;

import com.drasalix.romanblack.ShopingCartPlugin.data.entities.db.CategoryProductEntity;

import java.util.List;

/**
 * A source of the catalogue: the subcategories and products of a category.
 */
public interface ConnectorInterface {

    List<CategoryProductEntity> getCategoryTree(int categoryId);
}
