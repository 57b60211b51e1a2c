/*
 * Shows agent history items in a RecyclerView. Items of type Documents get a document row and all
 * other types get a common row. The view type is the item type's ordinal, which onCreateViewHolder
 * compares back to pick the layout and holder class. Every holder first binds the item's time in
 * the base class, then fills its own fields. Only document rows react to clicks, handing the
 * clicked item to the listener passed to the constructor.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.AgentHistoryData.HistoryItem;
import ru.pelraro.android.optimum.core.data.AgentHistoryData.HistoryItemType;
import ru.pelraro.android.optimum.logic.DocumentInfo;

public class AgentHistoryAdapter extends RecyclerView.Adapter<AgentHistoryAdapter.AbstractViewHolder> {

    /**
     * Owned by the adapter; setItems copies the caller's items into it rather than keeping the
     * caller's list.
     */
    private List<HistoryItem> _items = new ArrayList<>();
    private IHistoryItemClickListener _clickListener;

    public AgentHistoryAdapter(IHistoryItemClickListener listener) {
        super();
        _clickListener = listener;
    }

    /**
     * Does not notify RecyclerView, so rows on screen change only when a refresh is triggered
     * elsewhere.
     */
    public void setItems(List<HistoryItem> items) {
        _items.clear();
        _items.addAll(items);
    }

    public HistoryItem getItem(int position) {
        return _items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is used as view type, and onCreateViewHolder compares against the same
        // ordinal, so the numbers stay consistent even if constants are reordered.
        return getItem(position).getType().ordinal();
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HistoryItemType.Documents.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_agent_history_doc, parent, false);
            return new DocumentViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_agent_history_common, parent, false);
            return new CommonViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        holder.bindIt(getItem(position));
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    abstract class AbstractViewHolder extends RecyclerView.ViewHolder {
        TextView _time;

        public AbstractViewHolder(View view) {
            super(view);
            _time = (TextView) view.findViewById(R.id.date);

            // isClickable is called from this base constructor, before subclass fields are
            // assigned, so overrides must return a constant and not read their own fields.
            if (isClickable()) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time rather than bind time, so it follows
                        // later moves. NO_POSITION during layout changes drops the click.
                        int position = getAdapterPosition();
                        if (_clickListener != null && position != RecyclerView.NO_POSITION) {
                            _clickListener.clickOnItem(getItem(position));
                        }
                    }
                });
            }
        }

        void bindIt(HistoryItem item) {
            _time.setText(ToString.time(item.getDate()));
        }

        boolean isClickable() {
            return false;
        }
    }

    private class DocumentViewHolder extends AbstractViewHolder {
        TextView _title;
        TextView _client;
        TextView _profit;
        ImageView _icon;

        DocumentViewHolder(View view) {
            super(view);

            _title = (TextView) view.findViewById(R.id.title);
            _profit = (TextView) view.findViewById(R.id.profit);
            _client = (TextView) view.findViewById(R.id.client);
            _icon = (ImageView) view.findViewById(R.id.icon);
        }

        @Override
        void bindIt(HistoryItem item) {
            super.bindIt(item);

            // Items whose object is null or not a DocumentInfo leave title, client, amount and
            // icon as last bound, since a recycled view is not cleared here.
            Object obj = item.getObject();
            if (obj != null) {
                if (obj instanceof DocumentInfo) {
                    DocumentInfo doc = (DocumentInfo) obj;
                    // For example, type text T and number 15 give "T #15".
                    String title = doc.getTypeDoc() + " #" + doc.getNumberDoc();
                    _title.setText(title);
                    _client.setText(doc.getClient());
                    double summ = doc.getSumm();

                    // Zero or negative sums hide the amount view instead of showing it.
                    if (summ > 0) {
                        _profit.setVisibility(View.VISIBLE);
                        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                        symbols.setGroupingSeparator(' ');
                        // Groups thousands with a space and keeps up to two decimals, using the
                        // default locale's decimal sign. For example, 1234567.891 becomes "1 234
                        // 567.89" where the decimal sign is a dot.
                        DecimalFormat format = new DecimalFormat("###,###.##", symbols);
                        _profit.setText(format.format(summ));
                    } else
                        _profit.setVisibility(View.GONE);

                    ShapeDrawable circle = new ShapeDrawable(new OvalShape());

                    // Document type id 1 gets a green circle; every other id gets blue.
                    if (doc.getDocTypeId() == 1) {
                        circle.getPaint().setColor(Color.GREEN);
                        _icon.setBackgroundDrawable(circle);
                    } else {
                        circle.getPaint().setColor(Color.BLUE);
                        _icon.setBackgroundDrawable(circle);
                    }
                }
            }

        }

        @Override
        boolean isClickable() {
            return true;
        }
    }

    private class CommonViewHolder extends AbstractViewHolder {
        TextView _text;
        ImageView _icon;

        CommonViewHolder(View view) {
            super(view);

            _text = (TextView) view.findViewById(R.id.text);
            _icon = (ImageView) view.findViewById(R.id.icon);
        }

        @Override
        void bindIt(HistoryItem item) {
            super.bindIt(item);
            _text.setText(item.getMessage());

            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            // Common rows always show the same grey circle with the sync image, whatever their
            // type.
            circle.getPaint().setColor(Color.LTGRAY);
            _icon.setBackgroundDrawable(circle);
            _icon.setImageResource(R.drawable.history_sync);
        }
    }


    public interface IHistoryItemClickListener {
        void clickOnItem(HistoryItem item);
    }
}
