/*
 * Opens the shared items list backed by the survey table, under the surveys tag. Everything else
 * comes from ItemsListModule.
 */
package us.elrotro.conferenceapp2.module.survey;

import java.util.Map;

import us.elrotro.conferenceapp2.module.products.ItemsListModule;

/**
 * Lists the module's surveys.
 */
public final class SurveyModule extends ItemsListModule {

    public static final String TAG = "surveys";

    public SurveyModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams, "survey");
    }
}
