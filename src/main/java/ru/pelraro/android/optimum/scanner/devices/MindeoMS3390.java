/*
 * Scanner that splits the byte buffer into barcodes ended by the two END bytes and decodes each
 * barcode as ASCII.
 */
package ru.pelraro.android.optimum.scanner.devices;

import java.io.UnsupportedEncodingException;
import java.util.List;

import ru.pelraro.android.optimum.scanner.NotEnoughData;
import ru.pelraro.android.optimum.scanner.Scanner;

/**
 * Mindeo MS-3390 barcode scanner realization.
 * 
 */
public class MindeoMS3390 implements Scanner
{
	private static final byte[] END = {0x0D, 0x0A};
	
	@Override
	public String getBarcode(List<Byte> buffer) throws NotEnoughData 
	{
		// Look for a pair of the end bytes in the buffer
		for (int i = 1; i < buffer.size(); ++i)
		{
			// For [0x41, 0x42, END[0], END[1]] the match is at i = 3. b takes the 2 bytes before
			// it, both END bytes are removed, and "AB" is returned. A lone terminator yields an
			// empty string, and with no terminator the buffer is left untouched.
			if (buffer.get(i - 1) == END[0] && buffer.get(i) == END[1])
			{
				// When found, return the string with ASCII encoding
				byte[] b = new byte[i - 1];
				for (int j = 0; j < b.length; ++j)
				{
					b[j] = buffer.get(0);
					buffer.remove(0);
				}
				
				// Clear found bytes
				buffer.remove(0);
				buffer.remove(0);
				
				// And the barcode value of string type
				try
				{
					return new String(b, "ASCII");
				}
				catch (UnsupportedEncodingException e)
				{	break; // Should never occur
				}
			}
		}
		
		// There will be a next data packet, just continue buffering input data
		throw new NotEnoughData();
	}
}
