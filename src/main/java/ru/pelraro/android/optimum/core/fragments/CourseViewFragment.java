/*
 * Pages through a course's materials and takes the user through finishing it and, if the course
 * has one, starting its test. CourseViewData supplies the materials; onLoadFinished sizes the
 * pager from their count, and getPage builds a CoursePageViewFragment for each position. The
 * finish button, the back key and an empty course each open a dialog by request code, and
 * onActivityResult turns the answer into onFinishCourse or onStartTest. onFinishCourse records the
 * pass and sets the activity result before either offering the test or closing the activity.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.CourseViewData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.logic.edu.CourseMaterial;

public class CourseViewFragment extends EducationViewFragment 
	implements CoursePageViewFragment.OnCoursePageListener {
	
	/**
	 * Request codes for the dialogs; each comes back as requestCode in onActivityResult.
	 */
	private final static int DIALOG_FINISH_COURSE = 1001;
	private final static int DIALOG_START_TEST = 1002;
	private final static int DIALOG_NOTHING_TO_SHOW = 1003;
	
	private CourseViewData _data;

	public static CourseViewFragment newInstance(Bundle args) {
		CourseViewFragment fragment = new CourseViewFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The nothing-to-show dialog has one button, so the course is finished whatever the result
		// code.
		if (requestCode == DIALOG_NOTHING_TO_SHOW) {
			onFinishCourse();
			
			return;
		}
		
		// Cancelling the finish dialog matches no branch, so the user stays on the course.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case DIALOG_FINISH_COURSE:
				onFinishCourse();
				
				break;
			case DIALOG_START_TEST:
				onStartTest();
				
				break;

			default:
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED &&
				   requestCode == DIALOG_START_TEST) {
			// cancel clicked on 'start test' dialog
			
			getActivity().finish();
		}
	}

	@Override
    public void onBackPressed() {
        onCreateDialog(DIALOG_FINISH_COURSE);
    }

	@Override
	protected void onNothingToShow() {
		onCreateDialog(DIALOG_NOTHING_TO_SHOW);
	}

	private void onFinishCourse() {
		int resultCode = Activity.RESULT_CANCELED;
		// The activity result is RESULT_OK only when setCoursePassed reports success; it is set
		// before either branch so it holds whether the test follows or the activity closes.
		boolean setCoursePassedResult = _data.setCoursePassed();
		if (setCoursePassedResult) {
			// notify the calling class about passing the course
			resultCode = Activity.RESULT_OK;
		}
		
		getActivity().setResult(resultCode);
		
		if (_data.hasTest()) {
			onCreateDialog(DIALOG_START_TEST);
		} else {
			getActivity().finish();
		}
	}
	
	private void onStartTest() {
		if (_data.hasTest()) {
			Bundle args = new Bundle();
			args.putInt("client",
					_data.getClientId());
			args.putInt("test",
					_data.getTestId());

			Intent intent = new Intent("cdc.intent.action.TEST_VIEW");
			intent.setPackage(getActivity().getPackageName());
			intent.putExtra("KEY_BUNDLE", args);
			intent.putExtra("KEY_SUBTITLE",
					_data.getTestName());
			startActivity(intent);
		}
		
		// The activity closes in both cases; when there is a test, its screen is started first.
		getActivity().finish();
	}

	@Override
	protected CourseViewData getInitableData() {
		// Created lazily, so pages that call this through the parent get the same instance even
		// before loading has run.
		if (_data == null) {
			_data = new CourseViewData();
		}
		
		return _data;
	}

	@Override
	protected void onLoadFinished() {
		// For 5 materials the pages are 0 to 4 and the last page is 4; getPage marks the same last
		// index as the final page.
		int size = _data.getMaterialsCount();
		setPageCount(size);
		setFirstPage(0);
		setLastPage(size - 1);
		
		super.onLoadFinished();
	}

	@Override
	protected Fragment getPage(int position) {
		CourseMaterial material = getInitableData().getCourseMaterial(position);
		boolean isFinalPage = (position == (_data.getMaterialsCount()-1));
		
		CoursePageViewFragment pageView = new CoursePageViewFragment();
		pageView.setCourseMaterial(material, isFinalPage);
		// The arguments keep what the page is, for the page the system makes again (a turn).
		Bundle args = new Bundle();
		args.putInt(CoursePageViewFragment.KEY_POSITION, position);
		args.putBoolean(CoursePageViewFragment.KEY_FINAL_PAGE, isFinalPage);
		pageView.setArguments(args);
		
		return pageView;
	}

	@Override
	public void onClickFinishCourse() {
		onCreateDialog(DIALOG_FINISH_COURSE);
	}

    @Override
    protected void onCreateDialog(int id, Bundle args) {
        switch (id) {
        case DIALOG_FINISH_COURSE:
        	// All three dialogs are non-cancelable, so they close only through their buttons and
        	// always send a result back; the args bundle comes from the caller and must not be
        	// null.
        	args.putInt("message_resid",
        			R.string.course_dialog_close);
        	args.putBoolean("cancelable",
        			false);
            DialogsFragment.twoButtonDialog(this, id, args);

            break;
        case DIALOG_START_TEST:
            args.putInt("message_resid",
                    R.string.course_dialog_open_test);
            args.putBoolean("cancelable",
                    false);
            DialogsFragment.twoButtonDialog(this, id, args);

            break;
        case DIALOG_NOTHING_TO_SHOW:
        	args.putInt("message_resid",
        			R.string.course_dialog_nothing_to_show);
        	args.putBoolean("cancelable",
        			false);
        	DialogsFragment.oneButtonDialog(this, id, args);
        	
        	break;

        default:
            break;
        }
    }
}
