/*
 * Shows the realogram or planogram images as a swipeable pager, with one `RealogramPageFragment`
 * per image guid from `RealogramViewData`. `onActivityCreated` creates the data and starts the
 * loader, and `onLoadFinished` picks the pin color and detail mode, builds the adapter and
 * restores the page. The edit menu item opens `RealogramPageEditorActivity` on the current page,
 * and the reload on return shows the saved edits. `saveData` blocks saving while a page has no
 * chosen product, then either finishes or hands off to the recognition correction flow.
 */
package ru.pelraro.android.optimum.core.recognition.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.RealogramPageEditorActivity;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class RealogramViewFragment extends ProgressFragment {

    /**
     * Kept on the fragment instance, so it survives view recreation. `onActivityCreated` uses it
     * to skip reloading.
     */
    private RealogramViewData _data;

    private static final String STATE_VIEW_PAGER_POSITION = "ViewPagerPosition";
    private static final int REQUEST_EDIT = 1;

    private ViewPager _viewPager;
    private PagesAdapter _adapter;
    /**
     * Updated on every page swipe. `onActivityCreated` seeds it from saved state or the arguments,
     * with -1 when neither has a value.
     */
    private int _position = 0;
    /**
     * Both this and `_showDetails` are set in `onLoadFinished` before the adapter is built,
     * because each page reads them from its arguments when it is created.
     */
    private int pinColor;
    private boolean _showDetails = true;
    /**
     * Passed to every page. When true, no edit menu item is offered.
     */
    private boolean _editing = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    public static Fragment getInstance(Bundle args) {
        RealogramViewFragment fragment = new RealogramViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentView(inflater, R.layout.realogram_view);
        _viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The 20dp gap between pages is converted to pixels for the current screen density.
        _viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20, getResources().getDisplayMetrics()));
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                _position = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The argument overrides the field only when the key is present.
        _editing = getArguments().getBoolean("extra_editing", _editing);
        initLoader(getArguments());
        // _data survives view recreation while the fragment instance is kept; then only a new
        // adapter is set on the new pager, and only if loading has finished.
        if (_data == null) {
            _data = new RealogramViewData(getContext());
            startLoader(getArguments());
        } else if (!isLoading()) {
            _adapter = new PagesAdapter(getChildFragmentManager(), _data.getImageGuids());
            _viewPager.setAdapter(_adapter);
        }
        // The saved pager position takes priority over the starting position passed in the
        // arguments.
        if (savedInstanceState != null) {
            _position = savedInstanceState.getInt(STATE_VIEW_PAGER_POSITION, -1);
        } else {
            _position = getArguments().getInt("extra_position", -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pager is null if the view was never created, in which case no position is saved.
        if (_viewPager != null) {
            outState.putInt(STATE_VIEW_PAGER_POSITION, _viewPager.getCurrentItem());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The edit item appears only outside editing mode, once data exists and grants edit
        // rights. With null data, the method returns without calling super.
        if (!_editing) {
            if (_data == null) {
                return;
            }
            if (_data.isShowEditButton()) {
                inflater.inflate(R.menu.menu_realogram_edit, menu);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_realogram_edit) {
            Intent intent = new Intent(getContext().getApplicationContext(), RealogramPageEditorActivity.class);
            // The current page index is passed so the editor opens on the same image. It falls
            // back to 0 when there is no pager.
            intent.putExtra("extra_position",
                    _viewPager != null ? _viewPager.getCurrentItem() : 0);
            startActivityForResult(intent, REQUEST_EDIT);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // refresh data after edit done
        if (requestCode == REQUEST_EDIT) {
            // The reload runs whatever the result code, so cancelled edits also reload the data.
            startLoader(getArguments());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isDataChanged() {
        // Needs `_data` to exist, which holds only after `onActivityCreated`. This call can clear
        // the document's edit points, as `RealogramViewData.isEdited` does.
        return _data.isEdited();
    }

    @Override
    protected InitableImpl getInitableData() {
        return _data;
    }

    @Override
    public void onLoadFinished() {
        // Realograms get green pins with details hidden, and planograms get red pins with details
        // shown.
        if (_data.isRealogram()) {
            pinColor = Color.GREEN;
            _showDetails = false;
        } else {
            pinColor = Color.RED;
            _showDetails = true;
        }
        _adapter = new PagesAdapter(getChildFragmentManager(), _data.getImageGuids());
        _viewPager.setAdapter(_adapter);
        // Only positive positions are applied. 0 is already the pager's default, and -1 means no
        // position was given.
        if (_position > 0) {
            _viewPager.setCurrentItem(_position);
        }
        if (getActivity() != null) {
            // The menu is rebuilt because `isShowEditButton` is meaningful only after loading.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Returns true when the screen may close. It returns false when a page still lacks a product
     * (that page is then shown) or when correction mode 2 has opened the recognition document in
     * the container.
     */
    public boolean saveData() {
        int pageIndex = _data.findEmptyProductPage();
        if (pageIndex >= 0) {
            Toaster.showShortToast(getContext(), R.string.msg_choose_product);
            if (_viewPager != null) {
                _viewPager.setCurrentItem(pageIndex);
            }
            return false;
        } else {
            _data.saveData();
            // This is the same agent attribute that `RealogramViewData.init` reads. Mode 2
            // continues into filling the parent recognition document, flagged as a correction.
            if (Persons.getAgentAttributeInteger(Attributes.ID.ATTR_REALOGRAM_EDIT) == 2) {
                Document.ID docId = _data.getParentRecognitionDocId();
                Bundle args = new Bundle();
                args.putBoolean("key_correction", true);
                RecognitionCoreHelper.fillRecognitionDoc(getActivity(), R.id.container, docId, Services.getSessionManager(), args);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Pages are created lazily from the guid list, and each one gets its own copy of the current
     * editing, details and pin settings.
     */
    private class PagesAdapter extends FragmentStatePagerAdapter {

        private ArrayList<String> _guids;

        public PagesAdapter(FragmentManager fm, ArrayList<String> guids) {
            super(fm);
            _guids = guids;
        }

        /**
         * `notifyDataSetChanged` makes the pager re-query `getCount` and its pages after the guid
         * list is swapped.
         */
        public void setGuids(ArrayList<String> guids) {
            _guids = guids;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putBoolean("extra_editing", _editing);
            args.putBoolean("show_details", _showDetails);
            args.putInt("pin_resource", pinColor);
            args.putString("image_guid", _guids.get(position));
            return RealogramPageFragment.getInstance(args);
        }

        @Override
        public int getCount() {
            return _guids.size();
        }
    }
}
