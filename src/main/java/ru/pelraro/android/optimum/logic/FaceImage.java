/*
 * Persistent record that pairs an integer fid with a file name; the no-argument constructor builds
 * one with fid -1.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.database.persistent.Persistent;

public class FaceImage extends Persistent
{
	private static final long serialVersionUID = 1L;
	
	private int		_fid;
	private String	_fileName;
	
	public FaceImage(int fid, final String fileName)
	{
		super(4);
		
		_fid = fid;
		_fileName = fileName;
	}
	
	public FaceImage()
	{
		this(-1,"");
	}
	
	public int getFid() { return _fid; }
	public String getFileName() { return _fileName; }
}
