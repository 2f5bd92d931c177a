/*
 * Reuses the ItemsListModule list screen for the shop, registered under the mcommerce tag.
 */
package us.elrotro.conferenceapp2.module.mcommerce;

import java.util.Map;

import us.elrotro.conferenceapp2.module.products.ItemsListModule;

/**
 * Lists the products of the module's shop.
 */
public final class MCommerceModule extends ItemsListModule {

    public static final String TAG = "mcommerce";

    public MCommerceModule(String id, Map<String, String> actionParams) {
        // The last argument, "product", is what separates this list from MediaModule's, which
        // passes "media_category".
        super(TAG, id, actionParams, "product");
    }
}
