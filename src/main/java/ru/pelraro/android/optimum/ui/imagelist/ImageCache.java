/*
 * Produces bitmaps from image files, scaled to fit the configured width and height, and keeps them
 * as JPEG blobs in a private SQLite database keyed by file path. getBitmap checks the database
 * first and on a miss decodes in two passes (bounds, then subsampled pixels), rescales, and stores
 * the result. A stored width property lets the constructor discard all entries made for another
 * width. Database reads and writes are synchronized because loaders call getBitmap from background
 * threads; close ends the instance's use of the database.
 */
package ru.pelraro.android.optimum.ui.imagelist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import ru.pelraro.android.optimum.OptimumApplication;

public class ImageCache
{
    private final int _imageWidth;
    private final int _imageHeight;
    
    private SQLiteDatabase _db = null;
    
    private static final String PATH_CACHE = OptimumApplication.app().getFilesDir() + "cache";
    private static final String DB_NAME = "cache.db";
    private static final String KEY_WIDTH = "width";


    public ImageCache(int width, int height)
    {        
        _imageWidth  = width;
        _imageHeight = height;
        
        File dir = new File(PATH_CACHE);                
        if (!dir.exists())
        {
            boolean result = dir.mkdirs();
            assert result : "Cannot create cache directory";
        }
        
        _db = OptimumApplication.app().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        
        initDB();
    }
    
    /**
     * The cache table maps a path to a JPEG blob with no key on path; properties remembers the
     * width the stored bitmaps were made for, and only width is compared.
     */
    private void initDB()
    {
        _db.execSQL("create table if not exists cache(path TEXT, data BLOB)");
        _db.execSQL("create table if not exists properties(key TEXT UNIQUE, value INTEGER)");
        
        Cursor cursor = _db.rawQuery("select value from properties where key=?", new String[]{KEY_WIDTH});
        
        boolean widthChanged = false;
        if (cursor.moveToFirst())
        {
            widthChanged = cursor.getInt(0) != _imageWidth;
            if (widthChanged)
            {
                _db.execSQL("delete from cache");
                // REPLACE relies on the UNIQUE key to overwrite the old width row instead of
                // adding a second one.
                _db.execSQL("replace into properties values (?, ?)", new Object[]{KEY_WIDTH, _imageWidth});
            }
        }
        else
        {
            _db.execSQL("replace into properties values (?, ?)", new Object[]{KEY_WIDTH, _imageWidth});
        }
    }

    public Bitmap getBitmap(String path)
    {
        Bitmap result = getBitmapFromCache(path);
        if (null == result)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills in the image's dimensions; a largest side of 0 ends the
            // call with null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            final float maxSize = Math.max(options.outHeight, options.outWidth);
            if (maxSize == 0)
                return null;
            options.inSampleSize = calculateInSampleSize(options, _imageWidth, _imageHeight);
            // After this decode, outWidth and outHeight hold the subsampled size, which the
            // scaling below uses.
            options.inJustDecodeBounds = false;
            Bitmap prescaledImage = BitmapFactory.decodeFile(path, options);
            if (prescaledImage == null)
                return null;
            final float scaledMaxSize = Math.max(options.outHeight, options.outWidth);
            // The longer side takes the full target dimension and the other is scaled by its
            // share: a decoded 500x250 bitmap with a 200x200 target becomes 200x100.
            final double saveToWidth = _imageWidth * (options.outWidth / scaledMaxSize);
            final double saveToHeight = _imageHeight * (options.outHeight / scaledMaxSize);
            result = Bitmap.createScaledBitmap(prescaledImage, (int)saveToWidth, (int)saveToHeight, true);
            // createScaledBitmap can hand back the same object when the size already matches, so
            // only a separate intermediate is recycled.
            if (result != prescaledImage)
                prescaledImage.recycle();
            saveToCache(path, result);
        }
        return result;
    }

    /*
     * Picks a power-of-subsampling factor for decoding the image
     * close to the requested size.
     */
    public static int calculateInSampleSize(
        BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images no larger than the request keep factor 1; otherwise the smaller rounded ratio is
        // used so both sides stay near the request, e.g. 1000x500 against 200x200 gives round(2.5)
        // = 3 and 5, so 3.
        if (height > reqHeight || width > reqWidth)
        {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            // Choose the smallest ratio as inSampleSize value.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    public int getImageHeight()
    {
        return _imageHeight;
    }

    public int getImageWidth()
    {
        return _imageWidth;
    }
    
    /**
     * Returns null for a null path or a miss; otherwise decodes the first matching row's blob.
     */
    synchronized private Bitmap getBitmapFromCache(String path)
    {
        Bitmap result = null;
        if (path != null)
        {               
            Cursor c = null;
            try
            {            
                c = _db.rawQuery("select data from cache where path=?", new String[]{path});
                
                if (c.moveToNext())
                {
                    byte[] data = c.getBlob(0);
                    
                    result = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
            finally
            {
                if (c != null) 
                {
                    c.close();
                }
            }
        }
        
        return result;
    }
    
    /**
     * Stores the bitmap as quality-100 JPEG; a null or recycled bitmap is skipped, and any
     * exception is swallowed, so a failed save only means decoding again next time.
     */
    synchronized private void saveToCache(String path, Bitmap bmp)
    {
        ByteArrayOutputStream output = null;
        try
        {
            output = new ByteArrayOutputStream();
            if (bmp != null && !bmp.isRecycled())
            {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
                _db.execSQL("insert into cache values(?, ?)", new Object[]{path, output.toByteArray()});
            }
        }
        catch (Exception e)
        {
            if (output != null)
            {
                try
                {
                    output.close();
                }
                catch (IOException e1) {}
            }
        }
    }
    
    /**
     * After this _db is null, so the instance must not be used again.
     */
    synchronized public void close()
    {
        _db.close();
        _db = null;
    }
    
    /**
     * Deletes the whole database file by name, removing every cached bitmap and the stored width.
     */
    final static public void removeCache()
    {     
        Context context = OptimumApplication.app();
        context.deleteDatabase(DB_NAME);
    }
}
