package us.elrotro.conferenceapp2.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;

import server.ConferenceServer;
import us.elrotro.conferenceapp2.HomeApplication;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.UpdateDownloadingProgressEvent;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.login.EmailLoginAsyncTask;
import us.elrotro.conferenceapp2.module.menu.MenuManager;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceappdemo.R;

/**
 * Starts the app as a device would, against a fresh conference server stand-in.
 */
public final class TestApp {

    /** The app's singletons: Robolectric gives each test a new application but keeps static fields. */
    private static final String[] SINGLETONS = {
            "MainFragmentActivity", "database.Database", "model.MainUserModel", "network.ServerManager", "module.menu.MenuManager",
            "module.menu.MenuObserver", "managers.CustomFragmentManager", "module.ModuleManager",
            "managers.Router", "configuration.ConfigurationManager", "module.login.AuthorisationObserver",
            "utils.OnActivityResultObserver"};

    private TestApp() {
    }

    /** Forgets the previous test's app state and serves the demo conference afresh. */
    public static void reset() {
        resetSingletons();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(HomeApplication.getContext()).build());
        ConferenceServer.stop();
        ConferenceServer.start();
    }

    private static void resetSingletons() {
        try {
            // Subscribers of earlier tests' screens stay registered on the default bus.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (String name : SINGLETONS) {
            try {
                for (Field field : Class.forName("us.elrotro.conferenceapp2." + name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType().getName().endsWith(name.substring(name.lastIndexOf('.') + 1))) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the launcher activity and waits for the end of the start-up download of the configuration. */
    public static MainFragmentActivity start() {
        reset();
        return launch();
    }

    /**
     * Starts the app again as a new process would: stored data and preferences stay, the server
     * keeps its state.
     */
    public static MainFragmentActivity restart() {
        resetSingletons();
        return launch();
    }

    private static MainFragmentActivity launch() {
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                UpdateDownloadingProgressEvent download = EventBus.getDefault().getStickyEvent(UpdateDownloadingProgressEvent.class);
                return download != null && download.getProgress() == 100 && !MenuManager.getInstance().getMenuRows().isEmpty();
            }
        });
        return activity;
    }

    /** Starts the app and logs in with the app's own e-mail login. */
    public static MainFragmentActivity startLoggedIn(String email, String password) {
        MainFragmentActivity activity = start();
        login(email, password);
        return activity;
    }

    public static void login(final String email, String password) {
        EmailLoginAsyncTask login = new EmailLoginAsyncTask();
        login.setEmail(email);
        login.setPassword(password);
        login.executeTask((AsyncTaskListener) null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainUserModel.getInstance().isLogged() && MainUserModel.getInstance().getMail().equals(email);
            }
        });
    }

    /** Runs the main looper and lets background tasks work until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // The app's clock moves on with the waiting, so delayed posts and animations run too.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + condition);
                }
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets pending background work and the main looper settle for a moment. */
    public static void settle() {
        final long until = System.currentTimeMillis() + 300;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
    }

    /** Taps the drawer menu row with this label. */
    public static void openMenuRow(MainFragmentActivity activity, String label) {
        ListView list = (ListView) activity.findViewById(R.id.lista);
        List<MenuModel> rows = MenuManager.getInstance().getMenuRows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getLabel().equals(label)) {
                int position = i + list.getHeaderViewsCount();
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                settle();
                return;
            }
        }
        throw new AssertionError("no menu row " + label);
    }
}
