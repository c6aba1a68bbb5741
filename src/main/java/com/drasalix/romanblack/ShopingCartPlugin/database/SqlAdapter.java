/*
 * Keeps one static SQLite connection holding three tables: categories keyed by id with a parent
 * and a stamp, products keyed by id with a stamp, and an unkeyed relations table that places
 * products in categories with an order. init must run before any other method, because every
 * method goes through the shared database field; each later init closes the previous connection
 * first. Category and product inserts overwrite rows with the same id, while relation inserts only
 * accumulate. Reads build fresh entity objects and turn stored millisecond stamps back into Date
 * values.
 */
package com.drasalix.romanblack.ShopingCartPlugin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drasalix.romanblack.ShopingCartPlugin.data.entities.db.CategoryEntity;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.db.ProductEntity;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.db.RelationEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The SQLite cache of the catalogue: categories, products and the relations between them.
 */
public class SqlAdapter {

    /**
     * Null until the first init; every other method dereferences it without a check.
     */
    private static SQLiteDatabase database;

    /**
     * Opens, creating when needed, the database of this app and widget, in place of the one
     * opened before.
     */
    public static void init(Context context, String appId, int widgetOrder) {
        // Closing first lets init be called again for another app or widget without leaving the
        // earlier connection open.
        if (database != null) {
            database.close();
        }
        // The file name joins both ids, so app "test" with widget 1 opens shopingcart_test_1.db,
        // and different widget numbers of one app get separate caches; MODE_PRIVATE keeps the file
        // to this app.
        database = context.openOrCreateDatabase("shopingcart_" + appId + "_" + widgetOrder + ".db",
                Context.MODE_PRIVATE, null);
        // IF NOT EXISTS lets init reopen an existing file without losing cached rows; time_stamp
        // holds Date.getTime() milliseconds.
        database.execSQL("CREATE TABLE IF NOT EXISTS categories "
                + "(id INTEGER PRIMARY KEY, parent_id INTEGER, time_stamp INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS products "
                + "(id INTEGER PRIMARY KEY, time_stamp INTEGER)");
        // No primary key or uniqueness here, so the same category, order and product triple can be
        // stored several times.
        database.execSQL("CREATE TABLE IF NOT EXISTS relations "
                + "(category_id INTEGER, category_order INTEGER, product_id INTEGER)");
    }

    /**
     * CONFLICT_REPLACE makes a known id overwrite its parent and stamp; an empty list writes
     * nothing, and a null stamp throws partway through with the earlier rows already written,
     * since there is no transaction.
     */
    public static void insertCategoryRows(List<CategoryEntity> categories) {
        for (CategoryEntity category : categories) {
            ContentValues values = new ContentValues();
            values.put("id", category.id);
            values.put("parent_id", category.parentId);
            values.put("time_stamp", category.categoryTimeShtamp.getTime());
            database.insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Only id and stamp are stored; the product's categoryId and sequence lists are ignored here
     * and reach the database through insertRelationsRows.
     */
    public static void insertProductRows(List<ProductEntity> products) {
        for (ProductEntity product : products) {
            ContentValues values = new ContentValues();
            values.put("id", product.id);
            values.put("time_stamp", product.productTimeShtamp.getTime());
            database.insertWithOnConflict("products", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Plain insert with no conflict handling: inserting the same relation twice gives two rows,
     * and selectProductsForCategory then returns that product twice.
     */
    public static void insertRelationsRows(List<RelationEntity> relations) {
        for (RelationEntity relation : relations) {
            ContentValues values = new ContentValues();
            values.put("category_id", relation.categoryId);
            values.put("category_order", relation.categoryOrder);
            values.put("product_id", relation.productId);
            database.insert("relations", null, values);
        }
    }

    /**
     * Returns the direct children of parentId in whatever order SQLite yields, since the query has
     * no ORDER BY; an unknown parent gives an empty list.
     */
    public static List<CategoryEntity> selectCategoryWithParendId(int parentId) {
        List<CategoryEntity> categories = new ArrayList<CategoryEntity>();
        Cursor cursor = database.rawQuery("SELECT id, time_stamp FROM categories WHERE parent_id = ?",
                new String[]{Integer.toString(parentId)});
        while (cursor.moveToNext()) {
            CategoryEntity category = new CategoryEntity();
            category.id = cursor.getInt(0);
            // parent_id is not selected; the argument is copied in because the WHERE clause makes
            // them equal.
            category.parentId = parentId;
            // The column holds Date.getTime() milliseconds, so this restores the instant that was
            // inserted.
            category.categoryTimeShtamp = new Date(cursor.getLong(1));
            categories.add(category);
        }
        cursor.close();
        return categories;
    }

    /**
     * Returns the products of a category in its order, each with that category and that order.
     */
    public static List<ProductEntity> selectProductsForCategory(int categoryId) {
        List<ProductEntity> products = new ArrayList<ProductEntity>();
        // The inner join leaves out relations whose product row is missing. Ordering by
        // category_order gives the category's sequence: relations (1, order 2, product 100) and
        // (1, order 1, product 101) return 101, then 100.
        Cursor cursor = database.rawQuery("SELECT p.id, p.time_stamp, r.category_order FROM products p "
                        + "JOIN relations r ON r.product_id = p.id WHERE r.category_id = ? ORDER BY r.category_order",
                new String[]{Integer.toString(categoryId)});
        while (cursor.moveToNext()) {
            ProductEntity product = new ProductEntity();
            product.id = cursor.getInt(0);
            product.productTimeShtamp = new Date(cursor.getLong(1));
            // Each object carries only this category and its order, even when the product has
            // relations in other categories.
            product.categoryId.add(categoryId);
            product.sequence.add(cursor.getInt(2));
            products.add(product);
        }
        cursor.close();
        return products;
    }

    /**
     * Removes only the category row; its child categories and its relations rows stay.
     */
    public static void deleteCategory(int id) {
        database.delete("categories", "id = ?", new String[]{Integer.toString(id)});
    }

    /**
     * Deletes the product's row; the flag has no effect.
     */
    public static void deleteItemFromProducts(int id, boolean flag) {
        // Relations rows pointing at this id remain until deleteItemFromRelations is called.
        database.delete("products", "id = ?", new String[]{Integer.toString(id)});
    }

    /**
     * Rows match on product_id alone, so the product leaves every category at once.
     */
    public static void deleteItemFromRelations(int productId) {
        database.delete("relations", "product_id = ?", new String[]{Integer.toString(productId)});
    }
}
