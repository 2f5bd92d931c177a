/*
 * Runs the app the same way the other tests do, then renders the whole window to a PNG and walks
 * the view tree to print the text it shows. Native graphics mode makes draw produce real pixels
 * instead of an empty canvas.
 */
package us.elrotro.conferenceapp2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import us.elrotro.conferenceapp2.testutil.TestApp;

/**
 * Starts the app (README: mvn -B test -Pstart): the conference server stand-in, the launcher activity
 * and its start-up download; then opens the menu drawer, writes target/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainFragmentActivity activity = TestApp.start();
        // Lets the start-up work finish before the drawer is opened.
        TestApp.settle();
        MainFragmentActivity.getDrawerLayout().openDrawer(Gravity.START);
        // Settles again so that the drawer has finished opening before the window is drawn.
        TestApp.settle();
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The result of mkdirs is ignored, so an existing target folder is fine.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        System.out.println("Title: " + activity.getActionBar().getTitle());
        printTexts(root);
    }

    /**
     * Walks depth first in child order. A TextView is printed only when it is shown and not empty,
     * and each ViewGroup is searched through its children.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
