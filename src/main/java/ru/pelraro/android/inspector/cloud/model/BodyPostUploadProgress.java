package ru.pelraro.android.inspector.cloud.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body of an image file that reports upload progress, as a percentage, through a
 * ProgressCallback while it is written.
 */
public class BodyPostUploadProgress extends RequestBody {

    private static final int BUFFER_SIZE = 4096;

    private final File _file;
    private final ProgressCallback _progressCallback;

    public BodyPostUploadProgress(File file, ProgressCallback progressCallback) {
        _file = file;
        _progressCallback = progressCallback;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() throws IOException {
        return _file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = _file.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        long uploaded = 0;
        try (FileInputStream in = new FileInputStream(_file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                sink.write(buffer, 0, read);
                if (_progressCallback != null && fileLength > 0) {
                    _progressCallback.onProgressUpdate((int) (100 * uploaded / fileLength));
                }
            }
        }
    }
}
