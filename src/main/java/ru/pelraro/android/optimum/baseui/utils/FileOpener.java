/*
 * Builds and launches a VIEW intent for a local file path. getOpenFileIntent checks that the path
 * is an existing file, derives a MIME type from its extension, wraps the file in a FileProvider
 * content URI and grants read access. openFile starts the result, or shows a toast when no intent
 * comes back.
 */
package ru.pelraro.android.optimum.baseui.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.common.util.FileUtils;

public class FileOpener
{
    public static void openFile(final Context parent, final String uri)
    {
        Intent toOpen = getOpenFileIntent(parent, uri);
        if (toOpen != null)
        {
            parent.startActivity(toOpen);
        }
        else
        {
            Toast.makeText(parent, R.string.baseui_file_could_not_be_open,
                    Toast.LENGTH_LONG).show();
        }
    }

    public static Intent getOpenFileIntent(final Context parent, final String uri)
    {
        Intent toOpen = null;
        if (uri != null)
        {
            File file = new File(uri);
            if (file.exists() && file.isFile())
            {
                String mimeType = null;
                String extension;
                MimeTypeMap mtm = MimeTypeMap.getSingleton();
                extension = FileUtils.getExtension(uri);
                mimeType = mtm.getMimeTypeFromExtension(extension.toLowerCase());
                // A few extensions the platform table may not know get hard-coded types; any other
                // unknown extension leaves mimeType null, and no intent is built.
                if ( mimeType == null ) {
                    if ( extension.equals("flv") ) {
                        mimeType = "video/x-flv";
                    }
                    if ( extension.equals("swf") ) {
                        mimeType = "application/x-shockwave-flash";
                    }
                    if ( extension.equals("fb2") || extension.equals("epub") ) {
                        mimeType = "application/x-fictionbook";
                    }
                }

                if (mimeType != null)
                {
                    toOpen = new Intent(Intent.ACTION_VIEW);

                    // The authority is the package name plus ".provider"; getUriForFile needs a
                    // FileProvider declared with that authority whose paths cover this file.
                    Uri photoURI = FileProvider.getUriForFile(parent,
                            parent.getApplicationContext().getPackageName() + ".provider",
                            file);

                    toOpen.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    toOpen.setDataAndType(photoURI, mimeType);
                }
            }
        }

        // An intent no installed activity can handle is dropped, so callers get null alike for
        // missing files, unknown types and types nothing can open.
        if (toOpen != null && toOpen.resolveActivity(parent.getPackageManager()) == null)
        {
            toOpen = null;
        }

        return toOpen;
    }
}
