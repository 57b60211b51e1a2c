/*
 * Resolves a logo image path once, at construction, and wraps it in HTML for display. The
 * constructor takes the path from SysProfile and falls back to a string resource when that path is
 * null, empty or not an existing file. Both HTML builders then insert the stored path as an img
 * source that fills the width of a full-size table.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.common.SysProfile;

public class ProfileData {
    private String _logo;

    public ProfileData(Context context) {
        _logo = SysProfile.getLogo();
        if (!isLogoSpecified()) {
            _logo = context.getString(R.string.default_logo_file);
        }
    }


    /**
     * The check also runs after the fallback, so it can still return false when the default
     * resource path names a file that does not exist.
     */
    public boolean isLogoSpecified() {
        return _logo != null && !_logo.isEmpty() && FileUtils.isFileExists(_logo);
    }

    /**
     * Returns only a body fragment with a white, fully rounded background, while getHtml wraps the
     * same table in html and head tags with a device-width viewport.
     */
    public String getCircleHtml() {
        return "<body style=\"margin: 0; padding: 0\">" +
                "<table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\" " +
                "style=\"border-radius: 50%; background-color: white;\">" +
                "<tr><td><img " +
                "src=\"" + _logo + "\" " +
                "style=\"width: 100%; height: auto;\"" +
                "></td></tr></table></body>";
    }

    public String getHtml() {
        return "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width\">" +
                "</head>" +
                "<body style=\"margin: 0; padding: 0\">" +
                "<table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\"><tr><td><img " +
                "src=\"" + _logo + "\" " +
                "style=\"width: 100%; height: auto;\"" +
                "></td></tr></table></body>" +
                "</html>";
    }
}
