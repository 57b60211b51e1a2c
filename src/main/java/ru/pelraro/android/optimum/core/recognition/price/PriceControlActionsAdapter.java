/*
 * Shows price-control actions as cards in a RecyclerView, each with a product image, a title, an
 * optional subtitle, prices and three action buttons. onBindViewHolder decides for each item
 * whether its card is hidden: either the action is not visible, or it does not match the planogram
 * filter set through setActionFilter. Hidden cards are collapsed to zero size rather than removed
 * from the list. Bits in flags hide the prices or the print button, and showCode picks what the
 * subtitle shows. Taps are reported to the ClickListener, and the action buttons respond only for
 * points whose state is 0.
 */
package ru.pelraro.android.optimum.core.recognition.price;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.recognition.ui.RealogramViewData;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.recognition.PriceControlAction;
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PriceControlActionsAdapter
        extends RecyclerView.Adapter<PriceControlActionsAdapter.ViewHolder> {

    /**
     * These are bit flags, so both can be combined, e.g. FLAG_HIDE_PRICE | FLAG_HIDE_PRINT = 3.
     */
    public static final int FLAG_HIDE_PRICE = 1;
    public static final int FLAG_HIDE_PRINT = 1 << 1;

    private final List<PriceControlAction> states;
    private final LayoutInflater inflater;
    private final ClickListener clickListener;
    private final int flags;
    /**
     * Selects the subtitle: 1 shows the point's autoID, 2 a text hint from the database, 3 a
     * barcode from the database. Any other value shows no subtitle.
     */
    private final int showCode;
    /**
     * When null, cards are hidden only by the action's own visibility.
     */
    private RealogramViewData.PlanogramFilter planogramFilter = null;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Copy of the adapter's flags, read by updateSnackPriceControlMenu.
         */
        final int flags;
        final View background;
        final ImageView packshot;
        final TextView title;
        final TextView subtitle;
        final TextView price;
        final TextView neededPrice;
        final ImageView menuFixed;
        final ImageView menuPrint;
        final ImageView menuDenied;

        ViewHolder(View itemView, int flags) {
            super(itemView);

            this.flags = flags;

            background = itemView.findViewById(R.id.snackBackround);
            packshot = (ImageView) itemView.findViewById(R.id.ivSnackbarPackshot);
            title = (TextView) itemView.findViewById(R.id.tvSnackbarTitle);
            subtitle = (TextView) itemView.findViewById(R.id.tvSnackbar);
            price = (TextView) itemView.findViewById(R.id.tvSnackbarPrice);
            neededPrice = (TextView) itemView.findViewById(R.id.tvSnackbarNeededPrice);
            menuFixed = (ImageView) itemView.findViewById(R.id.snackFixed);
            menuPrint = (ImageView) itemView.findViewById(R.id.snackPrint);
            menuDenied = (ImageView) itemView.findViewById(R.id.snackDenied);
        }

        /**
         * скрыть карточку в списке <br>
         * действие можно отменить в {@link #show()}
         */
        public void hide() {
            // The item keeps its adapter position, and zero-size layout params together with GONE
            // leave no gap. A recycled holder stays collapsed until show() restores the params.
            itemView.setVisibility(View.GONE);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }

        public void show() {
            itemView.setVisibility(View.VISIBLE);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        private void updateSnackPriceControlMenu(Context context,
                                                 final PriceControlAction item,
                                                 final ClickListener clickListener) {
            // State 0 means not yet processed. States 1 to 3 pick the button at index state - 1 in
            // menuButtons.
            int state = item.getPoint().getState();

            // The array order must match the state numbering: Fixed for 1, Print for 2, Denied for
            // 3.
            View[] menuButtons = {menuFixed, menuPrint, menuDenied};

            // Example: state 2 leaves only the print icon visible. A state outside 1 to 3 hides
            // all three buttons.
            if (state != 0) {
                // already processed: show only the icon matching the state, disabled
                int size = context.getResources().getDimensionPixelSize(
                        R.dimen.price_control_icon_small);

                for (int i = 0; i < 3; i++) {
                    View button = menuButtons[i];


                    // Listeners are cleared because the holder may have been bound earlier to an
                    // unprocessed item with active buttons.
                    button.setOnClickListener(null);
                    button.setEnabled(false);
                    if (i == state - 1) {
                        button.setVisibility(View.VISIBLE);
                        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                    } else {
                        button.setVisibility(View.GONE);
                    }
                }
            } else {

                int size = context.getResources().getDimensionPixelSize(
                        R.dimen.minSizeClickableElement);


                for (int i = 0; i < 3; i++) {

                    View button = menuButtons[i];

                    // Print is hidden when FLAG_HIDE_PRINT is set or the needed price is not
                    // positive. For example, neededPrice 0 leaves only Fixed and Denied.
                    if (button == menuPrint
                            && ((flags & FLAG_HIDE_PRINT) != 0
                            || item.getPoint().getNeededPrice() <= 0 )) {
                        button.setVisibility(View.GONE);
                    } else {
                        // Buttons are re-enabled and resized because a previous binding may have
                        // disabled them and shrunk them to icon size.
                        button.setEnabled(true);
                        button.setVisibility(View.VISIBLE);
                        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                    }
                }

                if (clickListener != null) {
                    menuFixed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getAdapterPosition is read at click time, so the reported position
                            // follows any later changes to the list.
                            clickListener.onMenuClick(Menu.Fixed, item, getAdapterPosition());
                        }
                    });
                    // This check uses only the flag. When print is hidden because the needed price
                    // is not positive, the listener is still attached, but the button cannot be
                    // tapped.
                    if ((flags & FLAG_HIDE_PRINT) == 0) {
                        menuPrint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickListener.onMenuClick(Menu.Print, item, getAdapterPosition());
                            }
                        });
                    }
                    menuDenied.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onMenuClick(Menu.Denied, item, getAdapterPosition());
                        }
                    });
                }

            }

        }

    }

    public PriceControlActionsAdapter(Context context,
                                      List<PriceControlAction> states,
                                      ClickListener listener,
                                      int flags, int showCode) {

        this.states = states;
        inflater = LayoutInflater.from(context);
        clickListener = listener;
        this.flags = flags;
        this.showCode = showCode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.realogram_item_product_info, parent, false);

        return new ViewHolder(itemView, flags);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PriceControlAction item = states.get(position);

        boolean hide = !item.isVisible();
        if (!hide
                && planogramFilter != null) {
            // EMPTY keeps only "add" actions, and REPLACE keeps "replace" and "delete" actions.
            // Other filter values keep every visible action.
            switch (planogramFilter) {
                case EMPTY:
                    hide = item.getPoint().getActionType() != Attributes.Value.ATTR_PLANOGRAM_COMPLIANCE_ADD;
                    break;
                case REPLACE:
                    hide = item.getPoint().getActionType() != Attributes.Value.ATTR_PLANOGRAM_COMPLIANCE_REPLACE
                            && item.getPoint().getActionType() != Attributes.Value.ATTR_PLANOGRAM_COMPLIANCE_DELETE;
                    break;
                default:
                    break;
            }
        }

        // The early return skips all content binding, so a hidden card may keep stale views from
        // an earlier item; it is simply not shown.
        if (hide) {
            holder.hide();
            return;
        }

        // show() must run on every visible bind, since the holder may come from a card that was
        // collapsed.
        holder.show();

        if (clickListener != null) {
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onProductClick(item);
                }
            });
        }


        // Picasso loads the image from its file and falls back to the empty drawable if loading
        // fails.
        if (item.getImage() != null) {
            Picasso.get()
                    .load(new File(item.getImage().getFullFileName()))
                    .error(R.drawable.empty)
                    .into(holder.packshot);
            if (clickListener != null){
                holder.packshot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onPhotoClick(item.getImage());
                    }
                });
            }
        } else {
            Picasso.get().load(R.drawable.empty).into(holder.packshot);
            // The listener is cleared so a recycled image view does not open the previous item's
            // photo.
            holder.packshot.setOnClickListener(null);
        }

        holder.title.setText(item.getPoint().getText());

        // Both branches always set the typeface and the colour, because recycled holders keep
        // whatever style was set last.
        if (item.getPoint().isBold()) {
            holder.title.setTypeface(null, Typeface.BOLD);
        } else {
            holder.title.setTypeface(null, Typeface.NORMAL);
        }

        if (item.getPoint().isHighlight()) {
            holder.title.setTextColor(ContextCompat.getColor(holder.title.getContext(), R.color.red));
        } else {
            holder.title.setTextColor(ContextCompat.getColor(holder.title.getContext(), R.color.black));
        }

        String subtitleText = null;
        switch (showCode) {
            case 1:
                subtitleText = String.valueOf(item.getPoint().getAutoID());
                break;
            case 2:
                // Options 2 and 3 query the database during binding. A null or empty result leaves
                // the subtitle hidden.
                String hint = PersistentFacade.getInstance().getSingle(String.class,
                        RecognitionDbOperations.getRealogramItemText(item.getPoint().getAutoID()));
                if (hint != null && hint.length() > 0) {
                    subtitleText = hint;
                }
                break;
            case 3:
                String code = PersistentFacade.getInstance().getSingle(String.class,
                        RecognitionDbOperations.getProductBarcode(1, item.getPoint().getAutoID()));
                if (code != null && code.length() > 0) {
                    subtitleText = code;
                }
                break;
        }
        if (subtitleText != null) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(subtitleText);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        // A present price tag shows its manual price in black. A missing tag shows the "not found"
        // text in red.
        if ((flags & FLAG_HIDE_PRICE) == 0) {
            if (item.getPriceTag() != null) {
                holder.price.setText(holder.price.getContext().getString(
                        R.string.price_tag_price,
                        Double.toString(item.getPriceTag().getManualPrice())));
                holder.price.setTextColor(holder.price.getContext().getResources().getColor(R.color.black));
            } else {
                holder.price.setText(holder.price.getContext().getString(
                        R.string.price_tag_price,
                        holder.price.getContext().getString(R.string.price_tag_price_not_found)));
                holder.price.setTextColor(holder.price.getResources().getColor(R.color.red));
            }
            // The needed price line appears only for positive values.
            if (item.getPoint().getNeededPrice() > 0) {
                holder.neededPrice.setVisibility(View.VISIBLE);
                holder.neededPrice.setText(holder.neededPrice.getContext().getString(
                        R.string.price_needed_tag_price,
                        Double.toString(item.getPoint().getNeededPrice())));
                // Example: with a needed price of 10, the line is red when there is no tag or the
                // tag reports an incorrect price, and black otherwise.
                if (item.getPriceTag() == null || !item.getPriceTag().isPriceCorrect()) {
                    holder.neededPrice.setTextColor(holder.neededPrice.getResources().getColor(R.color.red));
                } else {
                    holder.neededPrice.setTextColor(holder.neededPrice.getResources().getColor(R.color.black));
                }
            } else {
                holder.neededPrice.setVisibility(View.GONE);
            }
        } else {
            // With FLAG_HIDE_PRICE set, both price lines are hidden.
            holder.price.setVisibility(View.GONE);
            holder.neededPrice.setVisibility(View.GONE);
        }

        // The menu is updated last, using the card's own context to resolve the button sizes.
        holder.updateSnackPriceControlMenu(holder.background.getContext(), item, clickListener);
    }

    @Override
    public int getItemCount() {
        // The count includes hidden actions, because they are collapsed rather than filtered out.
        return states.size();
    }

    public enum Menu {
        Fixed, Print, Denied
    }

    /**
     * The filter changes every card's visibility, so the whole list is rebound.
     */
    public void setActionFilter(RealogramViewData.PlanogramFilter filter) {
        planogramFilter = filter;
        notifyDataSetChanged();
    }

    /**
     * Receives taps on the card, the product photo and the action buttons. The buttons pass the
     * item and its current adapter position.
     */
    public interface ClickListener {
        void onProductClick(PriceControlAction item);

        void onPhotoClick(ObjectImage image);

        void onMenuClick(Menu menu, PriceControlAction item, int position);
    }
}
