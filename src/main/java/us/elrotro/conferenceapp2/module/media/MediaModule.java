/*
 * Reuses the ItemsListModule list screen for media, registered under the media tag.
 */
package us.elrotro.conferenceapp2.module.media;

import java.util.Map;

import us.elrotro.conferenceapp2.module.products.ItemsListModule;

/**
 * Lists the module's media categories.
 */
public final class MediaModule extends ItemsListModule {

    public static final String TAG = "media";

    public MediaModule(String id, Map<String, String> actionParams) {
        // The last argument, "media_category", is what separates this list from MCommerceModule's,
        // which passes "product".
        super(TAG, id, actionParams, "media_category");
    }
}
