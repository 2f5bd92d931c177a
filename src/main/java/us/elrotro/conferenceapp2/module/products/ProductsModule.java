/*
 * Opens the shared items list backed by the product table, under the products tag.
 */
package us.elrotro.conferenceapp2.module.products;

import java.util.Map;

/**
 * Lists the module's products.
 */
public final class ProductsModule extends ItemsListModule {

    public static final String TAG = "products";

    public ProductsModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams, "product");
    }
}
