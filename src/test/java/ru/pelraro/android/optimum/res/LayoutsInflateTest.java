/*
 * Inflates every layout file in the module's res/layout directory through an activity's inflater,
 * in the app's theme, and fails with a list of each layout that throws. Each file name becomes a
 * resource name, which is looked up as a layout id. A layout that is refused for being rooted in
 * merge is tried again attached to a parent.
 */
package ru.pelraro.android.optimum.res;

import static org.junit.Assert.assertTrue;

import android.view.InflateException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.android.optimum.R;

/**
 * Every layout of the build inflates in the app's theme inside an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutOfTheBuildInflates() throws Exception {
        // The layouts are read from src/main/res/layout under the parent of the working directory,
        // so the test depends on the directory it is run from.
        File root = new File(System.getProperty("user.dir")).getParentFile();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (File file : new File(root, "src/main/res/layout").listFiles()) {
            String name = file.getName().replace(".xml", "");
            int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            count++;
            try {
                try {
                    inflater.inflate(id, new FrameLayout(activity), false);
                } catch (InflateException e) {
                    // Only the merge refusal gets the retry with attachToRoot true; any other
                    // inflate error is rethrown and recorded below.
                    if (!String.valueOf(e.getMessage()).contains("<merge />")) throw e;
                    inflater.inflate(id, new FrameLayout(activity), true);
                }
            } catch (Exception | Error e) {
                // The innermost cause is recorded, since nested InflateExceptions hide the class
                // or attribute that actually failed.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(name + ": " + cause);
            }
        }
        // An empty or wrongly read directory would leave failed empty and pass, so at least 401
        // layouts must have been tried.
        assertTrue(count > 400);
        assertTrue(failed.size() + " of " + count + " layouts fail:\n" + String.join("\n", failed), failed.isEmpty());
    }
}
