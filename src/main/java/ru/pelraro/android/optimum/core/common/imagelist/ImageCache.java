/*
 * Loads image files as bitmaps fitted into a set width and height, keeping each result as JPEG
 * bytes in a SQLite table keyed by file path. getBitmap looks in the table first; otherwise it
 * decodes the file subsampled, scales it to fit and stores it. A properties table remembers the
 * width the cache was built for, and constructing with another width empties the cache.
 */
package ru.pelraro.android.optimum.core.common.imagelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import ru.pelraro.android.optimum.core.CoreService;

public class ImageCache {
	public static final String DB_NAME = "cache.db";
	private SQLiteDatabase _db = null;
	private Context _context;
	private static final String KEY_WIDTH = "width";

	private final int _imageWidth;
	private final int _imageHeight;

	@SuppressLint("Assert")
	public ImageCache(Context context, int width, int height) {
		_context = context;
		_imageWidth = width;
		_imageHeight = height;

		String pathCache = _context.getFilesDir() + "cache";
		File file = new File(pathCache);
		if (!file.exists()) {
			boolean result = file.mkdirs();
			assert result : "Cannot create cache directory";
		}
		_db = context.openOrCreateDatabase(DB_NAME, Context.MODE_NO_LOCALIZED_COLLATORS, null);
		initDB();
	}

	private void initDB() {
		_db.execSQL("create table if not exists cache(path TEXT, data BLOB)");

		_db.execSQL("create table if not exists properties(key TEXT UNIQUE, value INTEGER)");
		// Only width is compared, so a change of height alone keeps the old entries.
		Cursor cursor = _db.rawQuery("select value from properties where key=?", new String[] { KEY_WIDTH });
		if (cursor.moveToFirst()) {// запись есть
			int width = cursor.getInt(0);
			if (width != _imageWidth) {
				// сменилось разрешение. очищаем кэш
				_db.execSQL("delete from cache");
				// replace relies on key being UNIQUE to overwrite the width row rather than add a
				// second one.
				_db.execSQL("replace into properties values (?, ?)", new Object[] { KEY_WIDTH, _imageWidth });
			}
		} else {
			// записи нет, создаём
			_db.execSQL("replace into properties values (?, ?)", new Object[] { KEY_WIDTH, _imageWidth });
		}
	}

	public Bitmap getBitmap(String path) {
		Bitmap result = getBitmapFromCache(path);
		if (result == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(path, options);

			float biggest = Math.max(options.outHeight, options.outWidth);
			// Both dimensions stay 0 when the file cannot be decoded, such as a missing path;
			// nothing is cached then.
			if (biggest == 0) {
				result = null;
			} else {
				// For a 2000x1000 file and a 500x500 target the factor is 2, so decoding yields
				// about 1000x500.
				int scale = calculateInSampleSize(options, _imageWidth, _imageHeight);

				options.inJustDecodeBounds = false;
				options.inSampleSize = scale;

				Bitmap bmp = BitmapFactory.decodeFile(path, options);
				if (bmp == null) {
					return null;
				}

				// Here outWidth and outHeight hold the subsampled size. The smaller ratio keeps
				// the aspect: 1000x500 into 500x500 gives coef 0.5 and 500x250. Smaller images are
				// enlarged the same way, 200x100 becoming 500x250.
				double coef = Math.min(((double) _imageWidth / (double) options.outWidth), ((double) _imageHeight / (double) options.outHeight));
				double width = coef * options.outWidth;
				double height = coef * options.outHeight;
				result = Bitmap.createScaledBitmap(bmp, (int) width, (int) height, true);
				// createScaledBitmap can return its input when the size is unchanged; recycling it
				// then would ruin the result.
				if (result != bmp) {
					bmp.recycle();
				}
				saveToCache(path, result);
			}
		}
		return result;
	}

	/**
	 * Uses the smaller of the rounded height and width ratios, or 1 when the image already fits on
	 * both sides. 4000x3000 into 800x600 gives 5 and 5, so 5. A side far below its target can
	 * round to 0, which BitmapFactory treats as 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height / (float) reqHeight);

			final int widthRatio = Math.round((float) width / (float) reqWidth);
			if (heightRatio < widthRatio) {
				inSampleSize = heightRatio;
			} else {
				inSampleSize = widthRatio;
			}
		}
		return inSampleSize;
	}

	public int getImageHeight() {
		return _imageHeight;
	}

	public int getImageWidth() {
		return _imageWidth;
	}

	private synchronized Bitmap getBitmapFromCache(String path) {
		Bitmap result = null;
		if (path != null) {
			Cursor cursor = null;
			try {
				cursor = _db.rawQuery("select data from cache where path=?", new String[] { path });
				if (cursor.moveToNext()) {
					byte[] data = cursor.getBlob(0);
					result = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return result;
	}

	private synchronized void saveToCache(String path, Bitmap bmp) {
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			// A null or recycled bitmap is skipped, since a recycled one cannot be compressed.
			if (bmp != null && !bmp.isRecycled()) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
				_db.execSQL("insert into cache values(?, ?)", new Object[] { path, output.toByteArray() });
			}
		} catch (Exception e) {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	public synchronized void close() {
		_db.close();
		_db = null;
	}

	public static final void removeCache(Context context) {
		context.deleteDatabase(DB_NAME);
	}
}
