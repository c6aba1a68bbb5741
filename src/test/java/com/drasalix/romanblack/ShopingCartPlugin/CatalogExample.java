/*
 * Drives a real connector against the server given by system properties and prints each requested
 * category's entries, so both -Dmagento.url and -Dcategories must be set. Statics is filled before
 * the connector is built. When a category fails, its exception message is printed and the loop
 * goes on with the next id.
 */
package com.drasalix.romanblack.ShopingCartPlugin;

import com.drasalix.romanblack.ShopingCartPlugin.backend.ConnectorMagento;
import com.drasalix.romanblack.ShopingCartPlugin.data.Statics;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.BuildInData;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.db.CategoryProductEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Browses the catalogue as a host would, with Robolectric as the host:
 * mvn -q test -Dtest=CatalogExample -Dmagento.url=http://localhost:8080/category/ -Dcategories=1,1,10,99
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogExample {

    @Test
    public void browse() {
        Statics.appId = "example";
        Statics.widgetOrder = 0;
        BuildInData settings = new BuildInData();
        settings.magentoUrl = System.getProperty("magento.url");
        ConnectorMagento connector = new ConnectorMagento(settings, RuntimeEnvironment.getApplication());
        // A missing categories property makes getProperty return null and split throw; a repeated
        // id, as in 1,1, asks for that category twice in a row.
        for (String id : System.getProperty("categories").split(",")) {
            System.out.println("category tree of " + id + ":");
            try {
                for (CategoryProductEntity entry : connector.getCategoryTree(Integer.parseInt(id))) {
                    // An entry whose category is null is printed as a product.
                    System.out.println(entry.category != null
                            ? "category " + entry.category.id : "product " + entry.product.id);
                }
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
