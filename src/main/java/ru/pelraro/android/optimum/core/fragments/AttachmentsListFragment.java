/*
 * Shows an object's attachments in a RecyclerView grid, optionally split into sections by
 * attribute, and opens them on tap. Data comes from AttachmentsListData through the
 * ProgressFragment loader; onLoadFinished turns it into items plus section headers for the
 * adapter. The column count is first set on the first global layout with a non-zero width, from
 * the view width divided by the card width, and pinch gestures then add or remove columns.
 * Subclasses can swap the data class, long-click handler, card width and comment display through
 * the protected hooks.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

import ru.pelraro.android.optimum.baseui.gallery.GalleryActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.FileOpener;
import ru.pelraro.android.optimum.core.common.ScaleGesture;
import ru.pelraro.android.optimum.core.data.AttachmentsListData;
import ru.pelraro.android.optimum.core.listitems.AttachmentsListAdapter;
import ru.pelraro.android.optimum.core.listitems.SectionAttachment;
import ru.pelraro.android.optimum.core.listitems.SectionedAttachmentsListAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.ObjectImage;

/**
 * Used for displaying attachments and photos. Gets data from AttachmentsListData and display it
 */
public class AttachmentsListFragment extends ProgressFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    public final static String KEY_CLIENT_ID = "key_client_id";
    public final static String KEY_ATTRIBUTES = "key_attributes";
    public final static String KEY_SECTIONAL_MODE = "key_sectional_mode";
    /**
     * Target card width in pixels; replaced by getCardWidth on activity creation and by the actual
     * column width after each span change.
     */
    private int _cardViewWidth = 400;
    /**
     * Zero until the first measured layout; until then span changes skip the width-based limit.
     */
    private int _screenWidth = 0;

    private boolean _useSections = false;

    protected AttachmentsListData getData() {
        return _data;
    }

    private AttachmentsListData _data;

    private RecyclerView _recyclerView;
    private SectionedAttachmentsListAdapter _adapter;
    private GridLayoutManager _layoutManager;
    private ScaleGesture _scaleGesture;

    public static Fragment getInstance(Bundle args) {
        Fragment fragment = new AttachmentsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setContentView(inflater, R.layout.fragment_common_attachments);

        _recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        _recyclerView.setHasFixedSize(true);
        setEmptyViewVisibility(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);
        setHasOptionsMenu(true);
        _cardViewWidth = getCardWidth();

        Bundle args = getArguments();

        initLoader(args);

        _useSections = args.getBoolean(KEY_SECTIONAL_MODE, false);

        // The layout manager is recreated with one column on every pass; onGlobalLayout then picks
        // the real count from the width.
        _layoutManager = new GridLayoutManager(getActivity(), 1);

        _recyclerView.setLayoutManager(_layoutManager);

        if (_data == null) {
            _data = instantiateData();
            _adapter = new SectionedAttachmentsListAdapter(getActivity(), _itemClickListener);
            _adapter.setOnItemLongClickListener(createOnItemLongListener());
            _adapter.setShowComment(isShowCardsComment());
            startLoader(getArguments());
        } else {
            // the fragment is retained and the loader is not started again,
            // so update the state manually
            setEmptyViewVisibility(_data.getItems().isEmpty());
        }

        _layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Span for header view is equal to number of columns to view in grid
                boolean isHeaderPosition = _adapter.isSectionHeaderPosition(position);
                // Returning the full span count makes each header fill a whole row.
                return isHeaderPosition ? _layoutManager.getSpanCount() : 1;
            }
        });

        _recyclerView.setAdapter(_adapter);

        _scaleGesture = new ScaleGesture(getActivity());
        // Pinch gestures on the list map to onIncreaseScale and onReduceScale below.
        _scaleGesture.registerFor(_recyclerView, _scaleChangeListener);

        // we need to have a view to be sure that we can listen to global layout changes,
        // so we call this func after onViewCreated called
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    protected AttachmentsListData instantiateData() {
        return new AttachmentsListData();
    }

    private ScaleGesture.ScaleChangeListener _scaleChangeListener = new ScaleGesture.ScaleChangeListener() {
        @Override
        public void onIncreaseScale() {
            // Each gesture step changes the grid by one column; changeLayoutManagerSpanCount
            // applies the limits.
            changeLayoutManagerSpanCount(_layoutManager.getSpanCount() + 1);
        }

        @Override
        public void onReduceScale() {
            changeLayoutManagerSpanCount(_layoutManager.getSpanCount() - 1);
        }
    };

    private void changeLayoutManagerSpanCount(int spanCount) {
        // The column count is clamped to 1..10. Once the width is known, columns are also kept at
        // least 100 px wide, e.g. 350 px gives at most 3, and never fewer than 1.
        int newSpanCount = Math.min(Math.max(spanCount, 1), 10);
        if (_screenWidth > 0 && (_screenWidth / newSpanCount) < 100) {
            newSpanCount = Math.max(_screenWidth / 100, 1);
        }

        // it means that desired span count equals currently visible
        if (_layoutManager.getSpanCount() == newSpanCount)
            return;

        _layoutManager.setSpanCount(newSpanCount);
        _adapter.notifyDataSetChanged();

        if (_screenWidth > 0) {
            // The new column width is remembered, so on a retained fragment the next first layout
            // keeps cards near this size; e.g. 1080 px at 3 columns gives 360, and a later 1920 px
            // width rounds to 5 columns.
            _cardViewWidth = _screenWidth / newSpanCount;
        }
    }

    @Override
    protected void onLoadFinished() {
        setEmptyViewVisibility(_data.getItems().isEmpty());

        ArrayList<ObjectImage> items = _data.getItems();
        ArrayList<SectionAttachment> sections = null;

        // Sections are built only in sectional mode with items present; otherwise null is passed
        // and the adapter gets no headers.
        if (items.size() > 0 && _useSections) {
            int previousAttrId = -1;
            sections = new ArrayList<>();

            SparseArray<Attribute> attributes = _data.getAttributes();

            for (int i = 0; i < items.size(); i++) {
                ObjectImage image = items.get(i);

                // A header starts wherever the attribute id differs from the previous item, so
                // grouping relies on items arriving ordered by attribute; e.g. ids 5, 5, 7, 5 give
                // headers at positions 0, 2 and 3.
                if (previousAttrId != image.getAttrId()) {
                    previousAttrId = image.getAttrId();
                    // Each item's attribute id is expected in getAttributes, since its name is
                    // read directly.
                    Attribute attribute = attributes.get(previousAttrId);
                    sections.add(new SectionAttachment(i, attribute.name()));
                }
            }
        }

        _adapter.setData(items, sections);
    }

    @Override
    protected InitableImpl getInitableData() {
        return _data;
    }

    @Override
    public void onGlobalLayout() {
        _screenWidth = getView().getMeasuredWidth();

        // A zero width means the view is not measured yet, so the listener stays registered and
        // retries on the next layout.
        if (_screenWidth > 0) {
            // Example: a 1080 px width with 400 px cards gives round(2.7) = 3 columns.
            changeLayoutManagerSpanCount(Math.round((float) _screenWidth / _cardViewWidth));

            // removeOnGlobalLayoutListener exists only from Jelly Bean on; older versions use the
            // earlier method name.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    private AttachmentsListAdapter.IItemClickListener _itemClickListener = new AttachmentsListAdapter.IItemClickListener() {
        @Override
        public void onClick(ObjectImage item) {
            if (item.isImage()) {
                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                Bundle args = new Bundle();

                ArrayList<ObjectImage> images = _data.getImagesArray();
                args.putSerializable("key_files_array", images);
                // The start position is looked up in the image-only array, so it counts only
                // images before the tapped item.
                args.putInt("key_start_position", images.indexOf(item));
                args.putInt("key_client_id", _data.getClientId());
                args.putSerializable("key_obj_id", _data.getObjectId());
                intent.putExtra("KEY_BUNDLE", args);
                startActivity(intent);
            } else {
                FileOpener.openFile(getActivity(), item.getFullFileName());
            }
        }
    };

    protected AttachmentsListAdapter.IItemLongClickListener createOnItemLongListener() {
        // Returns no long-click listener by default; subclasses can supply one.
        return null;
    }

    protected int getCardWidth() {
        return 400;
    }

    protected boolean isShowCardsComment() {
        return false;
    }
}
