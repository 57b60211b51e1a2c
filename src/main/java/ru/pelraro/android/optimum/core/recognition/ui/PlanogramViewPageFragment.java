/*
 * Shows one planogram as a page. The loader fills PlanogramViewPageData from the arguments.
 * onLoadFinished then shows the title, an optional HTML description in a sliding panel, and either
 * a zoomable image, when an image path exists, or a product table built by PlanogramTableHelper.
 * Tapping a table product shows its name, and its subtitle if any, in a snack bar view. The parent
 * PlanogramViewFragment calls applyZoom and isShowZoomControls, which concern only the table form.
 */
package ru.pelraro.android.optimum.core.recognition.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment;
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.recognition.ui.helper.PlanogramTableHelper;

public class PlanogramViewPageFragment extends ProgressFragment {
    private SubsamplingScaleImageView _imageView;
    private PlanogramViewPageData _data;

    private SlidingUpPanelLayout _slide;
    private TextView _title;
    private TextView _description;

    private PlanogramTableHelper _tableHelper;

    private View _snackBar;
    private TextView _snackBarTitle;
    private TextView _snackBarSubtitle;
    private TableLayout _table;

    public static Fragment getInstance(Bundle extras) {
        Fragment result = new PlanogramViewPageFragment();
        result.setArguments(extras);
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Pages add no menu items; the parent fragment owns the menu.
        setHasOptionsMenu(false);

        // A non-null _data means loading was already started for this instance, so no new load is
        // started.
        if (_data == null) {
            _data = new PlanogramViewPageData();
            startLoader(getArguments());
        } else {
            isLoading();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        setContentView(inflater, R.layout.planogram_page_view);
        _imageView = (SubsamplingScaleImageView) root.findViewById(R.id.imageView);
        // Image rotation follows the file's EXIF orientation, and pinch zoom is limited to between
        // 0.25x and 3x.
        _imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        _imageView.setMinScale(0.25f);
        _imageView.setMaxScale(3.0f);

        _table = (TableLayout) root.findViewById(R.id.table);
        // Product clicks fill the snack bar; an empty subtitle hides the second line instead of
        // leaving blank space.
        _tableHelper = new PlanogramTableHelper(_table, new PlanogramTableHelper.PlanogramProductClicked() {
            @Override
            public void onClicked(PlanogramViewPageData.ShelfProduct product) {
                _snackBar.setVisibility(View.VISIBLE);
                _snackBarTitle.setText(product.getName());
                String atributes = product.getSubtitle();
                if (!atributes.isEmpty()) {
                    _snackBarSubtitle.setVisibility(View.VISIBLE);
                    _snackBarSubtitle.setText(atributes);
                } else {
                    _snackBarSubtitle.setVisibility(View.GONE);
                }
            }
        });
        _title = (TextView) root.findViewById(R.id.title);
        _description = (TextView) root.findViewById(R.id.description);
        _snackBar = root.findViewById(R.id.snackBar);
        _snackBarTitle = (TextView) root.findViewById(R.id.tvSnackbarTitle);
        _snackBarSubtitle = (TextView) root.findViewById(R.id.tvSnackbarSubtitle);
        _slide = (SlidingUpPanelLayout) root.findViewById(R.id.sliding_layout);
        // Panel height 0 hides the description panel until loaded data supplies a description.
        _slide.setPanelHeight(0);
        // Tapping the faded area collapses the expanded description panel.
        _slide.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _slide.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        return root;
    }

    @Override
    protected void onLoadFinished()
    {
        // Rebuilds the activity menu so the parent can show or hide the zoom item, now that this
        // page knows whether it has an image.
        getActivity().invalidateOptionsMenu();
        _title.setText(_data.getTitle());
        if (_data.getDescription() != null) {
            _slide.setPanelHeight(getContext().getResources().getDimensionPixelSize(R.dimen.planogram_view_description_height));
            _description.setText(HtmlUtil.fromHtml(_data.getDescription()));
        } else {
            _slide.setPanelHeight(0);
        }

        // An image path takes precedence, and the table is then hidden and not built; without a
        // path the table is generated from the planogram content.
        final String imagePath = _data.getPlanogramImagePath();
        if (imagePath != null) {
            _imageView.setVisibility(View.VISIBLE);
            _imageView.setImage(ImageSource.uri(imagePath));
            _table.setVisibility(View.GONE);
        } else {
            _imageView.setVisibility(View.GONE);
            _table.setVisibility(View.VISIBLE);
            _tableHelper.generatePlanogramTable(_data.getPlanogramContent());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the resources held by the image view once the fragment is destroyed.
        _imageView.recycle();
    }

    @Override
    protected InitableImpl getInitableData() {
        return _data;
    }

    /**
     * Passes the scale only to the table helper; the image view keeps its own pinch zoom.
     */
    public void applyZoom(float scale) {
        _tableHelper.applyZoom(scale);
    }

    /**
     * True only when data exists and has no image path, meaning the page shows the table.
     */
    public boolean isShowZoomControls() {
        return (_data != null  && _data.getPlanogramImagePath() == null);
    }
}
