/*
 * Section header entry for the attachments list: an id and a title, taken from an IValue or passed
 * directly, plus two list positions that the adapter sets later.
 */
package ru.pelraro.android.optimum.baseui.gallery;

import ru.pelraro.android.optimum.common.token.IValue;

public class SectionAttachment implements IValue {

    public SectionAttachment(IValue value) {
        _id = value.id();
        _title = value.name();
    }

    public SectionAttachment(int id, String title) {
        _id = id;
        _title = title;
    }

    private int _id;
    private String _title;
    /**
     * Index of the section's first file among the plain file rows; the adapter sorts sections by
     * this value.
     */
    private int _firstPosition;
    /**
     * Row index of this header once headers are inserted, which is the first position plus the
     * number of earlier headers.
     */
    private int _sectionedPosition;

    public int getFirstPosition() {return _firstPosition; }
    public void setFirstPosition(int value) {_firstPosition = value; }

    public int getSectionedPosition() {return _sectionedPosition; }
    public void setSectionedPosition(int value) {_sectionedPosition = value; }

    @Override
    public int id() {
        return _id;
    }

    @Override
    public String name() {
        return _title;
    }
}
