/*
 * Makes sure a photo file carries capture date, camera make, camera model and software EXIF tags.
 * updateExifTags fills in whatever is missing and writes the file back. hasAllRequiredTags checks
 * that the same four tags are present and non-empty.
 */
package ru.pelraro.android.optimum.core.util;

import android.content.Context;
import android.os.Build;
import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;

public class ExifUtils {
    private static final List<String> REQUIRED_TAGS = new ArrayList<>(Arrays.asList(
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_SOFTWARE));
    /**
     * EXIF date-time layout; without an explicit zone it formats in the device's default time
     * zone.
     */
    private static final DateFormat EXIF_DATE_TIME = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

    public static void updateExifTags(Context context, String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        setIfNull(exif, ExifInterface.TAG_DATETIME_ORIGINAL, getExifDateTime(DateUtils.now()));
        setIfNull(exif, ExifInterface.TAG_MAKE, Build.MANUFACTURER);
        setIfNull(exif, ExifInterface.TAG_MODEL, Build.MODEL);
        VersionInfo info = VersionInfo.parseFromContext(context);
        // Unlike the other tags, the software tag is always overwritten, using a localized string
        // formatted with the parsed version info.
        exif.setAttribute(ExifInterface.TAG_SOFTWARE, context.getString(R.string.exif_tag_software, info));
        // Nothing reaches the file until saveAttributes runs, and that call may throw IOException.
        exif.saveAttributes();
    }

    private static void setIfNull(ExifInterface exif, String tag, String value) {
        // Only a missing tag is filled; an existing empty value is kept, and hasAllRequiredTags
        // would still reject it.
        if (exif.getAttribute(tag) == null) {
            exif.setAttribute(tag, value);
        }
    }

    private static String getExifDateTime(Date dateTime) {
        return EXIF_DATE_TIME.format(dateTime);
    }

    public static boolean hasAllRequiredTags(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        for (String tag : REQUIRED_TAGS) {
            String value = exif.getAttribute(tag);
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
