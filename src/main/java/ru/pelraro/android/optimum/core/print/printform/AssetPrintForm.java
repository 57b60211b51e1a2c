/*
 * Supplies a print form template kept as a UTF-8 text file under the app's printforms/ assets
 * folder. The form's type is built from the given id and name, and its kind is a default
 * PrintFormKind. template opens the asset and hands the stream to readStream, which collects every
 * byte and decodes it. The stream is closed afterwards, and the form always asks for one copy.
 */
package ru.pelraro.android.optimum.core.print.printform;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import ru.pelraro.android.optimum.common.util.ByteBuffer;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.print.printform.printforms.PrintFormKind;
import ru.pelraro.android.optimum.core.print.printform.printforms.PrintFormType;

public class AssetPrintForm extends PrintForm {
	private static final int BUFFER_INITIAL_SIZE = 10 * 1024;
	private static final int BUFFER_SIZE = 512;

	private static final String DIR = "printforms/";
	private static class Tags {
		private static final String LOG = "AssetPrintForm";
	}
	
	// Context used to access the assets
	private Context _context;
	private final String _path;
	
	public AssetPrintForm(Context context, int typeId, String typeName, String path) {
		super(new PrintFormType(typeId, typeName), new PrintFormKind());
		_context = context;
		_path = path;
	}

	@Override
	public String template() {
		AssetManager assets = _context.getAssets();
		InputStream stream = null;
		try {
			stream = assets.open(DIR + _path);
			return readStream(stream);
		} catch (IOException e) {
			// An asset that cannot be opened is logged and gives null instead of an exception.
			Logger.error(Tags.LOG, "File " + _path + " could not be loaded from Assets");
		} finally {
			// Close failures are ignored, so a template already read is still returned.
			try {
				if (stream != null)
					stream.close();
			} catch (IOException e) {}
		}
		return null;
	}
	
	/**
	 * Reads 512-byte chunks until read returns -1, appending only chunks that hold bytes. A read
	 * error stops the loop, and the bytes gathered so far are still decoded.
	 */
	private String readStream(InputStream stream) {
		byte[] buffer = new byte[BUFFER_SIZE];
		ByteBuffer output = new ByteBuffer(BUFFER_INITIAL_SIZE, true);
		int readed;
		do {
			try {
				readed = stream.read(buffer);
				if (readed > 0){
					output.write(buffer, readed);
				}
			} catch(IOException ex) {
				Logger.error(Tags.LOG, "Error occured while reading file %s", _path);
				break;
			}
		} while (readed >= 0);
		String form = null;
		try {
			form = new String(output.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.error(Tags.LOG, "Form: %s. Not in UTF-8 format!", _path);
			form = new String();
		}
		return form;
	}

	@Override
	public int copies() {
		return 1;
	}
}
