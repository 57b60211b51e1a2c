/*
 * Builds a planogram grid inside a given TableLayout: a header row with one title per rack, then
 * one row per shelf index, where each rack cell holds a shelf number label and one block per
 * product that repeats the product image by its horizontal and vertical facings.
 * generatePlanogramTable rebuilds the grid and records each image with its product, and each
 * product block, so that applyZoom can later resize them for a new scale without a rebuild.
 * Tapping a product block turns it orange, clears the previously tapped block and passes the
 * product to the listener. The current scale drives both image sizes and the padding from
 * getPaddings, so scale must be set before padding is computed.
 */
package ru.pelraro.android.optimum.core.recognition.ui.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.recognition.ui.PlanogramViewPageData;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;

public class PlanogramTableHelper {

    /**
     * Receives the product whose block was tapped.
     */
    public interface PlanogramProductClicked {
        void onClicked(PlanogramViewPageData.ShelfProduct product);
    }

    /**
     * Divisor applied to the scaled padding dimension in getPaddings, so at scale 1 the padding is
     * half the resource value.
     */
    private static final float PADDINGS_ZOOM_FACTOR = 2f;

    private final TableLayout _table;
    private final PlanogramProductClicked _listener;

    /**
     * Product block currently highlighted; its background is removed when another block is tapped.
     */
    private TableLayout selected = null;
    /**
     * Zoom factor multiplied into product width, height and padding.
     */
    private float scale = 1;

    /**
     * Each ImageView created for a product facing, paired with its product so applyZoom can
     * recompute the view size from the product dimensions.
     */
    private final List<Pair<ImageView, PlanogramViewPageData.ShelfProduct>> images = new ArrayList<>();
    /**
     * Product blocks whose padding applyZoom resets.
     */
    private final List<TableLayout> paddings = new ArrayList<>();

    public PlanogramTableHelper(TableLayout table, PlanogramProductClicked listener) {
        _table = table;
        _listener = listener;
    }

    /**
     * Clears the table and the image list before building, so a second call replaces the previous
     * grid; null content leaves an empty table but still refreshes scale.
     */
    public void generatePlanogramTable(PlanogramViewPageData.PlanogramContent content) {

        _table.removeAllViews();
        images.clear();
        final Context context = _table.getContext();
        // Read before getPaddings because the padding depends on scale.
        scale = PlanogramViewPageData.getScale(context);

        if (content == null) {
            return;
        }
        final int pxShelfSize = context.getResources().getDimensionPixelSize(R.dimen.shelf_size);
        final int pxPaddings = getPaddings(context);

        TableRow headerRow = new TableRow(context);
        headerRow.setBackgroundResource(R.drawable.planogram_title_background);
        headerRow.setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.divider_vertical_dark));
        headerRow.setShowDividers(TableRow.SHOW_DIVIDER_MIDDLE);
        // Titles are numbered from 1 while the LayoutParams column is zero-based, so rack 1 sits
        // in column 0, matching the shelf cells below.
        for (int i = 1; i <= content.getRacks().size(); ++i) {
            TextView rackTitle = new TextView(context);
            TableRow.LayoutParams rackTitleParams = new TableRow.LayoutParams(i - 1);
            rackTitle.setLayoutParams(rackTitleParams);
            rackTitle.setGravity(Gravity.CENTER);
            String txtRackNumber = context.getString(R.string.rack_n, i);
            rackTitle.setText(txtRackNumber);
            TextViewCompat.setTextAppearance(rackTitle, R.style.TextAppearance_AppCompat_Menu);
            rackTitle.setTypeface(rackTitle.getTypeface(), Typeface.BOLD);
            headerRow.addView(rackTitle);
        }
        _table.addView(headerRow, 0);

        //  расчет первого индекса (с учетом префикса)
        int firstIdx = 0;
        if ((RecognitionHelper.getFirstShelfNumber() > 0) && (content.getMinShelf() == 0)) {
            firstIdx = RecognitionHelper.getFirstShelfNumber();
        }

        // Both ends of the range are inclusive; for example, min 0 and max 3 give four shelf rows
        // under the header.
        for (int shelfIndex = content.getMinShelf(); shelfIndex <= content.getMaxShelf(); ++shelfIndex) {

            TableRow tableRow = new TableRow(context);
            tableRow.setBackgroundResource(R.drawable.planogram_shelf_background);
            tableRow.setGravity(Gravity.BOTTOM);
            tableRow.setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.divider_vertical_dark));
            tableRow.setShowDividers(TableRow.SHOW_DIVIDER_MIDDLE);

            // Starts at -1 so the increment at the top of the loop gives the first rack column 0.
            int rackIdx = -1;
            for (final PlanogramViewPageData.Rack rack : content.getRacks()) {
                rackIdx++;
                final LinearLayout shelfRack = new LinearLayout(context);
                // Bottom padding of one shelf size reserves space under the products, which bottom
                // gravity keeps aligned toward that edge.
                shelfRack.setPadding(0, 0, 0, pxShelfSize);
                TableRow.LayoutParams params = new TableRow.LayoutParams(rackIdx);
                shelfRack.setLayoutParams(params);
                shelfRack.setGravity(Gravity.BOTTOM);
                tableRow.addView(shelfRack);

                TextView txtNumber = new TextView(context);
                // The label adds the firstIdx offset; with a first shelf number of 1 and min shelf
                // 0, shelf 0 is shown as 1.
                txtNumber.setText(String.valueOf(shelfIndex + firstIdx));
                TextViewCompat.setTextAppearance(txtNumber, R.style.TextAppearance_AppCompat_Medium);
                txtNumber.setTypeface(txtNumber.getTypeface(), Typeface.BOLD);
                txtNumber.setTextColor(ContextCompat.getColor(context, R.color.blue));
                txtNumber.setPadding(pxPaddings, pxPaddings, pxPaddings, pxPaddings);
                shelfRack.addView(txtNumber);

                final PlanogramViewPageData.Shelf shelf = rack.getShelves().get(shelfIndex);
                // A null shelf leaves the rack cell with only its number label.
                if (null != shelf) {
                    for (final PlanogramViewPageData.ShelfProduct product : shelf.getProducts()) {

                        final TableLayout shelfProduct = new TableLayout(context);
                        shelfProduct.setPadding(pxPaddings, pxPaddings, pxPaddings, pxPaddings);
                        paddings.add(shelfProduct);

                        final Bitmap bitmap = product.getImage();

                        // Lays out yFacing rows of xFacing images, all showing one bitmap; xFacing
                        // 3 and yFacing 2 give a 3 by 2 block of six images, and zero on either
                        // axis gives an empty block.
                        for (int i = 0; i < product.getYFacing(); ++i) {

                            final TableRow shelfProductRow = new TableRow(context);

                            for (int j = 0; j < product.getXFacing(); j++) {
                                final ImageView image = new ImageView(context);
                                image.setPadding(pxPaddings, pxPaddings, pxPaddings, pxPaddings);
                                // Each cell is the scaled product size plus padding on both sides;
                                // width 50, scale 1.5 and padding 4 give 75 + 8 = 83 px.
                                image.setLayoutParams(new TableRow.LayoutParams(
                                        Math.round(product.getWidth()*scale) + pxPaddings * 2,
                                        Math.round(product.getHeight()*scale) + pxPaddings * 2));

                                images.add(new Pair<>(image, product));

                                image.setImageBitmap(bitmap);
                                image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                shelfProductRow.addView(image);
                            }

                            shelfProduct.addView(shelfProductRow);
                        }

                        shelfProduct.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The old highlight is cleared before the new one is set, so only
                                // one block is orange at a time; tapping the same block again
                                // keeps it orange and calls the listener again.
                                if (selected != null) {
                                    selected.setBackground(null);
                                }

                                selected = shelfProduct;
                                shelfProduct.setBackgroundColor(ContextCompat.getColor(context, R.color.orange));
                                _listener.onClicked(product);
                            }
                        });
                        shelfRack.addView(shelfProduct);
                    }
                }
            }

            // Shelf rows are inserted after the header, offset from the min shelf so the index
            // never passes the current row count.
            _table.addView(tableRow, shelfIndex - content.getMinShelf() + 1);
        }
    }

    private int getPaddings(Context context) {
        Resources res = context.getResources();
        int paddingPx = res.getDimensionPixelSize(R.dimen.planogram_paddings);
        // Scales the planogram_paddings dimension by zoom, divides by PADDINGS_ZOOM_FACTOR and
        // keeps at least 4 px; 16 px at scale 1 gives 8, while scale 0.25 gives 2, raised to 4.
        return Math.max(4, Math.round(paddingPx * scale / PADDINGS_ZOOM_FACTOR));
    }

    /**
     * Stores the scale at once but resizes views in a runnable posted to the table; the runnable
     * reads the field when it runs, so two quick calls both apply the latest scale.
     */
    public void applyZoom(float scale) {

        this.scale = scale;

        _table.post(new Runnable() {
            @Override
            public void run() {
                Context context = _table.getContext();
                int paddings = getPaddings(context);

                for (Pair<ImageView, PlanogramViewPageData.ShelfProduct> item  : images) {
                    // Uses the same size formula as generatePlanogramTable, so zoomed images match
                    // freshly built ones.
                    item.first.setLayoutParams(new TableRow.LayoutParams(
                            Math.round(item.second.getWidth()*PlanogramTableHelper.this.scale) + paddings * 2,
                            Math.round(item.second.getHeight()*PlanogramTableHelper.this.scale) + paddings * 2));
                    item.first.setPadding(paddings, paddings, paddings, paddings);
                }

                for (TableLayout layout : PlanogramTableHelper.this.paddings) {
                    layout.setPadding(paddings, paddings, paddings, paddings);
                }
            }
        });
    }
}
