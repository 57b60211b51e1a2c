package ru.pelraro.android.optimum.res;

import static org.junit.Assert.assertTrue;

import android.view.InflateException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.android.optimum.R;

/**
 * Every layout of the build inflates in the app's theme inside an activity. A layout that names a view or
 * fragment class whose source is still in app/pending.txt is not part of the build yet.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    private static final Pattern CLASS = Pattern.compile("<([a-z][\\w]*(?:\\.[\\w]+)+)|(?:android:name|class)=\"([a-z][\\w]*(?:\\.[\\w$]+)+)\"");

    @Test
    public void everyLayoutOfTheBuildInflates() throws Exception {
        File root = new File(System.getProperty("user.dir")).getParentFile();
        Set<String> pending = new HashSet<>(Files.readAllLines(new File(root, "app/pending.txt").toPath()));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (File file : new File(root, "src/main/res/layout").listFiles()) {
            String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            if (namesPendingClass(xml, pending)) continue;
            String name = file.getName().replace(".xml", "");
            int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            count++;
            try {
                try {
                    inflater.inflate(id, new FrameLayout(activity), false);
                } catch (InflateException e) {
                    if (!String.valueOf(e.getMessage()).contains("<merge />")) throw e;
                    inflater.inflate(id, new FrameLayout(activity), true);
                }
            } catch (Exception | Error e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(name + ": " + cause);
            }
        }
        assertTrue(count > 400);
        assertTrue(failed.size() + " of " + count + " layouts fail:\n" + String.join("\n", failed), failed.isEmpty());
    }

    private static boolean namesPendingClass(String xml, Set<String> pending) {
        Matcher m = CLASS.matcher(xml);
        while (m.find()) {
            String cls = m.group(1) != null ? m.group(1) : m.group(2);
            String path = cls.replace('.', '/');
            if (pending.contains(path + ".java") || pending.contains(path + ".kt")) return true;
        }
        return false;
    }
}
