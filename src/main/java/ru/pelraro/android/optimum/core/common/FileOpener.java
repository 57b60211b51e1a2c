package ru.pelraro.android.optimum.core.common;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.util.Toaster;

/**
 * Open files with default applications.
 */
public class FileOpener
{

  /**
   * Start activity for opening file.
   *
   * @param context is activity context.
   * @param path    is full path to file.
   */
  public static void openFile(Context context, String path)
  {
    // Shows a toast instead of throwing when nothing can open the file.
    Intent openFile = getOpenFileIntent(context, path);
    if(openFile != null)
    {
      context.startActivity(openFile);
    }
    else
    {
      Toaster.showShortToast(context, R.string.file_could_not_be_open);
    }
  }

  /**
   * Returns null for a null path, a missing file or a directory, an unknown type, or when no
   * activity can handle the intent.
   */
  @Nullable
  public static Intent getOpenFileIntent(Context context, String path)
  {
    Intent intent = null;
    if(path != null)
    {
      File file = new File(path);
      if(file.exists() && file.isFile())
      {
        MimeTypeMap mtMap = MimeTypeMap.getSingleton();
        String ext = FileUtils.getExtension(path);
        String type = mtMap.getMimeTypeFromExtension(ext.toLowerCase());

        // Fallback types for extensions that the platform map may not know. These comparisons are
        // case-sensitive, unlike the map lookup.
        if(type == null)
        {
          if(ext.equals("flv"))
          {
            type = "video/x-flv";
          }

          if(ext.equals("swf"))
          {
            type = "application/x-shockwave-flash";
          }

          if(ext.equals("fb2") || ext.equals("epub"))
          {
            type = "application/x-fictionbook";
          }
        }

        if(type != null)
        {
          intent = new Intent(Intent.ACTION_VIEW);
          // Another app may open only a content URI of the program's file provider, with read
          // permission; a file URI makes startActivity throw from Android 7 on.
          intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file), type);
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
      }
    }

    // resolveActivity is checked so that startActivity is never called without a handler.
    if( intent != null && intent.resolveActivity(context.getPackageManager()) == null)
    {
      intent = null;
    }

    return intent;
  }
}
