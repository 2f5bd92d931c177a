package us.elrotro.conferenceapp2.mother;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The mother app's conference list, which hosts this app in the mother build (BuildConfig.IS_MOTHER).
 * This build is a single conference, so it is never started here.
 */
public class MotherActivity extends Activity {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onDestroy() {
        context = null;
        super.onDestroy();
    }
}
