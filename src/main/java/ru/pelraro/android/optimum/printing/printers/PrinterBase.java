/*
 * Holds the shared printer state and the output path. sendData appends to a byte buffer and pushes
 * it to the connection once it holds at least 512 bytes. sendDirect writes to the stream with one
 * reconnect retry, then waits _timeout ms, and finish flushes the rest. prepare stores the
 * connection and a fresh buffer, so it must run before any send. Subclasses set _prepared
 * themselves after connecting.
 */
package ru.pelraro.android.optimum.printing.printers;

import java.io.IOException;
import java.io.OutputStream;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.printing.PageOrientation;
import ru.pelraro.android.optimum.printing.PageSize;
import ru.pelraro.android.optimum.printing.connection.IConnection;
import ru.pelraro.android.optimum.printing.utils.ByteBuffer;

public abstract class PrinterBase implements IPrinter
{
	private static final double DEFAULT_FONT = 8f;

	public PrinterBase()
	{
	}
	
	protected boolean _isTightLines = false;
	
	protected final static int PACKAGE_SIZE = 512;
	/**
	 * Milliseconds sendDirect sleeps after each successful write. 0 skips the pause.
	 */
	protected int _timeout = 30;	
	
	/**
	 * Write attempts per sendDirect call, with a reconnect and a 2500 ms pause after each failure.
	 */
	private final static int TRY_TO_RECONNECT = 2;
	private final static int RECONNECT_TIMEOUT = 2500;
	
	/**
	 * Created with size 768 (3 * 512 / 2). A 2048-size buffer replaces it after each package that
	 * goes out.
	 */
	protected ByteBuffer _buffer = new ByteBuffer(3 * PACKAGE_SIZE / 2);
	protected IConnection _connection = null;
	protected OutputStream _stream = null;

	protected PageOrientation _pageOrientation = PageOrientation.LANDSCAPE;
	protected double _fontSize = DEFAULT_FONT;
	protected PageSize _pageSize = PageSize.A4;

	protected boolean _prepared = false;
	
	protected int _linesPerPage = 0;
	protected int _lineWidth = 0;

	@Override
	public int getLineWidth()
	{
		return _lineWidth;
	}
	
	@Override
	public int getLinesPerPage()
	{
		return _linesPerPage;
	}
	
	@Override
	public void setPageOrientation(PageOrientation orientaion)
	{
		if (this.isPrepared())
		{
			throw new IllegalStateException("Can not change settings of Prepared Printer.");
		}

		_pageOrientation = orientaion;
	}
	
	@Override
	public PageOrientation getPageOrientation()
	{
		return _pageOrientation;
	}

	@Override
	public PageSize getPageSize()
	{
		return _pageSize;
	}
	
	@Override
	public void setPageSize(PageSize size) throws IllegalStateException
	{
		if (this.isPrepared())
		{
			throw new IllegalStateException("Can not change settings of Prepared Printer.");
		}

		_pageSize = size;
	}
	
	@Override
	public boolean isPrepared()
	{
		return _prepared;
	}

	@Override
	public void prepare(IConnection connection) throws IOException
	{
		_connection = connection;

		_buffer = new ByteBuffer(3 * PACKAGE_SIZE / 2);
	}

	@Override
	public void finish()
	{
		this.flush();

		_prepared = false;
		_stream = null;
	}
	
	protected void sendData(byte[] data)
	{
		sendData(data, data.length);
	}
	
	protected void sendData(String data)
	{
		byte[] bin = data.getBytes();
		sendData(bin, bin.length);    
	}
	
	protected void sendData(byte[] data, int lenght)
	{
		_buffer.write(data, lenght);
		// A package that was not sent stays in the buffer, to go with the next one or at flush.
		if (_buffer.getLenght() >= PACKAGE_SIZE && sendDirect(_buffer.getBytes(), _buffer.getLenght()))
		{
			_buffer = new ByteBuffer(PACKAGE_SIZE * 4);
		}
	}
	
	protected boolean sendDirect(byte [] data)
	{
		return sendDirect(data, data.length);
	}
	
	protected boolean sendDirect(byte [] data, int length)
	{
		// A disconnected connection gives false at once.
		if (_connection.isConnected())
		{
			try
			{
				if (_stream == null)
				{
					_stream = _connection.getOutputStream();
				}
				int tries = 0;
				boolean sent = false;
				while (tries < TRY_TO_RECONNECT)
				{
					tries++;
					try
					{
						_stream.write(data, 0, length);
						_stream.flush();
						sent = true;
						break;
					}
					catch(Exception e)
					{
						Logger.error("PrinterBase", e.getLocalizedMessage());
						Logger.info("PrinterBase", "Try to reconnect : %d", tries);
						// An IOException from connect or getOutputStream ends the call with false
						// through the outer catch.
						_connection.disconnect();
						_connection.connect();
						_stream = _connection.getOutputStream();
						try
						{
							// The pause also follows the last failed attempt, so a call that fails
							// both tries spends about 5 s sleeping.
							Thread.sleep(RECONNECT_TIMEOUT);
						}
						catch(InterruptedException exception)
						{
						}
					}
				}
				if (!sent)
				{
					return false;
				}
				if (_timeout != 0)
				{
					try
					{
						Thread.sleep((long)_timeout);
					}
					catch(InterruptedException e)
					{
					}
				}
				
				return true;
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}
	
	protected void flush()
	{
		// Sent even under 512 bytes. The buffer is cleared whether or not the send worked.
		if (_buffer.getLenght() > 0)
		{
			sendDirect(_buffer.getBytes(), _buffer.getLenght());
		}
		
		// With the buffer null, prepare must create a new one before anything is sent again.
		_buffer = null;
	}

	@Override
	public void setFontSize(double size)
	{
		// Zero or negative sizes fall back to the default of 8.
		_fontSize = size <= 0 ? DEFAULT_FONT : size;
	}

	@Override
	public double getFontSize()
	{
		return _fontSize;
	}
	
	@Override
	public void setTightLines(boolean value)
	{
		_isTightLines = value;
	}
	
	@Override
	public boolean isTightLines()
	{
		return _isTightLines;
	}

}
