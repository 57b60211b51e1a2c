/*
 * Pages through the image files passed in its arguments, one zoomable SubsamplingScaleImageView
 * per page, each with a position title and a low-quality note. The arguments hold the serialized
 * item list and the start index. onActivityCreated builds the adapter, and onResume jumps to the
 * start page once. Without a files entry the pager gets no adapter.
 */
package ru.pelraro.android.optimum.baseui.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;

import ru.pelraro.android.optimum.baseui.R;

public class GalleryPagerFragment extends Fragment {
    public static final String KEY_FILES_ARRAY = "key_files_array";
    public static final String KEY_START_POSITION = "key_start_position";
    private ViewPager _viewPager;
    /**
     * True only on a fresh start. After recreation the ViewPager restores its own page, which must
     * not be overwritten.
     */
    private boolean _needSetStartPosition;


    public static GalleryPagerFragment newInstance(Bundle bundle) {
        GalleryPagerFragment fragment = new GalleryPagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.baseui_fragment_gallery, container, false);
        _viewPager = v.findViewById(R.id.viewpager);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing bundle or files entry leaves the pager empty, and _needSetStartPosition keeps
        // its false default, so onResume does nothing.
        if (bundle == null || !bundle.containsKey(KEY_FILES_ARRAY))
            return;
        _needSetStartPosition = savedInstanceState == null;
        ArrayList<IFileItem> files = (ArrayList<IFileItem>) bundle.getSerializable(KEY_FILES_ARRAY);
        CustomPagerAdapter adapter = new CustomPagerAdapter(getActivity(), files);
        _viewPager.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_needSetStartPosition) {
            // Runs after the adapter is set. ViewPager clamps an out-of-range index to the first
            // or last page.
            _viewPager.setCurrentItem(getArguments().getInt(KEY_START_POSITION, 0));
            _needSetStartPosition = false;
        }
    }

    // Adapter for PagerView which instantiate view in ViewPager
    private class CustomPagerAdapter extends PagerAdapter {

        private Context _context;
        private LayoutInflater _inflater;
        private ArrayList<IFileItem> _files;

        CustomPagerAdapter(Context context, ArrayList<IFileItem> files) {
            _context = context;
            _files = files;
            _inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup collection, int position) {
            // Inflated without attaching, then added to the collection below and returned as the
            // page object, which isViewFromObject matches by identity.
            ViewGroup galleryItem = (ViewGroup) _inflater.inflate(R.layout.baseui_item_gallery, collection, false);
            IFileItem item = _files.get(position);
            File imageFile = new File(item.getPathName());
            TextView txtTitle = galleryItem.findViewById(R.id.title);
            String title = item.getComment();
            // A null or empty comment falls back to the file name.
            if ((title == null || title.isEmpty()))
                title = imageFile.getName();
            // The format arguments are the 1-based index, the count and the title: page index 2 of
            // 10 passes 3 and 10.
            txtTitle.setText(getString(R.string.baseui_gallery_title, position + 1, getCount(), title));
            SubsamplingScaleImageView imageView = galleryItem.findViewById(R.id.image);
            // Existence here is checked with exists() alone. A missing file shows the placeholder
            // drawable, while real images get EXIF orientation and a 5x zoom limit.
            if (imageFile.exists()) {
                imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
                imageView.setMaxScale(5f);
                imageView.setImage(ImageSource.uri(imageFile.getAbsolutePath()));
            } else {
                imageView.setImage(ImageSource.resource(R.drawable.baseui_empty));
            }
            galleryItem.findViewById(R.id.description_bad_quality).setVisibility(
                    item.isQualityOk() ? View.GONE : View.VISIBLE);
            collection.addView(galleryItem);
            return galleryItem;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
            ((View) view).setTag(null);
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return _files.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

    }
}
