/*
 * Shows one material page of a course inside the pager of CourseViewFragment. That fragment
 * creates each page in getPage and hands it its material and a final-page flag through
 * setCourseMaterial. When the system creates the page again, createPageView reads the position and
 * flag from the arguments instead and fetches the material from the parent's CourseViewData. The
 * title, comment, file name and alternate file name getters feed the base
 * EducationPageViewFragment, and each returns null while no material is set. On the final page a
 * finish button passes the click to the parent through OnCoursePageListener.
 */
package ru.pelraro.android.optimum.core.fragments;

import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.CourseViewData;
import ru.pelraro.android.optimum.logic.edu.CourseMaterial;

/**
 * One page of a course; the last page also gets a finish button that notifies the parent fragment.
 */
public class CoursePageViewFragment extends EducationPageViewFragment {
    /**
     * Argument keys written by CourseViewFragment.getPage; a recreated page reads them to find its
     * material again.
     */
    static final String KEY_POSITION = "position";
    static final String KEY_FINAL_PAGE = "final_page";

    private CourseMaterial _material;

    private boolean _isFinalPage;

    @Override
    protected View createPageView(LayoutInflater inflater, ViewGroup container) {
        // A page the system made again (a turn of the screen) takes its material from the course,
        // which keeps it.
        CourseViewData course = ((CourseViewFragment) getParentFragment()).getInitableData();
        // If the course has not finished loading, the material stays null and the getters below
        // return null.
        if (_material == null && course.isInitialized())
            setCourseMaterial(course.getCourseMaterial(getArguments().getInt(KEY_POSITION)),
                    getArguments().getBoolean(KEY_FINAL_PAGE));

        View view = inflater.inflate(R.layout.fragment_education_full, container, false);

        LinearLayout bottomContainer =
                (LinearLayout) view.findViewById(R.id.bottom_container);
        FrameLayout materialContainer =
                (FrameLayout) view.findViewById(R.id.material_container);

        // _isFinalPage must be set through setCourseMaterial (or the arguments) before the view is
        // created, or no finish button is added.
        if (_isFinalPage) {
            LayoutInflater li = LayoutInflater.from(getContext());
            // The button layout is inflated without a parent and then appended to the bottom
            // container.
            View buttonsView = li.inflate(R.layout.fragment_education_buttons, null);

            Button finish = (Button) buttonsView.findViewById(R.id.button);
            finish.setText(R.string.course_finish);
            finish.setOnClickListener(_onFinishClickListener);

            bottomContainer.addView(buttonsView);
        }

        View materialView = createMaterialView();
        materialContainer.addView(materialView);

        return view;
    }

    @Override
    protected String getTitle() {
        if (_material != null) {
            return _material.getTitle();
        }
        return null;
    }

    @Override
    protected String getComment() {
        if (_material != null) {
            String comment;

            // The stored comment is used when there is a file name or a non-blank comment. For
            // example, an empty file name and a comment of only spaces give the no-materials text
            // instead, while a file name with no comment gives null.
            boolean commentAvailable =
                    (_material.getFileName() != null && _material.getFileName().length() > 0) ||
                            (_material.getComment() != null && _material.getComment().trim().length() > 0);

            if (commentAvailable) {
                comment = _material.getComment();
            } else {
                comment = getString(R.string.theme_no_materials);
            }

            return comment;
        }
        return null;
    }

    @Override
    protected String getFileName() {
        if (_material != null) {
            return _material.getFileName();
        }
        return null;
    }

    @Override
    protected String getAltFileName() {
        if (_material != null) {
            return _material.getAltTextFileName();
        }
        return null;
    }

    /**
     * Called by the parent's getPage right after construction; the arguments set there cover the
     * recreated case.
     */
    public void setCourseMaterial(CourseMaterial courseMaterial, boolean isFinalPage) {
        _material = courseMaterial;
        _isFinalPage = isFinalPage;
    }

    private View.OnClickListener _onFinishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The parent is the CourseViewFragment whose pager holds this page; without it the
            // click does nothing.
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null &&
                    parentFragment instanceof OnCoursePageListener) {

                ((OnCoursePageListener)parentFragment).onClickFinishCourse();
            }
        }
    };

    /**
     * Implemented by CourseViewFragment, which answers by showing its finish dialog.
     */
    public interface OnCoursePageListener {
        void onClickFinishCourse();
    }
}
