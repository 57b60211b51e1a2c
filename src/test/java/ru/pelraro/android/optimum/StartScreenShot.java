/*
 * Renders the supervisor home screen of a fresh install without asserting anything. It prints the
 * visible texts of the home view tree and the titles of the visible drawer items. It then draws
 * the decor view to PNG files in the build directory, once as shown and once with the drawer
 * opened. Native graphics mode and the fixed size qualifiers give real pixels at a known screen
 * size. printTexts and findDrawer walk the view tree depth first, and write measures and lays out
 * the root before each picture.
 */
package ru.pelraro.android.optimum;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ru.pelraro.android.optimum.core.R;

/**
 * Not a check: starts the program as on a fresh device, prints the texts the home screen and its
 * drawer show, and writes pictures of the screen to the build directory (app/target/start-screen.png,
 * start-screen-drawer.png).
 * Run: mvn -pl app test -Dtest=StartScreenShot
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenShot {

    @Test
    public void printHomeScreen() throws Exception {
        // Called before the activity is built, so home's setup already finds what it installs.
        RegistrationSteps.installPlayServices();
        SupervisorHomeActivity activity = Robolectric.buildActivity(SupervisorHomeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();

        System.out.println("== home screen texts");
        printTexts(root);

        NavigationView nav = root.findViewById(R.id.nav_view);
        // Without a NavigationView in the tree, the drawer listing and its texts are skipped, but
        // the plain picture is still written.
        if (nav != null) {
            System.out.println("== drawer entries");
            Menu menu = nav.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) {
                    System.out.println(item.getTitle());
                }
            }
        }

        File target = buildDirectory();
        write(root, new File(target, "start-screen.png"));
        DrawerLayout drawer = findDrawer(root);
        if (drawer != null) {
            // Opening without animation leaves the drawer fully open at once, so the second
            // picture shows it with no animation frames to run.
            drawer.openDrawer(GravityCompat.START, false);
            write(root, new File(target, "start-screen-drawer.png"));
            if (nav != null) {
                System.out.println("== drawer texts");
                printTexts(nav);
            }
        }
    }

    /** The build directory: the test class path holds target/test-classes/com/android/tools/test_config.properties. */
    private static File buildDirectory() throws Exception {
        // getResource returns null if the properties file is not on the class path, which makes
        // toURI throw here.
        File config = new File(StartScreenShot.class.getClassLoader()
                .getResource("com/android/tools/test_config.properties").toURI());
        // Five parents up from the file: tools, android, com, test-classes, then target; another
        // class path layout gives a wrong directory.
        return config.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped entirely.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, so blank labels print nothing.
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static DrawerLayout findDrawer(View view) {
        // The first DrawerLayout met in a depth-first walk is returned, so with nested drawers the
        // outermost one wins.
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DrawerLayout found = findDrawer(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void write(View root, File file) throws Exception {
        // A root not yet laid out reports a size of 0, so it falls back to 1080 by 1920; otherwise
        // the window's own size is kept.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Measuring and laying out again before drawing makes the opened drawer take its place in
        // the picture.
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates any missing directories; an existing directory is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getAbsolutePath());
    }
}
