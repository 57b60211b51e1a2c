/*
 * Drives a shelf recognition document on a registered device from the documents list to its
 * barcode dialog. The documents list creates the document, and its view opens through the
 * manifest. A tap on a content row's flags image opens the dialog, whose name, picture and hidden
 * barcode group are checked. The same dialog is then shown directly for a product, and the order
 * of its name, barcode picture and code is checked. Both dialogs are found by the same fragment
 * tag, so the first is dismissed before the second is shown.
 */
package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.ProductBarcodeDialogFragment;
import ru.pelraro.android.optimum.core.fragments.DocumentContentRecognitionFragment;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.supervisor.SVDocumentViewActivity;
import ru.pelraro.android.optimum.supervisor.SVDocumentsListActivity;

/** Shelf recognition documents on their screens (the device registers with the recognition licence too). */
public class RecognitionScreensTest extends RegisteredScreensTest {

    @Override
    protected String licences() {
        // The base's two licences plus one more, in the same semicolon-ended form that
        // registerDevice writes into the "Licence Type" option.
        return "164001;102001;8292001;";
    }

    /**
     * A finger's tap on the flags image of a row of a shelf recognition's content page
     * (Shelf facings, the type the recognition makes) opens the barcode dialog with the row's name
     * and the picture the server sent for it; a document type has no barcode, so the barcode group
     * is hidden. The same dialog for a product (as the content page's barcode listener shows it)
     * shows its code (AJ-1000) under the code's CODE_128 picture, below the product's name.
     */
    @Test
    public void flagsImageOfRowOpensBarcodeDialog() throws Exception {
        // Granted before the documents list opens, since the screens ask for these permissions and
        // the storage check before they are used.
        grantScreensNeeds();
        // the manifest's provider Android starts with the process: the dialog's image loader
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "ru.pelraro.android.optimum.com.squareup.picasso");
        // The drawer entry must start the documents list by the expected action, or openFromDrawer
        // fails the test.
        SVDocumentsListActivity list = openFromDrawer(R.id.nav_docs, "cdc.intent.action.DOCUMENTS_LIST", SVDocumentsListActivity.class);
        // Starts a new document of type 16000100 for client 1001 through the same runner the list
        // uses; false is passed through as is.
        DocumentRunner.create(list, 1001, 16000100, false);
        // Until the runner has started the document view, there is no intent to take from the
        // list.
        waitFor("document view started", () -> shadowOf(list).peekNextStartedActivity() != null);
        // Takes (and so removes) the intent the list started, and opens the screen it resolves to.
        SVDocumentViewActivity screen = open(shadowOf(list).getNextStartedActivity(), SVDocumentViewActivity.class);
        // The document view's pages; the row looked up below sits on the last one.
        ViewPager pages = screen.findViewById(R.id.viewPager);
        // Count minus one is the last page; false switches without the paging animation.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        View[] row = new View[1];
        // A one-element array lets the lambda hand the found row out; findRow lays the list out
        // each round until the row's adapter has produced it.
        waitFor("the content page's row", () -> (row[0] = findRow(screen.findViewById(R.id.container_editor), "Shelf facings")) != null);
        View flags = row[0].findViewById(R.id.image_flags);
        // Taps through the window at the image's centre, so the row's own touch handling runs as
        // it would for a finger.
        MapScreensTest.tap(screen, flags, new Point(flags.getWidth() / 2, flags.getHeight() / 2));

        // Idles first, so the fragment transaction that adds the dialog has run before the lookup.
        View dialog = shownDialog(screen);
        assertEquals("Shelf facings", ((TextView) dialog.findViewById(R.id.product_name)).getText().toString());
        ImageView picture = dialog.findViewById(R.id.product_image);
        // The image loader works off the main thread; each round idles the looper 100 ms and
        // sleeps 20 ms, at most 100 rounds (about 12 s), until the drawable is the server's
        // 96-pixel-wide picture.
        for (int i = 0; i < 100 && picture.getDrawable().getIntrinsicWidth() != 96; i++) { // loaded in the background
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("the server's 96x64 picture", 96, picture.getDrawable().getIntrinsicWidth());
        assertEquals(View.VISIBLE, picture.getVisibility());
        // A document type has no barcode, so its whole barcode group is GONE, not merely empty.
        assertEquals(View.GONE, dialog.findViewById(R.id.barcode).getVisibility());
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ProductBarcodeDialogFragment")).dismiss();

        // The content page's fragment, which the dialog is shown from; get() throws
        // NoSuchElementException if the view has no such fragment.
        Fragment content = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DocumentContentRecognitionFragment).findFirst().get();
        // Builds a product item with name "Apple Juice", code "AJ-1000" and full name "Apple Juice
        // 1 l". The dialog is expected to show the full name, not the short one.
        ProductBarcodeDialogFragment.show(content, new ProductContentInfo(
                new ProductTreeItem(null, 2001, 1, 0, "Apple Juice", "AJ-1000", "Apple Juice 1 l")), 1001, 0, null);
        // Looked up again by the same tag, now naming the product's dialog, since the earlier one
        // was dismissed.
        dialog = shownDialog(screen);
        TextView name = dialog.findViewById(R.id.product_name), code = dialog.findViewById(R.id.product_barcode_text);
        ImageView bars = dialog.findViewById(R.id.product_barcode);
        assertEquals("Apple Juice 1 l", name.getText().toString());
        assertEquals("AJ-1000", code.getText().toString());
        // A drawable on the barcode view shows that the code's picture was generated.
        assertNotNull(bars.getDrawable());
        // Screen rectangles, so that the checks below compare positions across different parents.
        Rect nameAt = shownAt(name), barsAt = shownAt(bars), codeAt = shownAt(code);
        // Both the barcode and the code must have a size, and they must stack top to bottom as
        // name, bars, code. Touching edges (bottom equal to the next top) pass.
        assertTrue(nameAt + " " + barsAt + " " + codeAt, !barsAt.isEmpty() && !codeAt.isEmpty()
                && nameAt.bottom <= barsAt.top && barsAt.bottom <= codeAt.top);
    }

    /** The window of the barcode dialog the screen shows. */
    private static View shownDialog(SVDocumentViewActivity screen) {
        // Lets the pending fragment transaction commit, so that the tag lookup sees the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ProductBarcodeDialogFragment");
        assertNotNull("barcode dialog", dialog);
        // The decor view holds the dialog's whole window, so its ids are found from there.
        return dialog.getDialog().getWindow().getDecorView();
    }
}
