// Build-time helper of the deps module (run by maven-antrun with `java Jetify.java`): rewrites the
// android.support references of an AAR to androidx in place, with Jetifier's default mapping.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/**
 * For each AAR path given, runs Jetifier's processor with its default configuration into a sibling
 * file, then moves that file over the original.
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        for (String path : args) {
            File aar = new File(path);
            // The output goes beside the input with ".jetified" appended, e.g. lib.aar gives
            // lib.aar.jetified, so the input is only read while the processor runs.
            File out = new File(aar.getPath() + ".jetified");
            // A new processor is made for every AAR.
            Processor processor = Processor.Companion.createProcessor3(
                    ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
            processor.transform2(Collections.singleton(new FileMapping(aar, out)), true, false);
            // REPLACE_EXISTING lets the output overwrite the input; if any step throws, main ends
            // and the remaining paths are not processed.
            Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
