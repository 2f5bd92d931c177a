/*
 * Checks that the package's launcher intent targets MainFragmentActivity. It also checks that,
 * after TestApp.start, the drawer lists rows beyond its headers, the header shows the logged-out
 * prompt, and the action bar is titled Welcome.
 */
package us.elrotro.conferenceapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.elrotro.conferenceapp2.testutil.TestApp;
import us.elrotro.conferenceappdemo.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherOpensTheMainScreenWithTheDrawerMenu() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainFragmentActivity.class.getName(), launch.getComponent().getClassName());

        MainFragmentActivity activity = TestApp.start();
        ListView menu = (ListView) activity.findViewById(R.id.lista);
        // Leaving the headers out of the count keeps a drawer holding only headers from passing.
        assertTrue(menu.getAdapter().getCount() > menu.getHeaderViewsCount());
        assertEquals(app.getString(R.string.auth_menu_profile_log_in_to_use_features_label),
                ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        // Welcome is the screen shown at start.
        assertEquals("Welcome", activity.getActionBar().getTitle());
    }
}
