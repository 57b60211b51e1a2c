/*
 * Shows an event's history entries as rows, one per entry, and each entry is a status change, an
 * attachment, a photo or a comment. setData swaps in a new list and redraws, and getView delegates
 * every row to createDefaultView. That method reuses a row through a holder, attaches click and
 * long-click handlers that pass the row's entry to the listener, and picks a label, colour,
 * message and icon by entry type. Photo entries load their image from a local file with Picasso
 * into the row, and every other type hides the photo view.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.events.IEventHistoryItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

@SuppressLint("InflateParams")
public class EventHistoryAdapter extends BaseAdapter {

    private Fragment _parent;
    private Context _context;
    private LayoutInflater _inflater;
    private List<IEventHistoryItem> _items;
    private boolean _readOnly = false;
    private IHistoryClickListener _listener;

    public EventHistoryAdapter(Fragment parent, IHistoryClickListener listener) {
        _parent = parent;
        _inflater = LayoutInflater.from(_parent.getActivity());
        _items = new ArrayList<>();
        _context = _parent.getContext();
        _listener = listener;
    }

    public void setReadOnly(boolean readonly) {
        _readOnly = readonly;
    }

    public int getCount() {
        // The list may be null after setData, in which case the adapter shows no rows.
        return _items != null ? _items.size() : 0;
    }

    public long getItemId(int position) {
        return -1;
    }

    public IEventHistoryItem getItem(int position) {
        // A position outside the list gives null instead of throwing.
        if (position >= 0 && position < getCount()) {
            return _items.get(position);
        }
        return null;
    }

    /**
     * The view type is the ordinal of the entry's history type, or -1 for a position outside the
     * list.
     */
    @Override
    public int getItemViewType(int position) {
        IEventHistoryItem item = getItem(position);
        return item != null ?
                item.getType().ordinal()
                : -1;
    }

    @Override
    public int getViewTypeCount() {
        return PropertyItem.Type.values().length;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View v, ViewGroup parent) {
        return createDefaultView(getItem(position), v);
    }

    /**
     * The item is final because the click handlers below capture it.
     */
    protected View createDefaultView(final IEventHistoryItem item, View v) {
        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = _inflater.inflate(R.layout.item_event_history_common, null);
            holder.background = v.findViewById(R.id.item_background);
            holder.name = (TextView) v.findViewById(R.id.text_title);
            holder.author = (TextView) v.findViewById(R.id.text_author);
            holder.status = (TextView) v.findViewById(R.id.text_type);
            holder.date = (TextView) v.findViewById(R.id.text_date);
            holder.icon = (ImageView) v.findViewById(R.id.icon);
            holder.photo = (ImageView) v.findViewById(R.id.image_photo);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // The handlers are set again on each bind so that a recycled row reports its current entry
        // rather than the entry it last showed. With no listener, no handlers are attached.
        if (_listener != null) {
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _listener.onClick(item);
                }
            });
            holder.background.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return _listener.onLongClick(v, item);
                }
            });
        }

        holder.author.setText(item.getAuthorName());

        int image = 0;
        int status = 0;
        int color = 0;
        String message = "";
        // Each case picks the type label, the text colour, the message and the icon. The default
        // branch covers comments and any other type, and shows the entry's own text in black.
        switch (item.getType()) {
            case Status:
                status = R.string.event_history_status;
                color = R.color.black_pale;
                // Event status attribute
                Attribute attr = Attribute.create(Attributes.ID.ATTR_EVENT_STATE);
                // The status name comes from the event-state attribute's value for this entry's
                // status. If the attribute or the value cannot be found, the message stays empty.
                if (attr != null) {
                    AttributeValue val = attr.value(item.getStatus());
                    message = val != null ? _context.getString(R.string.event_history_status_text, val.name()) : "";
                }
                image = R.drawable.ic_type_status;
                break;
            case Attachment:
                status = R.string.event_history_file;
                color = R.color.black_pale;
                // Only the file's last path segment is shown, not the full path.
                message = _context.getString(R.string.event_history_file_text,
                        getFileName(item.getFullFileName()));
                image = R.drawable.ic_type_attachment;
                break;
            case Photo:
                status = R.string.event_history_photo;
                color = R.color.black_pale;
                message = _context.getString(R.string.event_history_photo_text,
                        getFileName(item.getFullFileName()));
                image = R.drawable.ic_type_photo;
                break;
            default:
                status = R.string.event_history_comment;
                message = item.getText();
                color = R.color.black;
                image = R.drawable.ic_type_comment;
                break;
        }

        holder.name.setText(message);
        holder.name.setTextColor(ContextCompat.getColor(_context, color));
        holder.status.setText(status);
        // INVISIBLE keeps the date's space in the layout, so rows without a date keep the same
        // alignment.
        if (item.getDate() != null) {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(String.format("%s %s",
                    DateFormat.getDateFormat(_context).format(item.getDate()),
                    DateFormat.getTimeFormat(_context).format(item.getDate())));
        } else {
            holder.date.setVisibility(View.INVISIBLE);
        }
        holder.icon.setImageResource(image);

        // A recycled row may still have a pending load for an earlier photo; cancelling it stops
        // that image from landing in this row.
        Picasso.get().cancelRequest(holder.photo);
        if (item.getType() == IEventHistoryItem.EventHistoryType.Photo) {
            holder.photo.setVisibility(View.VISIBLE);
            final File file = new File(item.getFullFileName());
            final ViewHolder viewHolder = holder;
            Picasso.get()
                    .load(file)
                    .fit()
                    .centerInside()
                    .into(holder.photo, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            // On failure the same file is loaded once more with an error drawable,
                            // so a second failure shows R.drawable.empty instead of a blank view.
                            Picasso.get()
                                    .load(file)
                                    .error(R.drawable.empty)
                                    .into(viewHolder.photo);
                        }
                    });
        } else {
            // GONE removes the photo's space for types other than Photo.
            holder.photo.setVisibility(View.GONE);
        }

        return v;
    }

    public interface IHistoryClickListener {
        void onClick(IEventHistoryItem item);

        /**
         * The return value is passed back to the view's long-click handling, where true means the
         * press was consumed.
         */
        boolean onLongClick(View v, IEventHistoryItem item);
    }

    static class ViewHolder {
        View background;
        TextView name;
        TextView status;
        TextView author;
        TextView date;
        ImageView icon;
        ImageView photo;
    }

    public void setData(List<IEventHistoryItem> items) {
        // The list is stored as given and may be null; getCount treats null as empty.
        _items = items;
        notifyDataSetChanged();
    }

    /**
     * Returns the last segment of the path; for example, "/a/b/photo.jpg" gives "photo.jpg".
     */
    private String getFileName(String path) {
        java.io.File file = new java.io.File(path);
        return file.getName();
    }
}
