/*
 * Serves a category's direct subcategories and products from the local database through
 * SqlAdapter, and fetches the category again from the URL in settings.magentoUrl when the stored
 * rows are missing or stale. getCategoryTree uses the two timestamp checks to choose between the
 * stored rows and a download. downloadCategory clears the old rows through removeEntitiesFromDB,
 * parses the XML reply, stores categories, products and relation rows, and then reads them back.
 * Both paths fill the one shared categoryProductList with subcategories ahead of products and
 * return that same instance.
 */
package com.drasalix.romanblack.ShopingCartPlugin.backend;

import android.content.Context;
import android.util.Log;

import com.drasalix.romanblack.ShopingCartPlugin.data.Statics;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.BuildInData;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.db.CategoryEntity;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.db.CategoryProductEntity;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.db.ProductEntity;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.db.RelationEntity;
import com.drasalix.romanblack.ShopingCartPlugin.database.SqlAdapter;
import com.drasalix.romanblack.ShopingCartPlugin.utils.CartUtils;
import com.drasalix.romanblack.ShopingCartPlugin.utils.xml.XmlParserBuildIn;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ConnectorMagento implements ConnectorInterface
{
    /**
     * Freshness window in milliseconds, because it is added to Date.getTime() values; 3,600,000 ms
     * is one hour.
     */
    private final long UPGRADE_TIME = 3600000;
    private final String TAG = "com.drasalix.romanblack.ShopingCartPlugin.backend";    
    
    private BuildInData settings = null;
    private String cachePath;
    /**
     * Result list reused by every call: it is cleared and refilled rather than replaced, so a list
     * returned earlier changes when getCategoryTree is called again.
     */
    private List<CategoryProductEntity> categoryProductList;
    
    public ConnectorMagento(BuildInData settings, Context context) {
        this.settings = settings;
        // SqlAdapter is initialised here with the context and the static app id and widget order,
        // before any query in this class runs.
        SqlAdapter.init(context, Statics.appId, Statics.widgetOrder);
        categoryProductList = new ArrayList<CategoryProductEntity>();
    }
    

    /**
     * Returns the cached subcategories and products of a category,
     * downloading them again when the cache is missing or older than UPGRADE_TIME.
     */
    public List<CategoryProductEntity> getCategoryTree(int categoryId) throws RuntimeException {
        
        List<CategoryEntity> categoryList = null;        
        List<ProductEntity> productsList = null;
        boolean dataIsActual;
        try {
            categoryList = SqlAdapter.selectCategoryWithParendId(categoryId);            
        } catch(Exception e) {
            Log.e(TAG, "SqlAdapter.selectCategoryWithParendId() ERROR");
            throw new RuntimeException("Download data exception");
        }
        
        // With no subcategories the category's products alone decide whether the stored rows can
        // be used; an empty product list means nothing is stored, which forces a download.
        if(categoryList.size() == 0) {
            productsList = SqlAdapter.selectProductsForCategory(categoryId);
            if (productsList.size() != 0 ) {
                dataIsActual = checkProductTimeStamp(productsList);
                if (dataIsActual == true ) {
                    categoryProductList.clear();
                    for (ProductEntity product : productsList ) {
                        CategoryProductEntity entity = new CategoryProductEntity();
                        entity.product = product;
                        categoryProductList.add(entity);               
                    }
                    return categoryProductList;                    
                } else {
                    // A failed download reaches the caller only as a RuntimeException with a
                    // generic message; the log line's numbered tag tells which branch failed.
                    try {
                        downloadCategory(categoryId);
                        return categoryProductList;
                    } catch(Exception e) {
                        Log.e(TAG, "downloadCategory() - 1 - ERROR");
                        throw new RuntimeException("Download data exception");
                    }
                }
                
            } else {
                try {
                    downloadCategory(categoryId);
                    return categoryProductList;
                } catch(Exception e) {
                    Log.e(TAG, "downloadCategory() - 2 - ERROR");
                    throw new RuntimeException("Download data exception");
                }
            }                        
        } else {             
            // Categories are checked first, and products are fetched and checked only when every
            // category is fresh. An empty product list passes checkProductTimeStamp, so a category
            // that holds only subcategories can still be served from the database.
            dataIsActual = checkCategoryTimeStamp(categoryList);
            if (dataIsActual == true ) {
                productsList = SqlAdapter.selectProductsForCategory(categoryId);
                dataIsActual = checkProductTimeStamp(productsList);
            }
            if ( dataIsActual == true ) {
                categoryProductList.clear();
                // Subcategories go in before products, the same order downloadCategory builds
                // after a download.
                for (CategoryEntity category : categoryList) {
                    CategoryProductEntity entity = new CategoryProductEntity();
                    entity.category = category;
                    categoryProductList.add(entity);
                }
                
                for (ProductEntity product : productsList ) {
                    CategoryProductEntity entity = new CategoryProductEntity();
                    entity.product = product;
                    categoryProductList.add(entity);               
                }
                return categoryProductList;
            } else {
                try {
                    downloadCategory(categoryId);
                    return categoryProductList;
                } catch(Exception e) {
                    Log.e(TAG, "downloadCategory() - 3 - ERROR");
                    throw new RuntimeException("Download data exception");
                }
            }
        }
        
    }
    
    /**
     * Returns false at the first category whose stamp plus UPGRADE_TIME lies before now: a stamp
     * of 1,000,000 ms checked at 4,700,000 ms gives 4,600,000 < 4,700,000, so it is stale. An
     * empty list returns true.
     */
    private boolean checkCategoryTimeStamp(List<CategoryEntity> categoryList) {
        for (CategoryEntity category : categoryList) {
            long currentTimeLimit = new Date().getTime();
            long categoryTimeShtamp = category.categoryTimeShtamp.getTime() + UPGRADE_TIME;
            if ( categoryTimeShtamp < currentTimeLimit) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Same rule as checkCategoryTimeStamp, applied to products: one stale product makes the whole
     * list stale, and an empty list counts as fresh.
     */
    private boolean checkProductTimeStamp(List<ProductEntity> productsList) {
        for (ProductEntity product : productsList) {
            long currentTimeLimit = new Date().getTime();
            long productTimeShtamp = product.productTimeShtamp.getTime() + UPGRADE_TIME;
            if ( productTimeShtamp < currentTimeLimit) {
                return false;
            }
        }
        return true;
    }
    
        
    /**
     * Replaces the stored children of categoryId with the server's reply and refills
     * categoryProductList from the database.
     */
    private void downloadCategory(int categoryId) throws RuntimeException {        
        List<CategoryEntity> categoryList = new ArrayList<CategoryEntity>();
        
        // The id is appended directly to the configured URL; for example, id 42 gives magentoUrl
        // followed by "42".
        String urlComposer = settings.magentoUrl + Integer.toString(categoryId);   
     
        InputStream updatesStream = CartUtils.downloadHTMLInputStream(urlComposer);            
        
        // This check comes before removeEntitiesFromDB, so a failed download leaves the existing
        // stored rows in place.
        if(updatesStream == null) {
            throw new RuntimeException("Download data exception");
        }

        // Old rows are removed before the new ones are inserted, so the reply replaces the stored
        // children instead of being merged with them.
        removeEntitiesFromDB(categoryId);
        XmlParserBuildIn buildInParser = new XmlParserBuildIn(updatesStream);        
        buildInParser.parser();        
        categoryList = buildInParser.getCategoryList();                          
        // Each parsed category is tied to the requested category here, so that later lookups by
        // parent id find it.
        for (CategoryEntity category : categoryList) {
            category.parentId = categoryId;
        }
        
        List<ProductEntity> productList = buildInParser.getProductList();        
        for(ProductEntity product : productList) {
            product.categoryId.add(categoryId);
        }
        
        List<RelationEntity> relationsList = new ArrayList<RelationEntity>();
        for(ProductEntity entity : productList) {
            RelationEntity tempEntity = new RelationEntity();
            tempEntity.categoryId = categoryId;
            // The product's first sequence value becomes its order within this category, so every
            // parsed product needs at least one sequence entry.
            tempEntity.categoryOrder = entity.sequence.get(0);
            tempEntity.productId = entity.id;
            relationsList.add(tempEntity);
        }
        
        // Categories, products and relation rows are stored in that order, and all of them are
        // written before the read-back below.
        SqlAdapter.insertCategoryRows(categoryList);        
        SqlAdapter.insertProductRows(productList);
        SqlAdapter.insertRelationsRows(relationsList);
        categoryProductList.clear();
        
        // The result is read back from the database instead of being built from the parsed lists,
        // so it has the same form as the rows the cached path returns.
        for (CategoryEntity category : SqlAdapter.selectCategoryWithParendId(categoryId)) {   
            CategoryProductEntity entity = new CategoryProductEntity();
            entity.category = category;
            categoryProductList.add(entity);
        }
        
        for (ProductEntity product : SqlAdapter.selectProductsForCategory(categoryId) ) {
            CategoryProductEntity entity = new CategoryProductEntity();
            entity.product = product;
            categoryProductList.add(entity);               
        }
        
        Log.d("","");
    }
    
    /**
     * Deletes only the direct subcategories and products of categoryId, not deeper descendants.
     * Both lists are read before any row is deleted, so the deletes cannot change which rows are
     * found, and relations are removed last using the product ids gathered at the start.
     */
    private void removeEntitiesFromDB(int categoryId) {
        List<CategoryEntity> categoryList = SqlAdapter.selectCategoryWithParendId(categoryId);
        List<ProductEntity> productsList = SqlAdapter.selectProductsForCategory(categoryId);
        
        for (CategoryEntity category : categoryList) {
            SqlAdapter.deleteCategory(category.id);
        }
        
        for (ProductEntity product : productsList) {
            SqlAdapter.deleteItemFromProducts(product.id, true);
        }
        
        for (ProductEntity product : productsList) {
            SqlAdapter.deleteItemFromRelations(product.id);
        }
    }

}
