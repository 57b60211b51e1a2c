/*
 * Shows a subclass's file items in a grid whose column count adapts to the screen width and to
 * pinch gestures. On the first layout with a positive width it picks the column count from the
 * 400px default card width, and each pinch adds or removes a column. Subclasses supply the items,
 * sections and emptiness. redraw rebuilds the adapter data, optionally with section headers that
 * span a whole row. Tapping an image opens GalleryActivity over all image items, and tapping any
 * other file hands it to FileOpener.
 */
package ru.pelraro.android.optimum.baseui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment;
import ru.pelraro.android.optimum.baseui.utils.FileOpener;
import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;

public abstract class AttachmentsListFragment extends ProgressFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    public static final String KEY_SECTIONAL_MODE = "key_sectional_mode";
    private SectionedAttachmentsListAdapter _adapter;
    private GridLayoutManager _layoutManager;
    private RecyclerView _recyclerView;
    private ScaleGesture _scaleGesture;
    /**
     * Target card width in pixels. After each real span change it becomes the screen width divided
     * by the column count.
     */
    private int _cardViewWidth = 400;    // размер карточки
    private int _screenWidth = 0;
    private boolean _useSections = false;

    /**
     * Pinching fingers together adds a column, giving smaller cards; spreading them removes one.
     * changeLayoutManagerSpanCount enforces the bounds.
     */
    private ScaleGesture.ScaleChangeListener _scaleChangeListener = new ScaleGesture.ScaleChangeListener() {
        public void onIncreaseScale() {
            changeLayoutManagerSpanCount(_layoutManager.getSpanCount() + 1);
        }

        public void onReduceScale() {
            changeLayoutManagerSpanCount(_layoutManager.getSpanCount() - 1);
        }
    };

    /**
     * The gallery receives only image items, so the start page is the tapped item's index within
     * that filtered list, not within all items. The bundle is nested under KEY_BUNDLE, the key
     * GalleryActivity reads.
     */
    private AttachmentsListAdapter.IItemClickListener _itemClickListener = fileItem -> {
        if (fileItem.isImage()) {
            Intent intent = new Intent(getActivity(), GalleryActivity.class);
            Bundle mBundle = new Bundle();
            ArrayList<IFileItem> list = getImagesArray();
            mBundle.putSerializable(GalleryPagerFragment.KEY_FILES_ARRAY, list);
            mBundle.putInt(GalleryPagerFragment.KEY_START_POSITION, list.indexOf(fileItem));
            intent.putExtra("KEY_BUNDLE", mBundle);
            startActivity(intent);
        } else {
            FileOpener.openFile(getActivity(), fileItem.getPathName());
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setContentView(inflater, R.layout.baseui_fragment_attachments);
        _recyclerView = v.findViewById(R.id.recycler_view);

        _recyclerView.setHasFixedSize(true);

        setEmptyViewVisibility(true);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The retained instance keeps _adapter across configuration changes, which is why it is
        // only created when null. The layout manager and the gesture are rebuilt for the new view
        // each time.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Arguments must be set; with none, getArguments() returns null and this line throws.
        _useSections = getArguments().getBoolean(KEY_SECTIONAL_MODE, false);
        _layoutManager = new GridLayoutManager(getActivity(), 1);
        _recyclerView.setLayoutManager(_layoutManager);
        if (_adapter == null) {
            _adapter = instantiateAdapter(_itemClickListener);
            _adapter.setOnItemLongClickListener(createOnItemLongListener());
        }
        _layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows take the whole row, for example all 4 spans in a 4-column grid,
                // while items take one span.
                return (_adapter.isHeaderPosition(position)) ? _layoutManager.getSpanCount() : 1;
            }
        });
        _recyclerView.setAdapter(_adapter);

        _scaleGesture = new ScaleGesture(getActivity());
        _scaleGesture.registerFor(_recyclerView, _scaleChangeListener);

        getView().getViewTreeObserver().addOnGlobalLayoutListener(this);  // для рассчета размера карточки
    }


    protected SectionedAttachmentsListAdapter instantiateAdapter(AttachmentsListAdapter.IItemClickListener itemClickListener) {
        return new SectionedAttachmentsListAdapter(getActivity(), itemClickListener, LoaderManager.getInstance(requireActivity()));
    }

    private void changeLayoutManagerSpanCount(int span) {
        // Clamped to 1..10, then lowered so each column is at least 100px wide: a 720px screen
        // asking for 10 gets 7. An unchanged count returns early and skips a full rebind;
        // otherwise the card width follows, here 720 / 7 = 102.
        int spanCount = Math.min(Math.max(span, 1), 10);
        if (_screenWidth > 0) {
            if (_screenWidth / spanCount < 100) {
                spanCount = Math.max(_screenWidth / 100, 1);
            }
        }
        if (_layoutManager.getSpanCount() == spanCount)
            return;

        _layoutManager.setSpanCount(spanCount);
        _adapter.notifyDataSetChanged();
        if (_screenWidth > 0)
            _cardViewWidth = _screenWidth / spanCount;
    }

    protected abstract List<IFileItem> getAllItems();

    protected ArrayList<IFileItem> getImagesArray() {
        ArrayList<IFileItem> images = new ArrayList<>();
        for (IFileItem item : getAllItems()) {
            if (item.isImage())
                images.add(item);
        }
        return images;
    }

    @Override
    protected void onLoadFinished() {
        redraw();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshEmptyView();
    }

    /**
     * The menu listener is set before the rebind, so the notifyDataSetChanged below inflates the
     * subclass's menu into every card.
     */
    protected void redraw() {
        refreshEmptyView();
        _adapter.setOnItemMenuListener(getMenuResId(), createOnItemMenuListener());
        updateView();
        _adapter.notifyDataSetChanged();
    }

    protected AttachmentsListAdapter.IItemLongClickListener createOnItemLongListener() {
        return null;
    }

    private void refreshEmptyView() {
        setEmptyViewVisibility(isEmpty());
    }

    protected AttachmentsListAdapter.IItemMenuClickListener createOnItemMenuListener() {
        return null;
    }

    protected int getMenuResId() {
        return 0;
    }

    /**
     * Without sections, data stays null. With sections, each section from getSections gets a
     * header. Every section after the first one that has items gets, as its first position, the
     * index of the first item in it or in a later section; sections after the last one with items
     * get items.size(). Example: sections 1, 2, 3 and item section ids [1, 1, 3] give sections 2
     * and 3 the position 2, so section 2 is empty. The walk expects items grouped by section in
     * getSections order.
     */
    protected void updateView() {
        List<IFileItem> items = getAllItems();
        List<SectionAttachment> data = null;
        if (_useSections) {
            //заполнение заголовков
            data = new ArrayList<>();
            for (IValue section : getSections()) {
                data.add(new SectionAttachment(section));
            }
            int currentSectionId = -1;
            SectionAttachment currentSection = null;
            for (int i = 0; i < items.size(); i++) {
                IFileItem item = items.get(i);
                if (currentSectionId != item.getSectionId()) {
                    currentSectionId = item.getSectionId();
                    int id = currentSectionId;
                    SectionAttachment section = CollectionUtil.find(data, new IPredicate<SectionAttachment>() {
                        @Override
                        public boolean match(SectionAttachment candidate) {
                            return candidate.id() == id;
                        }
                    });
                    // An unknown section id leaves currentSection unchanged, so its items count
                    // toward the previous section.
                    if (section == null)
                        continue;
                    if (currentSection != null) {
                        int idx = data.indexOf(currentSection) + 1;
                        while (idx < data.indexOf(section) + 1) {
                            data.get(idx).setFirstPosition(i);
                            idx++;
                        }
                    }
                    currentSection = section;
                }
            }
            if (currentSection != null) {
                int idx = data.indexOf(currentSection) + 1;
                while (idx < data.size()) {
                    data.get(idx).setFirstPosition(items.size());
                    idx++;
                }
            }
        }

        _adapter.setData(items, data);
    }

    protected abstract List<IValue> getSections();

    protected abstract boolean isEmpty();

    @Override
    public void onGlobalLayout() {
        // The listener is removed only once a positive width is measured, so earlier zero-width
        // passes keep it waiting. Example: 1080px / 400 = 2.7, rounded to 3 columns.
        _screenWidth = getView().getMeasuredWidth();
        if (_screenWidth > 0) {
            changeLayoutManagerSpanCount(Math.round((float) _screenWidth / _cardViewWidth));
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
