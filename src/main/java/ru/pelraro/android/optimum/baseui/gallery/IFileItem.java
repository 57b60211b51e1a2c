/*
 * Describes one attachment for the list and the gallery: its path, name, comment, section and
 * state flags. It is Serializable so item lists can travel in a Bundle to the gallery.
 */
package ru.pelraro.android.optimum.baseui.gallery;

import android.content.Context;

import io.reactivex.rxjava3.core.Single;

import java.io.Serializable;

public interface IFileItem extends Serializable {
    long serialVersionUID = -9165604964717255606L;

    int getId();
    int getSectionId();
    String getPathName();
    String getFileName();
    String getComment();
    boolean isImage();
    boolean isQualityOk();
    boolean isError();
    boolean canDownload();

    Single<Void> downloadFileAndUpdatePathName(Context context);
}
