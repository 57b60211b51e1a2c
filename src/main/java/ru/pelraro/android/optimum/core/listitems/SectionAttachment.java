/*
 * Describes a section header: its title and the index of its first item in the list without
 * headers. The sectioned adapter sets the sectioned position later, counting the headers that come
 * before this one.
 */
package ru.pelraro.android.optimum.core.listitems;

public class SectionAttachment 
{

    private String _title;
    private int _firstPosition;
    /**
     * Stays 0 until setSectionedPosition is called.
     */
    private int _sectionedPosition;

    public SectionAttachment(int firstPosition, String title) 
    {        
    	_firstPosition = firstPosition;
        _title = title;
    }

    public int getFirstPosition() 
    {
        return _firstPosition;
    }

    public int getSectionedPosition() 
    {
        return _sectionedPosition;
    }

    public String getTitle() 
    {
        return _title;
    }

    public void setSectionedPosition(int sectionedPosition) 
    {
        _sectionedPosition = sectionedPosition;
    }
  
}
