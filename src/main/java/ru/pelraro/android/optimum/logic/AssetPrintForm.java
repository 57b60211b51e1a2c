/*
 * Supplies a print-form template read from the application's assets under the printforms
 * directory, always printed as one copy. template opens the asset and hands the stream to
 * readStream, which collects it into a growable byte buffer and decodes it as UTF-8; the stream is
 * closed in finally either way. A missing asset is logged and gives null, a read error gives the
 * text read so far, and a decoding failure gives an empty string.
 */
package ru.pelraro.android.optimum.logic;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.tradeconditions.printforms.PrintFormKind;
import ru.pelraro.android.optimum.logic.tradeconditions.printforms.PrintFormType;
import ru.pelraro.android.optimum.printing.utils.ByteBuffer;

public class AssetPrintForm extends PrintForm {
	private final static String DIR = "printforms/";
	
	private final static int BUFFER_SIZE = 512;
	private final static int BUFFER_INITIAL_SIZE = 10240;
	
	private final String _path;
	
	public AssetPrintForm(int typeID, String name, String path) {
		// The type is built from the given id and name with a new default kind; path is relative
		// to printforms/.
		super(new PrintFormType(typeID, name), new PrintFormKind());
		
		this._path = path;
	}

	
	@Override
	public String template() {
		AssetManager assetManager = OptimumApplication.app().getAssets();
		InputStream is = null;
		try {
			is = assetManager.open(DIR + _path);
			return readStream(is);
		} catch (IOException ex) {
			Logger.error("AssetPrintForm", "File " + _path + " could not be loaded from Assets");
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException ignored) {
				}
		}
		
		return null;		
	}
	
	@Override
	public int copies() {
		return 1;
	}

	
	private String readStream(InputStream stream){
		
		byte[] buffer = new byte[BUFFER_SIZE];
		ByteBuffer bb = new ByteBuffer(BUFFER_INITIAL_SIZE, true);
		int read = 0;
		
		try {
			// read returns -1 at end of stream, which ends the loop; a read of 0 bytes writes
			// nothing and simply reads again.
			while (read >= 0) {
				read = stream.read(buffer);
				if (read > 0)
					bb.write(buffer, read);
			}
        } catch (IOException e) {
        	Logger.error("AssetPrintForm", "Error occured while reading file %s", _path);
        }
		
		String result;
		try {
			result = new String(bb.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.error("AssetPrintForm", "Form: %s. Not in UTF-8 format!", _path);
			result = new String();
		}
		
		return result;
	}

}
