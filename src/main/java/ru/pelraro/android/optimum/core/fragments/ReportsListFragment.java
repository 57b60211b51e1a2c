/*
 * Shows the available reports as a tree and opens the tapped report in a viewer activity. A tap
 * reads the node's TreeElement id as the report type. Positive, implemented types open directly
 * through gotoReport. Education reports first show a single-choice dialog, and onActivityResult
 * adds the picked item's id to the extras before calling gotoReport. The instance is retained, so
 * onActivityCreated starts the loader only when _data is missing and otherwise just reattaches the
 * adapter. The fragment also listens to printing, showing a blocking progress dialog between
 * onProgress and onComplete.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.ReportCatalogViewActivity;
import ru.pelraro.android.optimum.core.ReportViewActivity;
import ru.pelraro.android.optimum.core.data.ReportsListData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.dialogs.PrinterSettingsDialogFragment;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.reports.Reports;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.treeview.ReportTreeAdapter;
import ru.pelraro.android.optimum.core.treeview.TreeElement;
import ru.pelraro.android.optimum.core.treeview.TreeNodeInfo;
import ru.pelraro.android.optimum.core.treeview.TreeViewList;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.edu.EducationUtils;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;
import ru.pelraro.android.optimum.printing.printing.IPrintProgressListener;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ReportsListFragment extends ProgressFragment implements IPrintProgressListener{

	/**
	 * Created on the first onProgress and set back to null in onComplete, so each print run builds
	 * a fresh dialog.
	 */
	private ProgressDialog _progressDialog = null;

	/**
	 * isPrinting is true only while this task has RUNNING status.
	 */
	private AsyncTask<Runnable, Void, Exception> _task;
	/**
	 * Request codes given to the choice dialogs; onActivityResult maps each one back to the
	 * education report it opens.
	 */
	private static final int REQUEST_EDUCATION_MATERIAL  = 1004;
	private static final int REQUEST_EDUCATION_EMPLOYEE  = 1005;
	private static final int REQUEST_EDUCATION_EMPLOYEES = 1006;

	public static final String KEY_SUPERVISOR_MODE  = "key_supervisor_mode";
	/**
	 * Set in educationReportClick from the license check; it decides which worker list the
	 * by-employee dialog offers.
	 */
	private boolean _isSupervisor = false;


	/**
	 * The args become the fragment arguments, which onActivityCreated passes to initLoader and
	 * startLoader.
	 */
	public static ProgressFragment getInstance(Bundle args) {
		ReportsListFragment fragment = new ReportsListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private ReportTreeAdapter _adapter;

	private ReportsListData _data;
	private TreeViewList _treeView;
	private TreeViewList.OnTreeItemClickListener _listener = new TreeViewList.OnTreeItemClickListener() {

		@Override
		public void onTreeItemClick(int position) {
			TreeNodeInfo nodeInfo = _adapter.getTreeNodeInfo(position);
			int type = ((ru.pelraro.android.optimum.core.treeview.TreeElement) nodeInfo.getId()).getId();
			// Ids that are not positive, and types Reports does not mark as implemented, are
			// ignored, so such taps do nothing.
			if ((type > 0) && Reports.isReportImplemented(type)) {
				if (Reports.isEducationReport(type)) {
					educationReportClick(type);
				} else gotoReport(type, ((ru.pelraro.android.optimum.core.treeview.TreeElement) nodeInfo
							.getId()).getTitle(getActivity()), null);
			}
		}
	};

	/**
	 * Catalogable types open ReportCatalogViewActivity and the rest open ReportViewActivity.
	 * putAll runs after putInt, so a "key_report_type" entry inside data would replace type.
	 */
	protected void gotoReport(int type, String subTitle, Bundle data) {
		ActionLog.logReportCreating(type, subTitle);
		Intent report = new Intent(getActivity(), Reports.isReportCatalogable(type) ?
				ReportCatalogViewActivity.class : ReportViewActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putInt("key_report_type", type);
		if (data != null)
			bundle.putAll(data);
		report.putExtra("KEY_BUNDLE", bundle);
		report.putExtra("KEY_SUBTITLE", subTitle);
		getActivity().startActivity(report);
	}

	/**
	 * Builds a single-choice dialog for one of the three education types, each with its own
	 * request code; any other type shows nothing.
	 */
	private void educationReportClick(int type) {
		final Bundle args = new Bundle();
		if (Services.getTabsManager().isSupervisorLicensePresent())
			_isSupervisor = true;

		switch (type) {

			// education by point
			case Attributes.Value.REPORT_MO_BY_EMPLOYEES: {
				args.putString("title", getString(R.string.report_mo_point_filter));
				ArrayList<EnumerableValue> data = EducationUtils.getWorkerPointsList();
				args.putSerializable("string_list", data);
				args.putBoolean("has_choice_mode", false);
				DialogsFragment.singleChoiceDialog(this, REQUEST_EDUCATION_EMPLOYEES, args);
				break;
			}
			// education by material
			case Attributes.Value.REPORT_MO_BY_MATERIAL : {
				args.putString("title", getString(R.string.report_educ_by_material_material_filter));
				ArrayList<EnumerableValue> data = EducationUtils.getAllEducMaterials();
				args.putSerializable("string_list", data);
				args.putBoolean("has_choice_mode", false);
				DialogsFragment.singleChoiceDialog(this, REQUEST_EDUCATION_MATERIAL, args);
				break;
			}
			// education by employee
			case Attributes.Value.REPORT_MO_BY_EMPLOYEE : {
				args.putString("title", getString(R.string.report_educ_by_employee_employee_filter));
				ArrayList<EnumerableValue> data;
				// A supervisor chooses from the team across all points, otherwise from the list
				// returned by getWorkerByID.
				if (_isSupervisor)
					data = EducationUtils.getSupervisorTeamOfAllPoints();
				else data = EducationUtils.getWorkerByID();
				args.putSerializable("string_list", data);
				args.putBoolean("has_choice_mode", false);
				DialogsFragment.singleChoiceDialog(this, REQUEST_EDUCATION_EMPLOYEE, args);
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled dialog starts nothing, and non-OK results for other request codes also skip
		// the super call below.
		if (resultCode != Activity.RESULT_OK)
			return;

		// Holds the list and selected position sent back by the choice dialog, which getSelectedId
		// reads.
		Bundle bundle = data.getBundleExtra("KEY_BUNDLE");

		switch (requestCode) {
			case REQUEST_EDUCATION_EMPLOYEES: {
				final Bundle args = new Bundle();
				int pointId = getSelectedId(bundle);
				args.putInt("KEY_POINT_ID", pointId);
				gotoReport(Attributes.Value.REPORT_MO_BY_EMPLOYEES, _data.getReportNameById(Attributes.Value.REPORT_MO_BY_EMPLOYEES), args);
				break;
			}

			case REQUEST_EDUCATION_EMPLOYEE: {
				final Bundle args = new Bundle();
				int workerId = getSelectedId(bundle);
				args.putInt("key_worker_id", workerId);
				gotoReport(Attributes.Value.REPORT_MO_BY_EMPLOYEE, _data.getReportNameById(Attributes.Value.REPORT_MO_BY_EMPLOYEE), args);
				break;
			}
			case REQUEST_EDUCATION_MATERIAL: {
				final Bundle args = new Bundle();
				int materialId = getSelectedId(bundle);
				args.putInt("key_material_id", materialId);
				gotoReport(Attributes.Value.REPORT_MO_BY_MATERIAL, _data.getReportNameById(Attributes.Value.REPORT_MO_BY_MATERIAL), args);
				break;
			}

			default: {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Needs "string_list" in the bundle and a position inside it; a missing position counts as 0.
	 * For example, selected_position 2 returns the id of the third value.
	 */
	private int getSelectedId(Bundle bundle) {
		ArrayList<EnumerableValue> data = (ArrayList<EnumerableValue>)
				bundle.getSerializable("string_list");
		int selectedNew = bundle.getInt("selected_position", 0);
		return data.get(selectedNew).id();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The tree view is looked up in the root returned by the base class after the layout has
		// been set as its content.
		setContentView(inflater, R.layout.fragment_catalog);
		_treeView = (TreeViewList) v.findViewById(R.id.treeView);
		_treeView.setOnTreeItemClickListener(_listener);
		// custom empty list
		setEmptyViewFor(_treeView);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Retaining keeps _data across activity recreation; _adapter is cleared so getAdapter
		// rebuilds it with the current activity.
		setRetainInstance(true);
		_adapter = null;
		initLoader(getArguments());
		if (_data == null) {
			_data = new ReportsListData();
			startLoader(getArguments());
		} else if (!isLoading()) {
			_treeView.setAdapter(getAdapter());
		}
	}

	public ReportTreeAdapter getAdapter() {
		// Built once over the tree state manager of _data, which must already exist.
		if (_adapter == null)
			_adapter = new ReportTreeAdapter(getActivity(),
					_data.getTreeStateManager(), 16);
		return _adapter;
	}

	@Override
	protected void onLoadFinished() {
		_treeView.setAdapter(getAdapter());
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	public boolean isPrinting(){
		return _task != null && _task.getStatus() == AsyncTask.Status.RUNNING;
	}

	@Override
	public void onProgress(String task) {
		// The dialog is indeterminate and cannot be cancelled, so it stays until onComplete;
		// repeated calls only show it again if it is hidden, and the task text is not used.
		if (_progressDialog == null) {
			_progressDialog = new ProgressDialog(getActivity());
			_progressDialog.setMessage(getString(R.string.printing_process));
			_progressDialog.setIndeterminate(true);
			_progressDialog.setCancelable(false);
		}
		if (!_progressDialog.isShowing())
			_progressDialog.show();
	}

	@Override
	public void onComplete(Exception exc) {
		if (_progressDialog != null) {
			if (_progressDialog.isShowing()) {
				_progressDialog.dismiss();
			}
			_progressDialog = null;
		}

		// A non-null exception is logged, and the printer settings dialog opens with the
		// connection error message.
		if (exc != null) {
			Logger.warn("ReportsListFragment", "Could not connect to fiscal printer: ", exc);
			PrinterSettingsDialogFragment
					.create(this, R.string.printing_connection_exception);
		}
	}
}
