/*
 * Shows a report either as an HTML page in a WebView or as a fixed-header table, and turns taps,
 * menu commands and dialog results into follow-up screens or reloads. Report state lives in a
 * ReportViewData that the retained fragment keeps across re-creation. onActivityCreated builds it
 * once from the arguments and starts the loader, and onLoadFinished calls showReport to pick which
 * view is visible. Page scripts call back into the three @JavascriptInterface methods, which
 * branch on the report type. Dialogs opened here report back through onActivityResult, keyed by
 * the request-code constants, and either restart the loader or open another activity.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.BaseDualActivity;
import ru.pelraro.android.optimum.core.BaseFilterActivity;
import ru.pelraro.android.optimum.core.EmployeeReplacementEditorActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.ReportCatalogViewActivity;
import ru.pelraro.android.optimum.core.ReportViewActivity;
import ru.pelraro.android.optimum.core.data.ReportViewData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.dialogs.PrinterSettingsDialogFragment;
import ru.pelraro.android.optimum.core.fragments.daymanager.CloseDayFragment;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.print.PrinterSettings;
import ru.pelraro.android.optimum.core.reports.AbstractReport;
import ru.pelraro.android.optimum.core.reports.IReport;
import ru.pelraro.android.optimum.core.reports.Reports;
import ru.pelraro.android.optimum.core.reports.daysummary.DaySummaryReport;
import ru.pelraro.android.optimum.core.reports.docgroup.DocGroupingManager;
import ru.pelraro.android.optimum.core.reports.docs.DocSummaryReportData;
import ru.pelraro.android.optimum.core.reports.docs.DocumentsReportView;
import ru.pelraro.android.optimum.core.common.table.TableFixHeaders;
import ru.pelraro.android.optimum.core.reports.layout.adapters.ReportTableAdapter;
import ru.pelraro.android.optimum.core.reports.perfectstore.PSTotalReportView;
import ru.pelraro.android.optimum.core.reports.supervisor.EmployeeReplacementSheetView;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.EmployeeReplacement;
import ru.pelraro.android.optimum.logic.EventOID;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.core.reports.supervisor.total.SupervisorTotalDocTypeReport;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Implements CatalogChooserListener so that product catalog choices arrive in onCatalogChoosed and
 * trigger a reload.
 */
public class ReportViewFragment extends ProgressPrintableFragment implements CatalogFragment.CatalogChooserListener {

	public static final String TAG = ReportViewFragment.class.getCanonicalName();

	/**
	 * Argument key for the report type: onActivityCreated reads it with a default of -1, and it is
	 * written into every bundle handed to a child report activity.
	 */
	public static final String KEY_REPORT_TYPE = "key_report_type";
	/**
	 * Carries the clicked row through the single-choice dialog extras, so the result handler can
	 * find the same row again.
	 */
	public static final String KEY_SELECTED_ROW = "key_selected_row";
	
	/**
	 * Created only while null, so a retained instance that is re-attached redraws the existing
	 * data instead of loading it again.
	 */
	private ReportViewData _data;
	
	/**
	 * Request codes for dialogs and activities; each must be distinct so the switch in
	 * onActivityResult can route its result.
	 */
	public static final int DIALOG_GROUPING = 1001;
	public static final int EMPLOYEE_REPLACEMENT_EDIT = 11257;
	public static final int CHANGE_USD_VALUE = 11256;
	public static final int DIALOG_EMPLOYEE_REPLACEMENT_ITEM_MENU = 11258;
	public static final int DIALOG_START_SYNC = 11259;
	
	/**
	 * Becomes true when the report does not ask for a filter first; while it is false, the first
	 * load runs with an empty bundle.
	 */
	private boolean _filterSet = false;
	/**
	 * Created only for the documents-grouping report type; it holds the selected grouping flags
	 * whose bundle is merged into the loader arguments.
	 */
	private DocGroupingManager _groupingManager;
	
	private WebView _reportWebView;
	private View _htmlReport;
	private TableFixHeaders _tableFix;
	private TextView _noData;
	
	private TextView _statusLine;
	private TextView _totalLine;
	private View _progressReport;
	
	public ReportViewFragment() {
		super();
	}
	
	/**
	 * The bundle becomes the fragment arguments, which onActivityCreated reads for the report type
	 * and the initial load.
	 */
	public static ProgressFragment getInstance(Bundle arg) {
		ReportViewFragment f = new ReportViewFragment();
		f.setArguments(arg);
		return f;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.fragment_report_view);

		_htmlReport = view.findViewById(R.id.htmlReport);
		_statusLine = (TextView) view.findViewById(R.id.infoString);
		_totalLine = (TextView) view.findViewById(R.id.footerString);
		_reportWebView = (WebView) view.findViewById(R.id.reportWebView);
		// A transparent background lets the layout behind the WebView show through the page.
		_reportWebView.setBackgroundColor(0x00000000);
		_reportWebView.getSettings().setJavaScriptEnabled(true);
		_reportWebView.clearCache(true);
		_reportWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		_reportWebView.getSettings().setDefaultFontSize(16);
		// Forwards page console messages to the debug log together with their source and line.
		_reportWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				Logger.debug("ReportViewFragment", "{Javascript console log} %s +%d: %s", sourceID, lineNumber, message);
			}
		});
		// Exposes this fragment to page scripts as AndroidFunction; scripts can reach only the
		// methods marked @JavascriptInterface, and those calls arrive off the UI thread.
		_reportWebView.addJavascriptInterface(this, "AndroidFunction");
		
		_noData = (TextView) view.findViewById(R.id.report_no_data);
		
		_tableFix = (TableFixHeaders) view.findViewById(R.id.tableFixed);
		
		_progressReport = view.findViewById(R.id.progress);
		
		return view;
	}
	
	/**
	 * Dispatches a row tap by report type. The perfect-store total opens its detail report, kassa
	 * opens the USD rate editor, type -10001 shows an edit/delete menu, and the day summary opens
	 * that row's document. Any other type is ignored.
	 */
	@JavascriptInterface
	/** Event from ReportView fill javascript interface */ 
	public void onReportRowClick(int row) {
		IReport report = _data.getReport();
		
		switch (report.getReportType()) {
		case Attributes.Value.REPORT_PERFECT_STORE_TOTAL:
			gotoReport(Attributes.Value.REPORT_PERFECT_STORE_DETAIL, ((PSTotalReportView)report).getDataForDetailed(row));
			break;
		case Attributes.Value.REPORT_KASSA:
			{
				Bundle extras = new Bundle();
				extras.putString("title", getString(R.string.usd_rate));
				// Fills the dialog with the current rate; the edited value comes back under
				// CHANGE_USD_VALUE.
				extras.putDouble("double_value", Reports.getUSDRate());
				DialogsFragment.doubleEditDialog(this, CHANGE_USD_VALUE, extras);
			}
			break;
		case -10001:
			{
				Bundle extras = new Bundle(); 
				// Both items carry id 0. The result handler goes by selected_position instead, so
				// edit must stay first and delete second.
				ArrayList<ContextMenuItem> items = new ArrayList<ReportViewFragment.ContextMenuItem>();
				items.add(new ContextMenuItem(0, getString(R.string.activity_employee_replacement_editor_menu_edit)));
				items.add(new ContextMenuItem(0, getString(R.string.activity_employee_replacement_editor_menu_delete)));

				extras.putInt("title_resid",
						R.string.dialog_employee_replacement_item_menu_title);
				extras.putSerializable("string_list", items);
				extras.putBoolean("has_choice_mode", false);
				// The row travels with the dialog extras and is read back under the same key in
				// onActivityResult.
				extras.putInt(KEY_SELECTED_ROW, row);
				DialogsFragment.singleChoiceDialog(this, DIALOG_EMPLOYEE_REPLACEMENT_ITEM_MENU, extras);
			}
			break;
		case Attributes.Value.REPORT_ITOGO_DAY:
			// getDocumentId may give null, which openDocument skips.
			openDocument(((DaySummaryReport)report).getDocumentId(row));
			break;
		}
	}
	
	/**
	 * Only report types 4 and 6 supply cell data; every other type returns at once without acting.
	 */
	@JavascriptInterface
	/** Event from ReportView fill javascript interface */ 
	public void onCellItemClick(int row, int column, int currentMode) {
		IReport report = _data.getReport();
		int reportType = report.getReportType();

		Bundle extra = null;
		if (reportType == 4
				|| reportType == 6) {
			extra = ((AbstractReport) report).getCellItemData(row, column,
					currentMode);
		} else {
			return;
		}
		
		Intent intent;
		
		// If the cell data holds an EventOID, the event viewer opens through an implicit action
		// instead of a report.
		if (extra.containsKey("KEY_EVENTOID")) {
			
			EventOID eventOid = (EventOID)extra.getParcelable("KEY_EVENTOID");
			Bundle bnd = new Bundle();
			bnd.putInt("KEY_EVENT_ID", eventOid.getEventId());
			bnd.putInt("KEY_AUTHOR_ID", eventOid.getAuthorId());
			intent = new Intent("cdc.intent.action.EVENT_VIEW");
			// Restricts the implicit intent to this app's own package.
			intent.setPackage(getActivity().getPackageName());
			intent.putExtra("KEY_BUNDLE", bnd); 
			intent.putExtra("KEY_SUBTITLE", extra.getString("KEY_SUBTITLE"));
			startActivity(intent);
			
			
			return;
		}
		
		
		// Otherwise opens the supervisor doc-type report, in the catalog activity when that report
		// is catalogable. The cell bundle is merged after the report type, so a KEY_REPORT_TYPE
		// inside the cell data would replace it.
		intent = new Intent(getActivity(), Reports.isReportCatalogable(
				SupervisorTotalDocTypeReport.REPORT_ID) 
				 ? ReportCatalogViewActivity.class
				 : ReportViewActivity.class);
		
		Bundle bnd = new Bundle();
		bnd.putInt(KEY_REPORT_TYPE, SupervisorTotalDocTypeReport.REPORT_ID);
		
		if (extra != null)
			bnd.putAll(extra);
		
		intent.putExtra("KEY_BUNDLE", bnd);
		intent.putExtra("KEY_SUBTITLE", bnd.getString("KEY_SUBTITLE"));
		startActivity(intent);
	}
	
	/**
	 * Opens report type 999 with the given extras merged in, in the catalog activity if that type
	 * is catalogable, under a fixed subtitle.
	 */
	private void openReportEducationDetails(Bundle extra) {
		Intent intent = new Intent(getActivity(), Reports.isReportCatalogable(
				999) 
				 ? ReportCatalogViewActivity.class
				 : ReportViewActivity.class);
		
		Bundle bnd = new Bundle();
		bnd.putInt(KEY_REPORT_TYPE, 999);
		
		if (extra != null)
			bnd.putAll(extra);
		
		intent.putExtra("KEY_BUNDLE", bnd);
		intent.putExtra("KEY_SUBTITLE", getActivity().getString(R.string.REPORT_MO_EDUCATION_DETAILS));
		getActivity().startActivity(intent);
	}
	
	/**
	 * A null id is ignored; otherwise DocumentRunner opens the document, which requires the host
	 * to be a BaseActivity.
	 */
	private void openDocument(Document.ID id) {
		if (id != null) {
			DocumentRunner.view((BaseActivity) getActivity(), id);
		}
	}
	
	/**
	 * Because the instance is retained, _data survives activity re-creation. The first pass builds
	 * and loads it; later passes only redraw, and only when no load is running, because
	 * onLoadFinished redraws once a running load ends.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		Bundle args = getArguments();
		// initLoader must run before any startLoader call in this method.
		initLoader(getArguments());
		if (_data == null) {
			int reportType = args.getInt(KEY_REPORT_TYPE, -1);
			_data = new ReportViewData(reportType);
			
			if (reportType == Attributes.Value.REPORT_DOCS_GROUPING) {
				_groupingManager = new DocGroupingManager();
				int docType = args.getInt("key_doc_type", -1);
				_groupingManager.setAttributes(docType);
				// The grouping bundle is merged into the arguments themselves, so later
				// getArguments-based reloads include it.
				args.putAll(_groupingManager.getBundle());
			}

			if (!_filterSet) {
				if (!_data.isAskFilterFirst())
					_filterSet = true;
			}
			
			// Example: a report that asks for the filter first leaves _filterSet false. The filter
			// drawer then opens on a posted message, after the activity finishes setting up, and
			// the loader starts with an empty bundle until onFilterChanged supplies the real one.
			if (!_filterSet) {
				if (getActivity() instanceof BaseFilterActivity) {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							((BaseFilterActivity)getActivity()).openFilterDrawer();
						}
					});
				}
				args = new Bundle();
			}
			
			startLoader(args);
		} else {
			if (!isLoading())
				showReport();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The visibility of each item depends on initialized data, so onLoadFinished invalidates
		// the menu to run this again after a load.
		inflater.inflate(R.menu.menu_report_view, menu);
		if (_data != null && _data.isInitialized()) {
			menu.findItem(R.id.action_print).setVisible(_data.isReportPrintable());
			menu.findItem(R.id.action_grouping).setVisible(_data.isReportGroupable());
			
			if (_data.isDocumentsCommonReport()) {
				// The cast relies on isDocumentsCommonReport guaranteeing a DocumentsReportView.
				DocumentsReportView report = (DocumentsReportView)_data.getReport();
				menu.findItem(R.id.action_summary_all).setVisible(report.isAllDocsSummaryEnabled());						
				menu.findItem(R.id.action_summary_accepted).setVisible(report.isAcceptedDocsSummaryEnabled());						
				menu.findItem(R.id.action_summary_unaccepted).setVisible(report.isUnacceptedDocsSummaryEnabled());
			}
			
			menu.findItem(R.id.action_next).setVisible(_data.isReportHasNextButton());
			
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_print) {
			preparePrinting();
			return true;
		} else if (itemId == R.id.action_grouping) {
			if (_data.isReportGroupable()) {
				Bundle args = new Bundle();
				args.putString("title", getString(R.string.report_docs_group_control));
				args.putStringArray("string_array", _groupingManager.getStringValues(getActivity()));
				args.putBooleanArray("selected_list", _groupingManager.getSelected());
				DialogsFragment.multiChoiceDialog(this,	DIALOG_GROUPING, args);
			}
			return true;
		} else if (itemId == R.id.action_summary_all) {
			gotoDocsSummaryReport(DocSummaryReportData.Mode.All);
			return true;
		} else if (itemId == R.id.action_summary_accepted) {
			gotoDocsSummaryReport(DocSummaryReportData.Mode.Accepted);
			return true;
		} else if (itemId == R.id.action_summary_unaccepted) {
			gotoDocsSummaryReport(DocSummaryReportData.Mode.Unaccepted);
			return true;
		} else if (itemId == R.id.action_next) {
			// Triggers a back press and then falls through to super instead of returning true.
			getActivity().onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows the printer settings dialog when printing is not allowed. When the report needs the
	 * day closed, it asks to close the day instead of printing; otherwise it prints.
	 */
	private void preparePrinting() {
		Activity activity = getActivity();
		PrinterSettings settings = new PrinterSettings(activity);
		if (settings.isPrintingAllowed()) {
			if (_data.isNeedCloseDay()) {
				showCloseDayDialog(activity);
			} else {
				printReport(activity.getApplicationContext());
			}
		} else {
			PrinterSettingsDialogFragment.create(this);
		}
	}
	
	/**
	 * The positive button closes the day; the negative one only dismisses the dialog.
	 */
	private void showCloseDayDialog(Context context) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.msg_close_day_on_final_report)
				.setPositiveButton(R.string.btn_close_day,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								closeDay();
							}
						}).setNegativeButton(R.string.btn_cancel, null).show();
	}
	
	private void closeDay() {
		FragmentActivity activity = getActivity();
		// The close-day fragment can open only inside a BaseActivity; other hosts just log a
		// warning.
		if (activity instanceof BaseActivity) {
			CloseDayFragment f = CloseDayFragment.getInstance(null);
			((BaseActivity) activity).openTemporaryFragment(f);
		} else {
			Logger.warn(TAG,
					"Trying to close day outside of the class that doesn't inherit the BaseActivity class");
		}
	}
	
	public void printReport(Context context) {
		// A null context is skipped without printing.
		if (context != null) {
			_data.printReport(context);
		}
	}
	
	/**
	 * Returns quietly for reports that are not the documents common report. Otherwise it opens
	 * report type 997 with the summary bundle, storing the mode's ordinal under key_mode.
	 */
	private void gotoDocsSummaryReport(DocSummaryReportData.Mode mode) {
		if (!_data.isDocumentsCommonReport())
			return;
		
		DocumentsReportView report = (DocumentsReportView)_data.getReport();
		Intent intent = new Intent(getActivity(), Reports.isReportCatalogable(
				997) 
				 ? ReportCatalogViewActivity.class
				 : ReportViewActivity.class);
		Bundle b = report.getDataForSummary();
		b.putInt("key_mode", mode.ordinal());
		b.putInt(KEY_REPORT_TYPE, 997);
		intent.putExtra("KEY_BUNDLE", b);
		intent.putExtra("KEY_SUBTITLE", getString(R.string.MENU_ITEM_REPORT_DOCUMENTS_DOCSTATE));
		getActivity().startActivity(intent);
	}

	/**
	 * Every request code is handled first and then passed on to super, including codes not listed
	 * here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case DIALOG_GROUPING:
			// Applies the new grouping selection, merges it into the filter bundle of the
			// BaseFilterActivity host, and reloads.
			if (_data.isReportGroupable()) {
				Bundle extras = data.getBundleExtra("KEY_BUNDLE");
				boolean[] selected = extras.getBooleanArray("selected_list");
				_groupingManager.setSelected(selected);
				Bundle args = ((BaseFilterActivity)getActivity()).getFilterBundle();
				args.putAll(_groupingManager.getBundle());
				startLoader(args);
			}
			break;
			
		case CHANGE_USD_VALUE:
			// The rate is saved only on RESULT_OK, yet the report is re-initialized from the
			// arguments and redrawn in either case without running the loader.
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getBundleExtra("KEY_BUNDLE");
				if (extras != null) {
					double doubleValue = extras.getDouble("double_value");
					Reports.setUSDRate(doubleValue);
				} else
					Logger.warn(TAG, "Intent have't bundle with key %s", "KEY_BUNDLE");
			}
			_data.init(getArguments());
			showReport();
			break;
			
		case EMPLOYEE_REPLACEMENT_EDIT:
			// Reloads after the editor closes, whatever its result.
			startLoader(getArguments());
			break;
			
		case DIALOG_EMPLOYEE_REPLACEMENT_ITEM_MENU:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle extras = data.getBundleExtra("KEY_BUNDLE");
				if (extras != null) {
					
					// Positions match the order of the menu items built in onReportRowClick.
					switch (extras.getInt("selected_position")) {
					case 0: // edit
						{
							int row = extras.getInt(KEY_SELECTED_ROW);
							EmployeeReplacement replacement = ((EmployeeReplacementSheetView)_data.getReport()).itemByRow(row);
							if (replacement != null) {
								Bundle arg = new Bundle();
								arg.putSerializable("EmployeeReplacementSheetView_KEY_SELECTED_REPLACEMENT", replacement);
								arg.putBoolean("EmployeeReplacementSheetView_KEY_EDITING", true);
								
								Intent intent = new Intent(getActivity(), EmployeeReplacementEditorActivity.class);
								intent.putExtra("KEY_BUNDLE", arg);
								startActivityForResult(intent, EMPLOYEE_REPLACEMENT_EDIT);
							}
						}
						break;
					case 1: // delete
						{
							int row = extras.getInt(KEY_SELECTED_ROW);
							EmployeeReplacement replacement = ((EmployeeReplacementSheetView)_data.getReport()).itemByRow(row);
							if (replacement != null) {
								// Sets state 8 on the replacement, stores it through
								// PersistentFacade, and reloads so the sheet reflects the change.
								replacement.setState(8);
								PersistentFacade.getInstance().put(replacement, null);
								
								startLoader(getArguments());
							}
						}
						break;
					}
				}
			}
			break;
		case DIALOG_START_SYNC: 
			// Sync starts only on RESULT_OK and requires the host to be a BaseDualActivity.
			if (resultCode == Activity.RESULT_OK) 
				((BaseDualActivity)getActivity()).startSync(); 
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onLoadFinished() {
		showReport();
		getActivity().invalidateOptionsMenu();
	}

	private void showReport() {
		// The error dialog is posted to the WebView's queue, so it opens after the current layout
		// pass.
		_reportWebView.post(new Runnable() {
			@Override
			public void run() {
				String error = _data.getReportError();
				if (error != null) {
					Bundle b = new Bundle();
					b.putInt("title_resid", R.string.report_error_title);
					b.putString("message", error);
					DialogsFragment.oneButtonDialog(ReportViewFragment.this, 1, b);
				}
			}
		});
		
		// A custom fixed view shows the table and hides the HTML. A row count of zero or less
		// shows the no-data text instead, and each redraw gets a fresh adapter over the current
		// report.
		if (_data.isReportCustomFixedView()) {
			_htmlReport.setVisibility(View.GONE);
			if (_data.getReport().getRowCount() <= 0) {
				_noData.setVisibility(View.VISIBLE);
				_tableFix.setVisibility(View.GONE);
			} else {
				_noData.setVisibility(View.GONE);
				_tableFix.setVisibility(View.VISIBLE);
				_tableFix.setAdapter(new ReportTableAdapter(getActivity(), _data.getReport(), this));
			}
			return;
		}
		
		_htmlReport.setVisibility(View.VISIBLE);
		_tableFix.setVisibility(View.GONE);
		_noData.setVisibility(View.GONE);
		
		// A null status or footer hides its line instead of showing empty text.
		String statusString = _data.getReportStatus();
		if (statusString == null)
			_statusLine.setVisibility(View.GONE);
		else {
			_statusLine.setVisibility(View.VISIBLE);
			_statusLine.setText(statusString);
		}
		
		String footerString = _data.getReportFooter();
		if (footerString == null)
			_totalLine.setVisibility(View.GONE);
		else {
			_totalLine.setVisibility(View.VISIBLE);
			_totalLine.setText(footerString);
		}
		
        // The page loads only if the report file exists; otherwise the WebView keeps the
        // about:blank set by startLoader.
        if (FileUtils.isFileExists(_data.getReportUrl()))
        	_reportWebView.loadUrl("file://" + _data.getReportUrl());
	}
		
	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	@Override
	public void startLoader(Bundle args) {
		super.startLoader(args);
		_reportWebView.loadUrl("about:blank");
		_tableFix.setVisibility(View.GONE);
	}
	
	/** Called by base activity when changing filter data */
	public void onFilterChanged(Bundle bundle) {
		if (_data != null && _data.isInitialized()) {
			if (_data.isReportGroupable()) {
				int docType = getArguments().getInt("key_doc_type", -1);
				_groupingManager.setAttributes(docType);
				bundle.putAll(_groupingManager.getBundle());
			}
		}
		startLoader(bundle);
	}
	
	@Override
	public void onCatalogChoosed(IProductsList sortedCheckedList,
			IProductsList sortedExcludedList,
			List<ProductTreeItem> checkedGroups, Bundle args) {
		// Only the checked groups are kept on the data; the sorted and excluded lists are not used
		// here.
		_data.setProductTreeList(checkedGroups);
		startLoader(args);
	}

    @JavascriptInterface
    /** Event from ReportView fill javascript interface */
	public void onReportHeaderClick(int header) {
		IReport report = _data.getReport();
		if (report.getReportType() == Attributes.Value.REPORT_PERFECT_STORE_TOTAL) {
			((PSTotalReportView)report).sortByHeader(header);
			_reportWebView.post(new Runnable() {
				@Override
				public void run() {
					Bundle args = ((BaseFilterActivity)getActivity()).getFilterBundle();
					startLoader(args);
				}
			});
		}
	}
	
	@Override
	protected void showProgress() {
		// The view may not exist yet, so it is null-checked; the loading flag is what
		// onActivityCreated checks before redrawing.
		if (_progressReport != null)
			_progressReport.setVisibility(View.VISIBLE);
		setLoading(true);
	}
	
	@Override
	protected void hideProgress() {
		if (_progressReport != null)
			_progressReport.setVisibility(View.GONE);
		setLoading(false);
	}
	
	private void gotoReport(int type, Bundle extras) {
		// Writes the type into the caller's bundle and always opens ReportViewActivity, without
		// checking whether the report is catalogable.
		Intent intent = new Intent(getActivity(), ReportViewActivity.class);
		extras.putInt(ReportViewFragment.KEY_REPORT_TYPE, type);
		intent.putExtra("KEY_BUNDLE", extras);
		startActivity(intent);
	}
	
	/**
	 * Entry for the single-choice list dialog; toString returns the name so the list shows
	 * readable text.
	 */
	private class ContextMenuItem implements IValue {
		private int _id;
		private String _name;
		
		public ContextMenuItem(int id, String name) {
			_id = id;
			_name = name;
		}
		
		@Override
		public int id() {
			return _id;
		}

		@Override
		public String name() {
			return _name;
		}
		
		@Override
		public String toString() {
			return name();
		}
	}

}
