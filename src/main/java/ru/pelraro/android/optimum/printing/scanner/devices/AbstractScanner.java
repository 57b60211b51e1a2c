package ru.pelraro.android.optimum.printing.scanner.devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import ru.pelraro.android.optimum.printing.scanner.IScanner;
import ru.pelraro.android.optimum.printing.scanner.NotEnoughData;

public abstract class AbstractScanner implements IScanner {

	ByteArrayOutputStream _byteStream = new ByteArrayOutputStream();

	@Override
	public String getBarcode(byte[] data) throws NotEnoughData, IOException
	{
		// A null ending or null data never yields a barcode and always ends in NotEnoughData.
		byte[] ending = getEnding();
		if (data != null && ending != null)
		{
			// Bytes pile up across calls until the ending shows up, so a barcode may arrive split
			// over several reads.
			_byteStream.write(data);
			byte[] all = _byteStream.toByteArray();

			int pos = this.findIndexOf(all, ending);
			// A match at 0 (an empty barcode) is not accepted; its ending is dropped from the buffer.
			while (pos == 0)
			{
				all = Arrays.copyOfRange(all, ending.length, all.length);
				pos = this.findIndexOf(all, ending);
			}
			_byteStream.reset();
			_byteStream.write(all);
			if (pos > 0)
			{
				try
				{
					// Anything after the first ending stays in the buffer for the next call.
					_byteStream.reset();
					_byteStream.write(all, pos + ending.length, all.length - pos - ending.length);
					return new String(Arrays.copyOfRange(all, 0, pos), "ASCII");
				}
				catch (UnsupportedEncodingException e)
				{
				}
			}
		}
		throw new NotEnoughData();
	}

	/**
	 * Returns An array witch contains special symbols, depending on scanner type
	 */
	protected abstract byte[] getEnding();
	
	private int findIndexOf(byte[] data, byte[] subject)
	{
		int pos = -1;
		
		if (subject.length == 0)
			return pos;

		// The scan stops where the subject can no longer fit, and it returns the first match.
		for (int byteIndex = 0; byteIndex <= data.length - subject.length; byteIndex++)
		{
			if (Arrays.equals(Arrays.copyOfRange(data, byteIndex, byteIndex + subject.length), subject))
			{
				return byteIndex;
			}
		}
		return pos;
	}
}
