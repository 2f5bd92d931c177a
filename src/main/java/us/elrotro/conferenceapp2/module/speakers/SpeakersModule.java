package us.elrotro.conferenceapp2.module.speakers;

import java.util.Map;

import us.elrotro.conferenceapp2.module.products.ItemsListModule;

/**
 * Lists the module's speakers: name, role, organization and photo.
 */
public final class SpeakersModule extends ItemsListModule {

    public static final String TAG = "speakers";

    public SpeakersModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams, "speaker");
    }
}
