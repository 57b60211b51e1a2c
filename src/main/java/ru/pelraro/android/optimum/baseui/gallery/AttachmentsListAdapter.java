/*
 * Shows a grid of file cards. Each bound card gets click, long-click and toolbar-menu handlers, a
 * thumbnail or extension label, a title and an error border. A click on a card whose file is
 * missing but downloadable starts or stops a download loader instead of calling the click
 * listener. Loaders are keyed by adapter position, so the position ties a card to its running
 * download. setImageCardView derives the card's look from whether the file exists and whether a
 * loader is running. It runs on bind, when a download starts or stops and when one finishes, so
 * the card follows the current state.
 */
package ru.pelraro.android.optimum.baseui.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.common.util.FileUtils;

public class AttachmentsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context _context;
    private final IItemClickListener _listener;
    private final LoaderManager _loaderManager;
    /**
     * Items in adapter order. A position indexes this list and is also the loader id for that
     * item's download.
     */
    private List<IFileItem> _list;
    private IItemLongClickListener _longListener;
    private IItemMenuClickListener _menuListener;
    /**
     * Zero means no toolbar menu. It is checked together with _menuListener in onBindViewHolder.
     */
    private int _menuResId;
    private final ScaleToFitWidthHeightTransform scaleTransform = new ScaleToFitWidthHeightTransform(1024, false);

    public AttachmentsListAdapter(Context context, IItemClickListener listener, LoaderManager loaderManager) {
        _context = context;
        _listener = listener;
        _list = new ArrayList<>();
        _loaderManager = loaderManager;
    }

    public void setOnItemLongClickListener(IItemLongClickListener listener) {
        _longListener = listener;
    }

    /**
     * Takes effect on the next bind only, so cards already on screen keep their old menu until
     * they are rebound.
     */
    public void setOnItemMenuListener(int menuResId, IItemMenuClickListener listener) {
        _menuResId = menuResId;
        _menuListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the layout file
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.baseui_item_attachment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The lambdas below capture this item and this bind-time position.
        final IFileItem item = _list.get(position);

        if (_listener != null) {
            viewHolder.cardView.setOnClickListener(v -> {
                // A missing but downloadable file turns the click into a download toggle. The
                // listener only sees items whose file exists or that cannot be downloaded.
                if (!isFileExists(item) && item.canDownload()) {
                    downloadImage(viewHolder, item, position);
                } else {
                    _listener.onClick(item);
                }
            });
        }

        if (_longListener != null)
            viewHolder.cardView.setOnLongClickListener(v -> _longListener.onLongClick(viewHolder.cardView, item));

        // Holders are recycled, so the previous item's menu is cleared first. Without this,
        // inflating again would append duplicate entries.
        viewHolder.toolbar.getMenu().clear();
        if (_menuResId != 0 && _menuListener != null) {
            viewHolder.toolbar.inflateMenu(_menuResId);
            viewHolder.toolbar.setOnMenuItemClickListener(menu -> _menuListener.onItemMenuClick(menu, item));
        }
        setImageCardView(viewHolder, item, position);
    }

    private void setImageCardView(ViewHolder holder, IFileItem fileItem, int position) {
        // The loader id equals the position, as in downloadImage. A non-null loader means a
        // download was started for this position and not yet destroyed.
        Loader<Unit> loader = _loaderManager.getLoader(position);
        boolean fileExists = isFileExists(fileItem);

        // The spinner is hidden when the file is present, and any leftover loader is destroyed. It
        // is shown while a loader exists and is not abandoned, and hidden otherwise.
        if (fileExists) {
            holder.loadingIndicator.setVisibility(View.GONE);
            if (loader != null)
                _loaderManager.destroyLoader(position);
        } else if (loader != null) {
            if (loader.isAbandoned()) {
                holder.loadingIndicator.setVisibility(View.GONE);
            } else {
                holder.loadingIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            holder.loadingIndicator.setVisibility(View.GONE);
        }

        // cancel old scaling
        Picasso.get().cancelRequest(holder.thumbnail);
        File file = new File(fileItem.getPathName());
        // Three cases: an existing image is loaded scaled, with the empty drawable on load
        // failure; a missing downloadable file shows the download icon; anything else shows the
        // extension text, or "?" when getExtension gives null or empty.
        if (fileItem.isImage() && isFileExists(fileItem)) {
            holder.icon.setVisibility(View.GONE);
            Picasso.get()
                    .load(file)
                    .transform(scaleTransform)
                    .error(R.drawable.baseui_empty)
                    .into(holder.thumbnail);
            holder.thumbnail.setVisibility(View.VISIBLE);
        } else if (!isFileExists(fileItem) && fileItem.canDownload()) {
            holder.thumbnail.setImageResource(R.drawable.baseui_action_download);
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.thumbnailQuality.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            String ext = FileUtils.getExtension(fileItem.getFileName());
            if (ext == null || ext.isEmpty())
                ext = "?";
            holder.icon.setText(ext);
            holder.thumbnail.setVisibility(View.GONE);
        }

        // Sizing needs the parent's measured size, so it waits for the next layout pass and
        // removes itself after one run. A fresh listener is added on every bind.
        holder.thumbnail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.thumbnail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
                View parent = (View) holder.thumbnail.getParent();
                int parentWidth = parent.getWidth();
                int parentHeight = parent.getHeight();

                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                int width, height;
                if (isFileExists(fileItem) || !fileItem.canDownload()) {
                    width = parentWidth;
                    height = parentHeight;
                    params.removeRule(RelativeLayout.ALIGN_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                } else {
                    // The download icon takes 30% of the parent and sits at the bottom: a 400x300
                    // parent gives a 120x90 icon. Real thumbnails take the full parent size,
                    // aligned to the top.
                    width = (int) (parentWidth * 0.3);
                    height = (int) (parentHeight * 0.3);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE);
                }
                params.width = width;
                params.height = height;
                holder.thumbnail.setLayoutParams(params);
            }
        });

        if (fileItem.isQualityOk())
            holder.thumbnailQuality.setVisibility(View.GONE);

        setTitle(fileItem, file, holder);

        holder.errorBorder.setVisibility(fileItem.isError() ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles the download for this position. An existing loader is destroyed, which stops the
     * download; otherwise a loader is created and forced to start. Either way the card is redrawn
     * at the end, so the spinner follows the new loader state.
     */
    private void downloadImage(ViewHolder holder, IFileItem fileItem, int position) {
        Loader<Unit> loader = _loaderManager.getLoader(position);
        if (loader != null) {
            _loaderManager.destroyLoader(position);
        } else {
            _loaderManager.initLoader(position, null, new LoaderManager.LoaderCallbacks<Unit>() {
                @NonNull
                @Override
                public Loader<Unit> onCreateLoader(int i, @Nullable Bundle bundle) {
                    return new ImageLoadTask(_context, fileItem);
                }

                @Override
                public void onLoadFinished(@NonNull Loader<Unit> loader, Unit item) {
                    // The result carries nothing, so success is judged only by the file now
                    // existing on disk.
                    if (isFileExists(fileItem)) {
                        // The holder may have been recycled for another item since the download
                        // began. It is only touched while it still shows this position.
                        if (holder.getAdapterPosition() == position)
                            setImageCardView(holder, fileItem, position);
                    } else {
                        // On failure the loader is dropped so a later click starts a fresh one,
                        // and the visible card shows the sad icon.
                        _loaderManager.destroyLoader(position);
                        if (holder.getAdapterPosition() == position) {
                            holder.loadingIndicator.setVisibility(View.GONE);
                            holder.thumbnail.setImageResource(R.drawable.ic_sad);
                        }
                    }
                }

                @Override
                public void onLoaderReset(@NonNull Loader<Unit> loader) {
                    if (holder.getAdapterPosition() == position)
                        setImageCardView(holder, fileItem, position);
                }
            }).forceLoad();
        }

        setImageCardView(holder, fileItem, position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return _list.size();
    }

    /**
     * Stores the reference without notifying, so the caller must refresh the adapter.
     */
    public void setFiles(List<IFileItem> list) {
        _list = list;
    }

    public List<IFileItem> getFiles() {
        return _list;
    }

    public interface IItemClickListener {
        void onClick(IFileItem fileItem);
    }

    public interface IItemLongClickListener {
        boolean onLongClick(View view, IFileItem fileItem);
    }

    public interface IItemMenuClickListener {
        boolean onItemMenuClick(MenuItem item, IFileItem fileItem);
    }

    /**
     * Caches the card's child views once per inflated layout, so binding does not search the view
     * tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public ImageView thumbnail;
        public ImageView thumbnailQuality;
        public TextView icon;
        public Toolbar toolbar;
        public ProgressBar loadingIndicator;
        public View errorBorder;

        public ViewHolder(@NonNull View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);

            thumbnail = view.findViewById(R.id.thumbnail);
            thumbnailQuality = view.findViewById(R.id.thumbnail_quality_sad);
            icon = view.findViewById(R.id.icon);
            toolbar = view.findViewById(R.id.card_toolbar);
            errorBorder = view.findViewById(R.id.errorBorder);
            loadingIndicator = view.findViewById(R.id.loading_indicator);
        }
    }

    /**
     * Only a regular file counts; a directory at the path or a missing file gives false.
     * getPathName must not return null, because the File constructor throws NullPointerException
     * on a null path.
     */
    private static boolean isFileExists(IFileItem fileItem) {
        File file = new File(fileItem.getPathName());
        return file.exists() && file.isFile();
    }

    /**
     * Falls back to the file name only when the comment is null or empty and the path is a regular
     * file. Otherwise the toolbar gets the comment as it is, possibly null or empty.
     */
    private static void setTitle(IFileItem fileItem, File file, ViewHolder viewHolder) {
        String title = fileItem.getComment();
        if ((title == null || title.isEmpty()) && file != null && file.isFile())
            title = file.getName();
        viewHolder.toolbar.setTitle(title);
    }

}
