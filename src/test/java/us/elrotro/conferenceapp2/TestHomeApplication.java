package us.elrotro.conferenceapp2;

import com.parse.Parse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The application under Robolectric, which runs every test in one process: Parse may be initialised
 * once per process, so each test's application lets it go when the test ends.
 */
public class TestHomeApplication extends HomeApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            // The command queue is dropped unstopped: its listener belongs to this application.
            Field queue = Parse.class.getDeclaredField("eventuallyQueue");
            queue.setAccessible(true);
            queue.set(null, null);
            Method destroy = Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
