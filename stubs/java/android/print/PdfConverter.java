/*
 * Stand-in for the PdfConverter helper the price tag screen imports from android.print (no registry
 * serves it). Written from its caller: it lays out a PrintDocumentAdapter with the given print
 * attributes and writes all its pages as PDF into a file. It sits in android.print because it runs
 * the adapter's layout and write callbacks itself.
 */
package android.print;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class PdfConverter {

    /** Told once the file is written (success) or the layout/write failed or was cancelled. */
    public interface Callback {
        void onFinished(File file, boolean success);
    }

    private final PrintAttributes _attributes;

    public PdfConverter(PrintAttributes attributes, Context context) {
        _attributes = attributes;
    }

    /**
     * Prints the adapter's document into dir/fileName; callback may be null.
     */
    public void printNew(final PrintDocumentAdapter adapter, File dir, String fileName, final Callback callback) {
        final File file = new File(dir, fileName);
        final CancellationSignal cancellation = new CancellationSignal();
        adapter.onStart();
        adapter.onLayout(null, _attributes, cancellation, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final ParcelFileDescriptor descriptor;
                try {
                    descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (IOException e) {
                    finish(adapter, callback, file, false);
                    return;
                }
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, cancellation,
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                close(descriptor);
                                finish(adapter, callback, file, true);
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                close(descriptor);
                                finish(adapter, callback, file, false);
                            }

                            @Override
                            public void onWriteCancelled() {
                                close(descriptor);
                                finish(adapter, callback, file, false);
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                finish(adapter, callback, file, false);
            }

            @Override
            public void onLayoutCancelled() {
                finish(adapter, callback, file, false);
            }
        }, null);
    }

    private static void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException ignored) {
        }
    }

    private static void finish(PrintDocumentAdapter adapter, Callback callback, File file, boolean success) {
        adapter.onFinish();
        if (callback != null)
            callback.onFinished(file, success);
    }
}
