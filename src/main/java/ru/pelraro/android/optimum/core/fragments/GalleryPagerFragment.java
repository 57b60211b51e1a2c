/*
 * Full-screen pager over a list of ObjectImage passed in the arguments. Each page loads its file
 * with Picasso into a zoomable TouchImageView and titles it with its position, the page count and
 * the comment or file name. For supervisors each page has a button that marks the photo as best.
 * With a usable object id, makeBest stores a FaceImage directly. Otherwise it opens a product
 * picker, and onActivityResult finishes the job with the chosen id. The start position is applied
 * once, in onResume, on fresh creation only.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.TouchImageView;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.FaceImage;
import ru.pelraro.android.optimum.logic.ObjectImage;

public class GalleryPagerFragment extends Fragment {

    public static final String KEY_FILES_ARRAY = "key_files_array";
    public static final String KEY_START_POSITION = "key_start_position";
    public static final String KEY_CLIENT_ID = "key_client_id";
    public static final String KEY_OBJ_ID = "key_obj_id";
    private static final int REQUEST_PRODUCT = 1;

    private ViewPager _viewPager;
    /**
     * Stays -1 when the arguments carry no client id; it is stored in the FaceImage as given.
     */
    private int _clientId = -1;
    /**
     * Decides makeBest's path; it is also set temporarily from the product picker's result.
     */
    private ObjId _objId = null;
    /**
     * True only without saved state, so a restored pager keeps its own page instead of jumping
     * back to the start position.
     */
    private boolean _needSetStartPosition;
    private boolean _isSuper = false;

    /**
     * Image waiting for a product choice; set in makeBest and cleared once the REQUEST_PRODUCT
     * result arrives.
     */
    private ObjectImage _image;

    public static GalleryPagerFragment newInstance(Bundle args) {
        GalleryPagerFragment fragment = new GalleryPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_gallery, container, false);

        _viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();
        // Without a file list the pager gets no adapter and stays empty.
        if ((args == null) || (!args.containsKey(KEY_FILES_ARRAY))) {
            return;
        }

        _needSetStartPosition = (savedInstanceState == null);

        // Supervisor license is read once here; it decides whether each page shows the "make best"
        // button.
        _isSuper = Services.getTabsManager().isSupervisorLicensePresent();
        if (args.containsKey(KEY_CLIENT_ID)) {
            _clientId = args.getInt(KEY_CLIENT_ID);
        }
        if(args.containsKey(KEY_OBJ_ID)) {
            _objId = (ObjId) args.getSerializable(KEY_OBJ_ID);
        }

        ArrayList<ObjectImage> files = (ArrayList<ObjectImage>) args.getSerializable(KEY_FILES_ARRAY);
        _viewPager.setAdapter(new CustomPagerAdapter(getActivity(), files));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_needSetStartPosition) {
            _viewPager.setCurrentItem(getArguments().getInt(KEY_START_POSITION, 0));
            _needSetStartPosition = false;
        }
    }

    private class CustomPagerAdapter extends PagerAdapter {
        private Context _context;
        private ArrayList<ObjectImage> _files;
        private LayoutInflater _inflater;
        private SparseArray<Bitmap> _bitmaps;

        public CustomPagerAdapter(Context context, ArrayList<ObjectImage> gifs) {
            _context = context;
            _files = gifs;
            _inflater = LayoutInflater.from(_context);

            _bitmaps = new SparseArray<Bitmap>();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ViewGroup item = (ViewGroup) _inflater.inflate(R.layout.item_gallery_item, container, false);

            final ObjectImage spinnerItem = _files.get(position);
            final File file = new File(spinnerItem.getFullFileName());

            TextView title = (TextView) item.findViewById(R.id.title);
            String txt = spinnerItem.getComment();
            // Falls back to the file name when the comment is null or empty; e.g. the first of
            // three pages is formatted with 1, 3 and that text, since the position is shifted to
            // count from one.
            if (txt == null || txt.isEmpty()) {
                txt = file.getName();
            }
            title.setText(getString(R.string.gallery_title, position + 1, getCount(), txt));

            Button btn = (Button) item.findViewById(R.id.buttonMakeBest);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    makeBest(spinnerItem);
                }
            });

            if (isSupervisor())
                btn.setVisibility(View.VISIBLE);
            else
                btn.setVisibility(View.GONE);

            final TouchImageView imageView = (TouchImageView) item.findViewById(R.id.image);
            // Allows zooming up to five times.
            imageView.setMaxZoom(5f);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setUsePicassoImageFit(true);

            // First attempt fits and centers the image. On error it retries without fitting and
            // with the empty drawable as the error image. If that also fails, CENTER shows the
            // placeholder unscaled.
            Picasso.get().load(file).fit().centerInside().into(imageView, new Callback()
            {
                @Override
                public void onSuccess()
                {}

                @Override
                public void onError(Exception e)
                {
                    Picasso.get().load(file)
                            .error(R.drawable.empty)
                            .into(imageView, new Callback() {

                                @Override
                                public void onSuccess() {}
                                @Override
                                public void onError(Exception e) {
                                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                                }
                            });
                }
            });

            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            container.addView(item);

            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            
            // Recycles and drops any bitmap kept for this position, so the page's memory is freed
            // with it.
            Bitmap b = _bitmaps.get(position);
            if (b != null) {
                b.recycle();
                _bitmaps.remove(position);
            }
        }
        
        @Override
        public int getCount() {
            return _files.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void makeBest(ObjectImage item) {
        _image = item;

        // An object id counts when either its dictionary id or its id is not -1; e.g. dictId -1
        // and id 5 saves directly.
        if(_objId != null && (_objId.getDictId() != -1 || _objId.getId() != -1)) {
            FaceImage image = new FaceImage(_clientId, _image.getFileName());
            PersistentFacade.getInstance().put(image, _objId);

            Toaster.showShortToast(getContext(), R.string.photo_made_best);
        }else {
            // Without a usable id, a product picker is opened in selection mode; the choice comes
            // back with REQUEST_PRODUCT.
            Intent intent = new Intent("cdc.intent.action.PRODUCTS_LIST");
            Bundle data = new Bundle();
            data.putBoolean("key_product_select", true);
            intent.putExtra("KEY_BUNDLE", data);

            startActivityForResult(intent, REQUEST_PRODUCT);
        }
    }

    private boolean isSupervisor() {
        return _isSuper;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success with an id, makeBest is run again for the held image with the chosen id. The
        // id is then reset so the next press asks again, and the held image is cleared whatever
        // the result code.
        if (requestCode == REQUEST_PRODUCT) {
            if (resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    _objId = (ObjId) data.getSerializableExtra("key_obj_id");
                    if(_objId != null) {
                        makeBest(_image);
                    }
                    _objId = null;
                }
            }
            _image = null;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
