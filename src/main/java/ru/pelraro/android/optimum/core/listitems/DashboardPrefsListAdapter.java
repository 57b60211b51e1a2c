/*
 * Lists dashboard cards in a RecyclerView so the user can edit dashboard preferences. Each row
 * shows the card title (with a pin for fixed cards), its description, a visibility switch and an
 * optional preferences button. The switch writes straight into the card's shell, and a touch on
 * the card asks the host to start dragging the row. The holder changes colour through the
 * touch-callback hooks while a row is selected. setData only swaps the list reference, so the
 * caller must notify the adapter itself.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.graphics.Color;
import androidx.core.view.MotionEventCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.ItemTouchCallback;
import ru.pelraro.android.optimum.core.dashboard.base.DashboardCard;
import ru.pelraro.android.optimum.core.dashboard.base.DashboardCardShell;

public class DashboardPrefsListAdapter extends RecyclerView.Adapter<DashboardPrefsListAdapter.ItemViewHolder> {

    /**
     * Called with the touched holder as soon as a finger goes down on a card, so the host can
     * begin a drag without a long press.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * hasPreferences decides whether a row shows its preferences button; onPreferencesClick
     * receives the card when that button is pressed.
     */
    public static interface OnMenuListener {
        boolean hasPreferences(DashboardCard card);
        void onPreferencesClick(DashboardCard card);
    }

    private final OnMenuListener _menuListener;
    private final OnStartDragListener _dragStartListener;
    /**
     * Held by reference from setData; the switches change the visibility of these same shell
     * objects, so the caller's list sees the edits directly.
     */
    private ArrayList<DashboardCardShell> _items = new ArrayList<>();

    private Context _context;

    public DashboardPrefsListAdapter(Context context, OnStartDragListener dragStartListener,
                                     OnMenuListener menuListener) {
        _dragStartListener = dragStartListener;
        _menuListener = menuListener;
        _context = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_prefs_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final DashboardCardShell shell = _items.get(position);
        holder.titleView.setText(shell.getCard().getTitle());
        // Fixed cards get a pin drawable at the start of the title; 0 in the other slots means no
        // drawable there.
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(shell.isFixed() ?
                R.drawable.paper_pin : 0, 0, 0, 0);
        holder.descView.setText(shell.getCard().getDescription());
        // INVISIBLE rather than GONE hides the switch of a fixed card but keeps its space, so all
        // rows stay aligned.
        holder.switcher.setVisibility(shell.isFixed() ? View.INVISIBLE : View.VISIBLE);
        // The old listener is removed before setChecked. A recycled holder would otherwise fire
        // the previous shell's listener and write this row's state into the wrong card.
        holder.switcher.setOnCheckedChangeListener(null);
        holder.switcher.setChecked(shell.isVisible());
        holder.switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shell.setVisible(isChecked);
            }
        });
        // The button is hidden when there is no menu listener or the card has no preferences;
        // otherwise a click handler bound to this row's card is attached.
        if (_menuListener == null || !_menuListener.hasPreferences(shell.getCard())) {
            holder.prefs.setVisibility(View.GONE);
        } else {
            holder.prefs.setVisibility(View.VISIBLE);
            holder.prefs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_menuListener != null) {
                        _menuListener.onPreferencesClick(shell.getCard());
                    }
                }
            });
        }

        holder.card.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_DOWN) {
                    // The drag starts on ACTION_DOWN. Returning false leaves the event unconsumed,
                    // so the card's other touch handling still runs.
                    _dragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    public void setData(ArrayList<DashboardCardShell> data) {
        // Replaces the list reference without copying it or calling notifyDataSetChanged.
        _items = data;
    }

    /**
     * Holds the row views. Through ITouchViewHolder it turns the card light grey while the touch
     * callback has it selected and white again when it is cleared.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchCallback.ITouchViewHolder {

        public final TextView titleView;
        public final TextView descView;
        public final ImageButton prefs;
        public final SwitchCompat switcher;
        public final CardView card;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = ((TextView) itemView.findViewById(R.id.text));
            descView = ((TextView) itemView.findViewById(R.id.desc));
            prefs = ((ImageButton) itemView.findViewById(R.id.prefs));
            switcher = ((SwitchCompat) itemView.findViewById(R.id.switcher));
            card = ((CardView) itemView.findViewById(R.id.card));
            // Cards start white, the same colour onItemClear restores.
            card.setCardBackgroundColor(Color.WHITE);
        }

        @Override
        public void onItemSelected() {
            card.setCardBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            card.setCardBackgroundColor(Color.WHITE);
        }
    }
}
