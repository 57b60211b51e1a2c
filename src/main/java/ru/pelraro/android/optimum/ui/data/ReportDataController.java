/*
 * Runs the report screen: initState creates an IReport from a numeric report type, and almost
 * every later call delegates to that report, often after casting it to a concrete report class
 * picked by type or instanceof. Changes that alter the report's contents call update on it and
 * then fire list and data change events. Printing either passes the report's own printable to
 * PrintingManager or, for TTN reports, prints an ItemsDocument built from the report rows. HTML
 * export runs in an AsyncTask that writes htmlReport.html to the app files directory, with
 * _isReportBuilding set until onPostExecute, which then notifies the ILoadListener.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ActionLog;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PrintFormManager;
import ru.pelraro.android.optimum.logic.PrintingContext;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.ProductUnitsLoader;
import ru.pelraro.android.optimum.logic.SessionContext;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.printing.PrintingManager;
import ru.pelraro.android.optimum.ui.ReportActivity;
import ru.pelraro.android.optimum.ui.common.IMultiChooserContext;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.IReport;
import ru.pelraro.android.optimum.ui.reports.Reports;
import ru.pelraro.android.optimum.ui.reports.alcoholdaysummary.AlcoholDaySummaryReport;
import ru.pelraro.android.optimum.ui.reports.cash.CashReportView;
import ru.pelraro.android.optimum.ui.reports.custom.CustomReport;
import ru.pelraro.android.optimum.ui.reports.daysummary.DaySummaryReport;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.ui.reports.docgroup.DocGroupingReportView;
import ru.pelraro.android.optimum.ui.reports.docs.DocSummaryReportData;
import ru.pelraro.android.optimum.ui.reports.docs.DocumentsReportFilter;
import ru.pelraro.android.optimum.ui.reports.docs.DocumentsReportView;
import ru.pelraro.android.optimum.ui.reports.docweight.DocWeightReportView;
import ru.pelraro.android.optimum.ui.reports.sectional.CustomSectionalReport;
import ru.pelraro.android.optimum.ui.reports.ttn.TtnReportItem;
import ru.pelraro.android.optimum.ui.reports.ttn.TtnReportView;
import ru.pelraro.android.optimum.ui.reports.vanremainder.VanRemainderReportView;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.util.ThemeResources;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * State behind ReportActivity; the screen's rows come from the IReport, so the item list the state
 * exposes stays empty.
 */
public class ReportDataController extends AbstractState
{
	/**
	 * Assigned only in initState; every other method dereferences it, so initState must run before
	 * any of them.
	 */
	private IReport _report;
	/**
	 * Created on the first TTN print and reused by later prints.
	 */
	private PrintFormManager _pfm = null;
	/**
	 * Set on the calling thread in buildHtmlReport and cleared in onPostExecute; it is true only
	 * while an HTML build is in flight.
	 */
	private boolean _isReportBuilding = false;
	/**
	 * Read in onPostExecute and may be null, in which case finishing a build notifies nobody.
	 */
	private ILoadListener  _aListener;
	
	@Override
	protected Class<? extends Activity> activityClass()
	{
		return  ReportActivity.class;
	}
	
	@Override
	protected void initState(DataContainer data)
	{
		setMarked(true);
		
		// Reads the value stored under the Integer class key, falling back to 0 when the container
		// has none, and maps it to a concrete report through Reports.createReport.
		int reportType = data.getInt(Integer.class, 0);
		_report = Reports.createReport(reportType);
	}	
	
	@Override
    protected void reenterState()
    {
     	// On re-entry the report is rebuilt only if its filter reports a change, so coming back
     	// without edits keeps the data already built.
     	if (getFilter().isChanged())
     	    _report.update();
    }
	
	@Override
	public CompositeFilter getFilter()
	{
		return _report.getFilter();
	}
	
	@Override
	public int getItemCount()
	{
		// The state exposes no list items of its own; getItem below returns null for every
		// position to match.
		return 0;
	}
	
	@Override
	public Item getItem(int position)
	{
		return null;
	}
	
	public IReport getReport()
	{
		return _report;
	}
	
	public void gotoFilter()
	{
		CompositeFilter reportFilter = _report.getFilter();
		// The filter object also acts as the catalog builder when it implements ICatalogBuilder;
		// otherwise null is stored under "catalog_builder".
		CatalogDataController.ICatalogBuilder builder =
			(reportFilter instanceof CatalogDataController.ICatalogBuilder)
			?
				(CatalogDataController.ICatalogBuilder)reportFilter
			:
				null
			;
		DataContainer data = new DataContainer();
		data.put("filter", reportFilter);
		data.put("catalog_builder", builder);
		// The keep-alive transition leaves this state in place, so reenterState can later see the
		// edited filter and rebuild.
		gotoStateKeepAlive(FilterDataController.class, data);
	}
	
	public boolean isReportPrintable()
	{
		return _report.isPrintable();
	}
	
	public void printReport(Context context)
	{
		if (_report.isPrintable())
		{
			// A printable report may still return null here; that case is only handled further for
			// the TTN report type.
			IPrintableReport report = _report.getPrintable();
			
			if (report != null)
			{
				// Printing the final report is logged before the print job is queued.
				if (_report.getReportType() == Attributes.Value.REPORT_FINAL)
				{
                    ActionLog.logFinalReportPrint();
				}
                PrintingManager pm = PrintingManager.getInstance();
                PrintingManager.PrintingTaskInfo task = new PrintingManager.PrintingTaskInfo(context, report);
                pm.print(task);
			}	
			else if (_report.getReportType() == Attributes.Value.REPORT_TTN)
			{
				// For a TTN report with no printable, a document is assembled from the current
				// rows and printed with the TTN print forms.
				Document fakeTTNDoc = createFakeDocumentForTTN();
				
				if (_pfm == null)
					_pfm = new PrintFormManager();
				PrintingContext pc = PrintingContext.create(
						fakeTTNDoc, _pfm.getTtnPrintForms());
				
				// PrintingContext.create may return null, and then nothing is printed.
				if (pc != null)
				{
                    PrintingManager pm = PrintingManager.getInstance();
                    PrintingManager.PrintingTaskInfo task = new PrintingManager.PrintingTaskInfo(context, pc.getPrintingTaskItem());
                    pm.print(task);
				}
			}
		}
	}
	
	private Document createFakeDocumentForTTN()
	{
		// Uses the document type returned by DocumentTypes.get(1) with Person.Null as the
		// counterparty; the cast below requires Documents.createDocument to return an
		// ItemsDocument for it.
		DocumentType invoice = DocumentTypes.get(1);
		Document document = Documents.createDocument(invoice,
				Person.Null);
		ItemsDocument doc = (ItemsDocument) document;
		
		// The own firm is the first Person returned by the own-firms query for the registered
		// agent, so the query has to yield at least one firm.
		int agentId = OptimumApplication.app().getRegisteredAgent().id();
		doc.setOwnFirm((Person) PersistentFacade.getInstance().getCollection(Person.class, DbOperations.getOwnFirms(agentId)).get(0));
		// Only reached for TTN reports, so the casts to TtnReportView hold; the report total is
		// written both as the sum and as the sum in roubles.
		doc.setPriceListId(((TtnReportView)_report).getCurrentPriceList().id());
		doc.setSum(((TtnReportView)_report).getTotalSumm());
		doc.setSumRoubles(((TtnReportView)_report).getTotalSumm());
		
		DocumentItemsCollection items = doc.getItems();
		// The document's own item collection is filled in place and set back on the document.
		doc.setItems(initFakeDocumentItems(items));
		return doc;
	}
	
	private DocumentItemsCollection initFakeDocumentItems(DocumentItemsCollection items)
	{
		// Each report row becomes one DocumentItem keyed by the row's id: the row cost serves as
		// cost, cost in roubles and the price under the current price list, and the row sum
		// becomes the sum in roubles.
		for (int i = 0; i < ((TtnReportView)_report).getRowCount(); i++)
		{
			TtnReportItem item = ((TtnReportView)_report).getReportDataObj().getItem(i);
			DocumentItem fakeItem = new DocumentItem(item.id);
			
			fakeItem.setAmount(item.amount);
			fakeItem.setCost(item.cost);
			fakeItem.setCostRoubles(item.cost);
			fakeItem.setSumRoubles(item.sum);
			fakeItem.setPriceList(((TtnReportView)_report).getCurrentPriceList().id(), item.cost);
			
			// A new loader is made for each row; when a product has no units, the item keeps no
			// unit id, otherwise it takes the unit returned for level 1.
			ProductUnitsLoader unitsCache = new ProductUnitsLoader();
			ProductUnits units = unitsCache.getProductUnits(item.id);
			if (units != null)
			{
				Unit unit = units.getUnitByLevel(1);
				fakeItem.setUnitID(unit.id());
			}
			
			items.set(fakeItem);
		}
		return items;
	}
	
	/**
	 * Rebuilds the report, then notifies both list and data listeners so the screen refreshes.
	 */
	public void updateReport()
	{
		_report.update();
		fireListChanged();
		fireDataChanged();
	}
	
	public String getReportStatus()
	{
		return _report.getReportStatus();
	}
	
	public void handleItemClick(ReportActivity activity, int position)
	{
		// Clicks are dispatched by report type; for any type not listed here a click does nothing.
		switch (_report.getReportType())
		{
			case Attributes.Value.REPORT_KASSA:
				// The report is updated as soon as the dialog call returns, and only the list
				// change event is fired here, not the data change event.
				activity.showUSDRateDialog();
				_report.update();
				fireListChanged();
				break;
			case Attributes.Value.REPORT_DOC_WEIGHT:
				((DocWeightReportView) _report).handleItemClick(position, this);
				break;
			case Attributes.Value.REPORT_ALCOHOL_ITOGO_DAY :
				((AlcoholDaySummaryReport) _report).handleItemClick(position, this);
				break;
			case Attributes.Value.REPORT_ITOGO_DAY :
				((DaySummaryReport) _report).handleItemClick(position, this);
				break;
		}
	}
	
	public String getToastOnItemClick(int position)
	{
		// Toast text exists only for the two van remainder report types; every other type yields
		// null.
		switch (_report.getReportType())
		{
			case Attributes.Value.REPORT_OST_VAN:
			case Attributes.Value.REPORT_OST_VAN_SHORT:
				return ((VanRemainderReportView)_report).getItemToastText(position);
		}
		
		return null;
	}
	
	public void showDocument(Document.ID id)
	{
		// Opens the viewer on a document loaded by id, with a client context built from the
		// document's client and a session around both.
		Document doc = Documents.createDocument(id);
		ClientContext cc = new ClientContext(doc.getClient(), null);
		SessionContext sessionContext = new SessionContext(cc, doc);
		OptimumApplication.app().runDocumentViewer(this, false, sessionContext);
	}
	
	public boolean isGroupingDocReport()
	{
		return _report instanceof DocGroupingReportView;
	}
	
	public boolean isCashReport()
	{
		return _report instanceof CashReportView;
	}
	
	public void setDocGroupingAll()
	{
		// Does nothing unless the report groups documents; otherwise it selects every group, turns
		// the payment flag on and rebuilds.
		if (_report instanceof DocGroupingReportView)
		{
			((DocGroupingReportView) _report).getGropingContext().selectAll();
			((DocGroupingReportView) _report).getGropingContext().setPayment(true);
			_report.update();
			fireListChanged();
			fireDataChanged();
		}
	}
	
	public void setDocGroupingNone()
	{
		// Mirror of setDocGroupingAll: clears every group and the payment flag, then rebuilds.
		if (_report instanceof DocGroupingReportView)
		{
			((DocGroupingReportView) _report).getGropingContext().deselectAll();
			((DocGroupingReportView) _report).getGropingContext().setPayment(false);
			_report.update();
			fireListChanged();
			fireDataChanged();
		}
	}
	
	public IMultiChooserContext getGroupingChooserContext()
	{
		// The cast is unconditional, so callers must first check isGroupingDocReport.
		return ((DocGroupingReportView) _report).getGropingContext(); 
	}
	
	public void groupingDialogExited()
	{
		// Rebuilds after the grouping chooser closes so the choices made in it take effect.
		_report.update();
		fireListChanged();
		fireDataChanged();
	}
	
	public boolean isDocumentsReport()
	{
		return _report instanceof DocumentsReportView;
	}
	
	public boolean isAcceptedDocsSummaryEnabled()
	{
		// These three checks return false for any report that is not a DocumentsReportView.
		return (_report instanceof DocumentsReportView) 
				? ((DocumentsReportView) _report).isAcceptedDocsSummaryEnabled() 
				: false;
	}
	
	public boolean isUnacceptedDocsSummaryEnabled()
	{
		return (_report instanceof DocumentsReportView) 
				? ((DocumentsReportView) _report).isUnacceptedDocsSummaryEnabled() 
				: false;
	}	
	
	public boolean isAllDocsSummaryEnabled()
	{
		return (_report instanceof DocumentsReportView) 
				? ((DocumentsReportView) _report).isAllDocsSummaryEnabled() 
				: false;
	}	
	
	public void gotoDocsSummaryReport(DocSummaryReportData.Mode summaryMode)
	{
		// Passes the chosen summary mode and this report's filter to the summary state; for other
		// report types the call does nothing.
		if (_report instanceof DocumentsReportView)
		{
			DocumentsReportFilter filter = (DocumentsReportFilter) _report.getFilter();
		
			DataContainer data = new DataContainer();
			data.put(DocSummaryReportData.Mode.class, summaryMode);
			data.put(DocumentsReportFilter.class, filter);
			gotoState(DocsSummaryReportDataController.class, data);
		}
	}
	
	/**
	 * Создает html представление отчета.
	 * @param _items список отчетов, которые хранят данные о списке и заголовке.
	 * 
	 * HTML представление отчета хранится в файле с названием htmlReport
	 */
	public void buildHtmlReport( ArrayList<? extends ReportItem> _items)
	{
		// The flag is raised before the task starts, so isReportBuilding is already true when this
		// method returns; the list reaches doInBackground as the single element of its varargs
		// array.
		_isReportBuilding = true;
		BuildHtmlReportTask bhr = new BuildHtmlReportTask();
		bhr.execute(_items);
	}
	
	public void setOnLoadListener(ILoadListener aListener)
	{
		// Holds one listener; a later call replaces the earlier one.
		_aListener = aListener;
	}
		
	/**
	 * Проверяет, строится ли в данный момент html отчет или нет.
	 * 
	 * @return true - если html отчет формируется, иначе false.
	 */
	public boolean isReportBuilding()
	{
		return _isReportBuilding;
	}
	
    /**
     * Асинхронное создание html представления отчета.
     */
    private class BuildHtmlReportTask extends AsyncTask<ArrayList<? extends ReportItem>, Void, Void>
	{
		/**
		 * A fixed file name in the app files directory, so every build overwrites the previous
		 * file.
		 */
		private String _path = OptimumApplication.app().getFilesDir().getPath() + "/htmlReport.html";
		private String _result;

		@Override
		protected Void doInBackground(ArrayList<? extends ReportItem>... params)
		{
			// With no rows, the placeholder page is written and the passed items are not used.
			if (_report.getRowCount() == 0)
			{
				_result = generateEmptyReport();
			}
			else
			{
				_result = generateReport(params,_path);
			}
			
			// The page is written to _path on the background thread; onPostExecute runs only after
			// this method returns.
			BufferedWriter writer = null;
			try
			{
				writer = new BufferedWriter(
										new FileWriter(_path));
									   
				writer.write(_result);
				writer.close();
			}
			catch (IOException e)
			{
			}
			finally
			{
				if (writer != null)
					try
					{
						writer.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
			}

			return null;
		}
		
		/**
		 * Создание html представления отчета
		 * @return html в String.
		 */
		@SuppressWarnings("unchecked")
		private String generateReport(ArrayList<? extends ReportItem>[] _items, String pathToFile) {
											
			// Кол-во колонок
			int fieldCount = _report.getFieldCount();
							
			// Создаем StringBuilder
			final StringBuilder sb = new StringBuilder();
			
			// Theme colors are resolved once per build into bare hex strings, with no leading
			// hash.
			String blueColor = getHexStringColor(R.attr.blueColor);
			String informationHeaderBackgroundColor = getHexStringColor(R.attr.informationHeaderBackground);
			String highlightedTextColor = getHexStringColor(R.attr.reportHighlightedTextColor);
			
	        sb.append("<html><head>");
	        sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
	        sb.append("<meta name=\"viewport\" content=\"width=device-width\">");
	        // Report links call openDocument, which forwards the row index to an object named
	        // AndroidFunction that the page expects in its JavaScript scope.
	        sb.append("<script language=\"javascript\"> function openDocument(i) {AndroidFunction.openDocument(i); } </script>");
	        sb.append("<style type=\"text/css\">");
			sb.append("body {background-color: #"); 
			sb.append(getHexStringColor(android.R.attr.colorBackground)); 
			sb.append("}");
			sb.append("table {color:#"); 
			sb.append(getHexStringColor(android.R.attr.textColorPrimary));
			sb.append("; width:100%; border: 0px; border-collapse: collapse;}");
			sb.append("table th ");
			sb.append("{font-size: 10pt; font-weight: bold; border-right: 1px solid "); 
			sb.append(blueColor); 
			sb.append("; border-bottom: 1px solid ");
			sb.append(blueColor);
			sb.append("; padding-bottom: 3px; text-align: center; color:#");
			sb.append(getHexStringColor(R.attr.blueColor));
			sb.append("; background-color:#"); 
			sb.append(informationHeaderBackgroundColor);
			sb.append("}");
			// Even body rows get the header background, which stripes the table.
			sb.append("tr:nth-child(even) td { background-color:#");
			sb.append(informationHeaderBackgroundColor);
			sb.append("}");
			sb.append("td {font-size: 11pt; padding-left:10px; padding-right: 10px; padding-bottom: 5px; padding-top:5px; min-width:90px;}");
			sb.append("td.highlighted {font-weight: bold; color: #");
			sb.append(highlightedTextColor);
			sb.append(";}");
			sb.append("td.colspanTitle {font-weight: bold; text-align: center; color:#");
			sb.append(getHexStringColor(R.attr.snowColor));
			sb.append("}");
			sb.append("</style>");
			sb.append("</head><body><table>");
            
            String _htmlBeginning = sb.toString();
		    // Closes the tbody opened after the header as well as the table and page.
		    String _htmlEnding = "</tbody></table></body></html>";
		    
		    OptimumApplication context = OptimumApplication.app();
		    // Row and cell markup come from string resources; the colspan variant is formatted
		    // with fieldCount so a section title can span the field columns.
		    String _rowBeginning = context.getString(R.string.rowBeginning);
		    String _rowEnding = context.getString(R.string.rowEnding);
		    String _columnBeginning = context.getString(R.string.columnBeginning);
            String _columnBeginningHighlighted = context.getString(R.string.columnBeginningHighlighted);
		    String _columnBeginningColspanAll = context.getString(R.string.columnBeginningColspanAll, fieldCount);
		    String _columnEnding = context.getString(R.string.columnEnding);
            
		    StringBuilder _result = new StringBuilder(_htmlBeginning);
            File _file = new File(pathToFile);
            // Any earlier file is removed before the new page is built; doInBackground writes it
            // again once this method returns.
            _file.delete();
            
            makeTableHeader(_result);
            
            _result.append("<tbody>");

            //Составление строк с данными
            try
            {	
            	//Если кастомный или секционный отчет
            	if (ReportDataController.this._report.getClass() == CustomReport.class
						|| ReportDataController.this._report.getClass() == CustomSectionalReport.class)
				{
            		for (int i = 0; i < _report.getRowCount(); i++)
            		{
            			_result.append(_rowBeginning);
            			// A section header row produces a single spanning cell with its title and
            			// none of the row's fields.
            			if (_report.isRowColspanHeader(i))
            			{
            				_result.append(_columnBeginningColspanAll);
            				_result.append(htmlText(_report.getRowColspanHeaderTitle(i)));
                        	_result.append(_columnEnding);
            			}
            			else
            			{
	            			String cellTag = _columnBeginning;
	            			// A highlighted row uses the highlighted cell start for every cell,
	            			// the caption cell included.
	            			if (_report.isRowHighlighted(i))
	            			{
	            				cellTag = _columnBeginningHighlighted;
	            			}
	            			
	            			if (_report.isRowCaptionUsed())
	            			{
	            				makeCell(_result, cellTag, _report.getRowCaption(i), _columnEnding);
	            			}
	            			for(int j = 0; j < fieldCount; j++)
	            			{
	            				makeCell(_result, cellTag, _report.getField(i,j), _columnEnding);
	            			}
            			}
            			_result.append(_rowEnding);
            		}
				}
            	//Если отчет с возможностью перехода к документу
            	else if (ReportDataController.this._report.getClass() == DocWeightReportView.class
            			|| ReportDataController.this._report.getClass() == DaySummaryReport.class
            			|| ReportDataController.this._report.getClass() == AlcoholDaySummaryReport.class)
            	{
            		for (int i = 0; i < _report.getRowCount(); i++)
            		{
            			_result.append(_rowBeginning);
            			
            			for(int j = 0; j < fieldCount; j++)
            			{
            				// For the two day summary reports the first column links to a document
            				// on every row but the last; with 5 rows, rows 0 to 3 get links and
            				// row 4 is plain text. Doc weight rows take this branch but never get
            				// links.
            				if (j == 0 && (ReportDataController.this._report.getClass() == DaySummaryReport.class
                    			|| ReportDataController.this._report.getClass() == AlcoholDaySummaryReport.class) &&
            					i != _report.getRowCount() - 1)
            				{
            					// The row index itself is the id handed to openDocument.
            					makeRefCell(_result, i, _columnBeginning, _report.getField(i, j), _columnEnding);
            				}
            				else
            				{
	            				makeCell(_result, _columnBeginning, _report.getField(i,j), _columnEnding);
            				}
            			}
            			_result.append(_rowEnding);
            		}
            	}
            	//Используются обычные строчки
                else
                {
                	// Generic layout: an optional caption cell followed by one cell per field.
                	for (int i = 0; i < _report.getRowCount(); i++)
                    {
                    	_result.append(_rowBeginning);
                    	if (_report.isRowCaptionUsed())
                    	{
                    		makeCell(_result, _columnBeginning, _report.getRowCaption(i), _columnEnding);
                    	}
                    	
                    	for(int j = 0; j < fieldCount; j++)
                    	{
                    		makeCell(_result, _columnBeginning, _report.getField(i,j), _columnEnding);
                    	}
                    	_result.append(_rowEnding);
                    }
                }
            } 
            catch (SecurityException e1)
            {
                // On these exceptions the rows built so far are kept and the page is still closed
                // below.
                e1.printStackTrace();
            } 
            catch (IllegalArgumentException e1)
            {
           	 	e1.printStackTrace();
            }
            
            _result.append(_htmlEnding);
            return _result.toString();
		}

		/**
		 * Строит тэги ячеек 
		 * @param sb - строит полученное значение ячейки
		 * @param beginning - начало тэга ячейки
		 * @param content - содержимое ячейки
		 * @param ending - конец тэга ячейки
		 */
		private void makeCell(StringBuilder sb, String beginning, String content, String ending)
		{
			// Content is HTML-encoded so markup characters in report data appear as text.
			sb.append(beginning);
			sb.append(htmlText(content));
			sb.append(ending);
		}

		private String htmlText(String text)
		{
			// A null passes through unchanged, and StringBuilder appends it as the text null.
			return text == null ? null : TextUtils.htmlEncode(text);
		}
		
		/**
		 * Строит тэги ячеек, которые содержат ссылки.
		 * Ссылка вызывает функцию JS (AndroidFunction.openDocument), которая вызывает
		 * java метод для открытия окна просмотра документа.
		 * @param sb - строит полученное значение ячейки
		 * @param id - id ячейки, для которой строится ссылка, используется для открытия документа.
		 * @param beginning - начало тэга ячейки
		 * @param content - содержимое ячейки
		 * @param ending - конец тэга ячейки
		 */
		private void makeRefCell(StringBuilder sb, int id, String beginning, String content, String ending)
		{
			sb.append(beginning);
			// For id 3 this writes an anchor with href htmlReport.html?report=3 and onClick
			// openDocument(3); around the encoded content.
			sb.append("<a href=\"htmlReport.html?report=" + id + "\" onClick=\"openDocument(");
			sb.append(id + ");\">");
			sb.append(htmlText(content));
			sb.append("</a>");
			sb.append(ending);
		}
		
		private void makeTableHeader(StringBuilder sb)
		{
			// Header cell and row markup come from string resources, like the body markup.
			String _thBeggining = OptimumApplication.app().getString(R.string.thBeggining);
            String _thEnding = OptimumApplication.app().getString(R.string.thEnding);
            String _rowBeginning = OptimumApplication.app().getString(R.string.rowBeginning);
            String _rowEnding = OptimumApplication.app().getString(R.string.rowEnding);
            //Строим шапку таблицы
            
            
            sb.append(OptimumApplication.app().getString(R.string.theadBeginning));
            //Если AlcoholDaySummaryReport
            if (ReportDataController.this._report.getClass() == AlcoholDaySummaryReport.class)
            {
            	sb.append(_rowBeginning);
            	sb.append(_thBeggining);
            	sb.append(_thEnding);
            	sb.append("<th colspan='3' align='center'>");
            	sb.append(OptimumApplication.app().getString(R.string.report_day_sum));
            	sb.append(_thEnding);
            	sb.append("<th colspan='3' align='center'>");
            	sb.append(OptimumApplication.app().getString(R.string.report_day_count));
            	sb.append(_thEnding);
            	sb.append(_rowEnding);
            	
            	sb.append(_rowBeginning);
            	int fieldCount = _report.getFieldCount();
            	for (int i = 0; i < fieldCount; i++)
            	{
            		sb.append(_thBeggining);
            		sb.append(htmlText(_report.getFieldHeader(i)));
            		sb.append(_thEnding);
            	}
            	sb.append(_rowEnding);
            }
     		//Иначе
            else
            {
            	sb.append(_rowBeginning);
            	// The caption header cell is added only when rows carry captions, which keeps the
            	// header aligned with the body rows.
            	if (_report.isRowCaptionUsed())
            	{
            		sb.append(_thBeggining);
            		sb.append(htmlText(_report.getRowCaptionHeader()));
            		sb.append(_thEnding);
            	}

            	int fieldCount = _report.getFieldCount();
            	for (int i = 0; i < fieldCount; i++)
            	{
            		sb.append(_thBeggining);
            		sb.append(htmlText(_report.getFieldHeader(i)));
            		sb.append(_thEnding);
            	}
            	sb.append(_rowEnding);
            }
            sb.append(OptimumApplication.app().getString(R.string.theadEnding));
		}
		
		/**
		 * Генерирует "пустой" отчет, если отчет не содержит данные для отображения.
		 * @return пустой отчет
		 */
		private String generateEmptyReport()
		{
			// Plain placeholder page with the theme's background and text colors and the
			// empty-report message centered.
			String result = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html;" +
					" charset=utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><style type=\"text/css\">" +
					"body {background-color: #" + getHexStringColor(android.R.attr.colorBackground) + "; color:#" 
					+ getHexStringColor(android.R.attr.textColorPrimary) + ";}" +
					"div {width:100%; padding-top:30px;}" +
					"</style></head><body><div align=\"center\">" + getString(R.string.empty_report) +
					"</div></body></html>";
			return result;
		}

		/**
		 * Возвращает String представление цвета из темы приложения.
		 * @param themeAttribute e.g. R.attr.blueColor;
		 * @return Hex цвет в known CSS формате, e.g. ff7855
		 */
		private String getHexStringColor(int themeAttribute)
		{
			// A color of 0xFF336699 gives ff336699, and dropping the first two characters yields
			// 336699 for CSS.
			String color = Integer.toHexString(ThemeResources.getColor(themeAttribute));
			return color.substring(2, color.length()); 
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the UI thread; the flag is cleared before the listener runs, so the listener
			// sees isReportBuilding as false.
			_isReportBuilding = false;
			if (_aListener != null)
			{
				_aListener.onLoad();
			}
			super.onPostExecute(result);
		};
	}
	
	/**
     * Интерфейс у listener'а данной асинхронной задаче
     */
	public interface ILoadListener
	{
        /**
         * При успешном создании html отчета генерирует событие.
         */
		void onLoad();
	}
}
