/*
 * Adapts an ObjectImage to the gallery's IFileItem interface by forwarding comment, path, file
 * name, image flag and section to the wrapped image. The id and quality flag are kept here
 * instead: quality defaults to true and the id to 0 unless the matching constructor or setId sets
 * them. Downloading always fails with a FileNotFoundException that names the local path.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;

import io.reactivex.rxjava3.core.Single;

import java.io.FileNotFoundException;

import ru.pelraro.android.optimum.baseui.gallery.IFileItem;
import ru.pelraro.android.optimum.logic.ObjectImage;

public class AttachmentFileItem implements IFileItem {
    private ObjectImage _image;
    private boolean _isQualityOk = true;
    private int _id;

    public AttachmentFileItem(final ObjectImage image) {
        _image = image;
    }

    public AttachmentFileItem(final ObjectImage image, boolean isQualityOk) {
        _image = image;
        _isQualityOk = isQualityOk;
    }

    public AttachmentFileItem(final ObjectImage image, int id) {
        _image = image;
        _id = id;
    }

    @Override
    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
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
        // The section is the image's attribute id.
        return _image.getAttrId();
    }

    @Override
    public boolean equals(Object otherObj) {
        if (otherObj == this)
            return true;

        // Equality depends only on the wrapped image; the id and quality flag are ignored.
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

    @Override
    public boolean isError() {
        // Always the opposite of isQualityOk.
        return !_isQualityOk;
    }

    /**
     * The wrapped image is a local file with no remote address, so there is nothing to fetch.
     */
    @Override
    public boolean canDownload() {
        return false;
    }

    @Override
    public Single<Void> downloadFileAndUpdatePathName(Context context) {
        return Single.error(new FileNotFoundException(getPathName()));
    }
}
