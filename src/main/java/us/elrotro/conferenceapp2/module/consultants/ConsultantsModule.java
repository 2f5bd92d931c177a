/*
 * Consultants list built on ItemsListModule, passing the "consultants" tag and the string
 * "consultants" as its fourth argument.
 */
package us.elrotro.conferenceapp2.module.consultants;

import java.util.Map;

import us.elrotro.conferenceapp2.module.products.ItemsListModule;

/**
 * Lists the module's consultants.
 */
public final class ConsultantsModule extends ItemsListModule {

    public static final String TAG = "consultants";

    public ConsultantsModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams, "consultants");
    }
}
