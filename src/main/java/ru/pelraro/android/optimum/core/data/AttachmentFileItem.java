package ru.pelraro.android.optimum.core.data;

import ru.pelraro.android.optimum.core.app.IFileItem;
import ru.pelraro.android.optimum.logic.ObjectImage;

/**
 * Adapts an ObjectImage to the file list item interface; quality defaults to OK.
 */
public class AttachmentFileItem implements IFileItem {
    private ObjectImage _image;
    private boolean _isQualityOk = true;

    public AttachmentFileItem(final ObjectImage image) {
        _image = image;
    }

    public AttachmentFileItem(final ObjectImage image, boolean isQualityOk) {
        _image = image;
        _isQualityOk = isQualityOk;
    }

    @Override
    public String getComment() {
        return _image.getComment();
    }

    @Override
    public String getPathName() {
        return _image.getFullFileName();
    }

    @Override
    public String getFileName() {
        return _image.getFileName();
    }

    @Override
    public boolean isImage() {
        return _image.isImage();
    }

    @Override
    public int getSectionId() {
        return _image.getAttrId();
    }

    /**
     * Equality follows the wrapped image only, ignoring the quality flag; hashCode is not
     * overridden to match.
     */
    @Override
    public boolean equals(Object otherObj) {
        if (otherObj == this)
            return true;

        if (otherObj instanceof AttachmentFileItem) {
            AttachmentFileItem other = (AttachmentFileItem) otherObj;
            return _image.equals(other._image);
        }

        return false;
    }

    @Override
    public boolean isQualityOk() {
        return _isQualityOk;
    }
}
