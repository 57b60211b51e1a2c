/*
 * Builds the rows behind a per-visit results table for a set of clients. For each pok, a client's
 * values are kept per client, or averaged over clients per visit slot both overall and per client
 * segment. The change in percent of maximum between neighbouring visits is computed alongside. The
 * constructor and update() read the Bundle settings and call loadData(), which rebuilds _items,
 * _pokazats, _maxValues and _dates together; the getters then map table rows and columns onto
 * those lists with the same fixed-column offset rule. While loadData runs, the inner query mappers
 * write each client's database rows into the shared _dates and _maxValues. TotalResults
 * accumulates sums and counts keyed by visit index, where 0 is the newest visit. sortByHeader only
 * changes the sort fields, and the order is applied the next time loadData runs.
 */
package ru.pelraro.android.optimum.core.reports.perfectstore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PSTotalReportData implements IReportData {

	// settings 
	private int _lastVisitsCount = 0;
	/**
	 * Replaced from the Bundle in update and may become null; loadData treats null or empty as
	 * nothing to report.
	 */
	private ArrayList<Integer> _clientsIds = new ArrayList<Integer>();
	/**
	 * Client attribute filter; loadData applies it only when both this and _attrValueId differ
	 * from -1.
	 */
	private int _attrId = -1;
	private int _attrValueId = -1;
	/**
	 * Empty means every pok of a client is kept. The list is also passed to the per-client query
	 * and copied into getDataForDetailed.
	 */
	private ArrayList<Integer> _selectedCriterias = new ArrayList<Integer>();
	/**
	 * True gives one row per client with pok-by-visit columns; false gives one row per pok with
	 * visit columns.
	 */
	private boolean _isDetailed;
	/**
	 * With _isDetailed, adds an overall summary row and per-segment summary rows. It also makes
	 * loadData accumulate totals, which the non-detailed mode always does.
	 */
	private boolean _isSummary;
	/**
	 * Turns averages into node-weighted averages; see the cashbox branch in loadData and column 4
	 * in handleRecord.
	 */
	private boolean _isAvgCashbox;
	private boolean _isShowPercents;
	private boolean _isShowLastVisitDate;
	/**
	 * The three detail flags and _isShowLastVisitDate each add one fixed column after the name
	 * column, in this order: segment, address, nodes count, last visit date.
	 */
	private boolean _isDetailSegment;
	private boolean _isDetailAddress;
	private boolean _isDetailNodesCount;
	
	/**
	 * Pok id whose newest value orders detailed client rows; -1 means order by row name only.
	 */
	private int _sortPokId = -1;
	private boolean _sortAsc = true;
	// data
	private ArrayList<PSTotalReportItem> _items;
	/**
	 * In detailed mode each entry is a group of columns; otherwise each entry is a row. The list
	 * holds no duplicates and is sorted by sortIndex, then by name.
	 */
	private ArrayList<AttributeValue> _pokazats;
	/**
	 * Keyed by pok id. handleRecord writes into it, so it ends up holding the last positive
	 * maximum read for each pok.
	 */
	private SparseArray<Double> _maxValues;
	/**
	 * Visit dates as the database returns them. It grows as each client is queried, so clients
	 * processed earlier see fewer dates.
	 */
	private HashSet<Double> _dates = new HashSet<Double>();
	
	/**
	 * True while _dates holds only the seeded last-visit date. The first real visit date read in
	 * handleRecord clears it.
	 */
	private boolean _fakeDate = false;
	
	/**
	 * Reset to null by loadData and never set to anything else here.
	 */
	private String _error = null;
	
	// strings 
	private String _report_ps_summary;
	private String _report_ps_summary_segment;
	
	private String _ps_report_filter_clients;
	private String _ps_report_filter_segment;
	private String _ps_report_filter_adress;
	private String _ps_report_filter_nodes_count;
	private String _ps_report_filter_last_visit_date;
	
	private String _report_ps_visit_cur;
	private String _report_ps_pokazatel;
	private String _report_ps_visit_num;
	
	/**
	 * All strings are read before update(), because loadData uses _report_ps_summary when it
	 * builds the summary row.
	 */
	public PSTotalReportData(Context context, Bundle params) {
		_report_ps_summary = context.getString(R.string.report_ps_summary);
		_report_ps_summary_segment = context.getString(R.string.report_ps_summary_segment);
		
		_ps_report_filter_clients = context.getString(R.string.ps_report_filter_clients);
		_ps_report_filter_segment = context.getString(R.string.ps_report_filter_segment);
		_ps_report_filter_adress = context.getString(R.string.ps_report_filter_adress);
		_ps_report_filter_nodes_count = context.getString(R.string.ps_report_filter_nodes_count);
		_ps_report_filter_last_visit_date = context.getString(R.string.ps_report_filter_last_visit_date);
		
		_report_ps_visit_cur = context.getString(R.string.report_ps_visit_cur);
		_report_ps_pokazatel = context.getString(R.string.report_ps_pokazatel);
		_report_ps_visit_num = context.getString(R.string.report_ps_visit_num);
		update(params);
	}
	

	/**
	 * Absent int keys read as 0 and absent boolean keys as false. Each update therefore fully
	 * replaces the previous settings, then rebuilds the data.
	 */
	public void update(Bundle params) {
		
		_lastVisitsCount = params.getInt("key_last_visits");
		_clientsIds = params.getIntegerArrayList("key_clients");
		ExpandableFilter.Value val = (ExpandableFilter.Value)params.getSerializable("key_client_attribute");
		_attrId = val!=null? val.firstId(): -1;
		_attrValueId = val!=null? val.secondId(): -1;
		_selectedCriterias = params.getIntegerArrayList("key_criterias");
		_isDetailed = params.getBoolean("key_detailed_clients");
		_isAvgCashbox = params.getBoolean("key_cashbox");
		_isShowPercents = params.getBoolean("key_percents");
		_isShowLastVisitDate = params.getBoolean("key_last_visit_visible");
		
		_isSummary = params.getBoolean("key_summary");
		
		// Detail flags are cleared first so a code missing from the new "key_detail" list switches
		// its column off. Codes other than 1 to 3 are ignored.
		_isDetailSegment = false;
		_isDetailAddress = false;
		_isDetailNodesCount = false;
		ArrayList<Integer> detail = params.getIntegerArrayList("key_detail");
		if(detail != null){
			for(int value : detail){
				switch(value){
				case 1: // сегмент клиента
					_isDetailSegment = true;
					break;
				case 2: // адрес
					_isDetailAddress = true;
					break;
				case 3: // кол-во узлов оборудования
					_isDetailNodesCount = true;
					break;
				}
			}
		}
		loadData();
		
	}

	/**
	 * Positions follow _items after sorting and the insertion of summary rows.
	 */
	public PSTotalReportItem getItem(int pos){
		return _items.get(pos);
	}
	
	/**
	 * Rebuilds all data fields from scratch. The order is: collect per-client values, sort
	 * _pokazats, build non-detailed rows or sort client rows, then insert summary rows.
	 */
	private final void loadData(){
		_error = null;
		_items = new ArrayList<PSTotalReportItem>();
		_pokazats = new ArrayList<AttributeValue>();
		_dates = new HashSet<Double>();
		_maxValues = new SparseArray<Double>();
		
		// An early return leaves the lists empty, not null, so the getters still work.
		if(_clientsIds==null || _clientsIds.size()<=0) return;
		
		// One slot more than will be displayed, so the oldest displayed visit still has an older
		// value to diff against. With _lastVisitsCount 3 there are 4 slots; getField shows indices
		// 0 to 2.
		int visitsCount = _lastVisitsCount + 1; 
		
		// dates
		ArrayList<Double> dateList = PersistentFacade.getInstance().getCollection(
				Double.class, DbOperations.getLastVisitDate());
		// Seeds _dates with the first returned date so padding below has an anchor when no client
		// has real visit rows.
		if(dateList!=null && dateList.size()>0){
			_dates.add(dateList.get(0));
			_fakeDate = true;
		}

		// The copy keeps retainAll from shrinking _clientsIds.
		ArrayList<Integer> clientsIds = new ArrayList<Integer>(_clientsIds);
		if( _attrId!=-1 && _attrValueId!=-1){ // ключевой клиент
			// заберем ключевые атрибуты

			ClientsAttrsQueryMapper clients = new ClientsAttrsQueryMapper();
			PersistentFacade.getInstance().execQuery(clients);

			// Keeps only the client ids listed in column 1 of the attribute query.
			clientsIds.retainAll(clients.getList()); // оставим только тех, кто проходит по фильтру ключевых
		}
		
		if(clientsIds.size()<=0) return;
		
		// итоги: показатель -> визит; показатель -> сегмент -> визит
		HashMap<Integer, TotalResults> totalCalcDatas = new HashMap<Integer, TotalResults>();
		// Per pok, then per segment id (-1 for clients without a segment).
		HashMap<Integer, HashMap<Integer, TotalResults>> presentationCalcDatas = new HashMap<Integer, HashMap<Integer,TotalResults>>();
		
		// перебираем клиентов
		for(Integer clientId: clientsIds){
			// Negative ids are skipped before any query is run.
			if(clientId < 0) continue;
			Person client = Persons.getClient(clientId);
			
			// вытаскиваем данные по показателям за предыдущие визиты
			TotalReportQueryMapper resultMapper = new TotalReportQueryMapper(clientId, visitsCount, _maxValues);
			// Running the query calls handleRecord for each row. That also extends _dates and
			// _maxValues before this client's date list is built below.
			PersistentFacade.getInstance().execQuery(resultMapper);
			SparseArray<ReportCalculationData> resultValues = resultMapper.getResult();
			
			// вытаскиваем список выборочных показателей для клиента
			ClientSpecificPoksMapper specificMapper = new ClientSpecificPoksMapper(clientId);
			PersistentFacade.getInstance().execQuery(specificMapper);
			// The set drives the pok loop, so a pok with values but not in this set is not
			// reported for this client.
			HashSet<Integer> clientPoksData = specificMapper.getSet();
			
			// отфильтруем по критериям анкеты
			if(_selectedCriterias.size()>0){
				clientPoksData.retainAll(_selectedCriterias);
			}
			
			PSTotalReportItem item = null;
			
			// детализация
			if(_isDetailed){
				// In detailed mode every client gets a row, even one whose pok set is empty.
				item = new PSTotalReportItem();
				_items.add(item);
				
				if(client!=null){
					item.rowName = client.name();
					item.rowId = client.id();
					if(_isDetailSegment){
						item.clientSegment = client.attributes().getFirstValue(Attributes.ID.ATTR_SEGMENT);
					}
					if(_isDetailAddress){
						item.clientAddress = client.getAddress();
					}
					// The nodes count is read whether or not its column is shown.
					AttributeValue nodes = client.attributes().getFirstValue(Attributes.ID.ATTR_COUNT_CALCULATED_NODES);
					item.clientNodesCount = nodes==null? 0: nodes.getInteger();
				}
				// The date from the last record the mapper handled; null if the client had no
				// dated rows.
				item.lastVisit = resultMapper.getLastVisit();
			}
			
			// правим список показателей и значений 
			Iterator<Integer> it = clientPoksData.iterator();
			Attribute poksAttr = PersistentFacade.getInstance().get(Attribute.class, 16000115);
			
			while (it.hasNext()) {
				Integer poksId = it.next();
				// значения показателей
				ReportCalculationData values = resultValues.get(poksId);
				// A pok without values still produces entries, as nulls in detail and zeros in the
				// totals.
				HashMap<Double, Double> resultPoksValues = values==null? new HashMap<Double, Double>(): values.value;
				
				AttributeValue pok = poksAttr.value(poksId);
				if(pok != null){
					// сбрасываем ненужные показатели
					AttributeValue pok_exclude = pok.attributes().getFirstValue(Attributes.ID.ATTR_PS_CRIT_HIDE_IN_REPORT);
					// Poks flagged to hide are skipped entirely, with no values, no diffs and no
					// totals.
					if(pok_exclude!=null && pok_exclude.getBoolean()) continue;
					
					// установим общие показатели
					if(!_pokazats.contains(pok)){
						_pokazats.add(pok);
					}
				}
					
				// Pads to exactly visitsCount dates by adding dates one unit earlier than the
				// oldest. With one date D and visitsCount 3, diff starts at 1 and inserts D-1 and
				// then D-2, giving [D-2, D-1, D]. A list already that long or longer is used as
				// is.
				ArrayList<Double> dates = new ArrayList<Double>(_dates);
				Collections.sort(dates);
				if(dates.size()>0 && dates.size()<visitsCount){
					Double date = dates.get(0);
					int diff = visitsCount - dates.size() - 1;
					while(diff >= 0){
						dates.add(0, --date);
						diff--;
					}
				}
				// Counts up from 0 as the loop below walks from the newest date to the oldest, so
				// index 0 is always the newest visit.
				int previousVisit = -1;
				Double currentVal = null;
				Double previousVal = null;
				
				TotalResults calcTotal = null;
				TotalResults calcCurSegment = null;
				
				for(int visit = dates.size()-1; visit>=0; visit--){
					Double date = dates.get(visit);
					
					// The lookup needs the Double key to match exactly; padded dates normally have
					// no value and yield null.
					currentVal = resultPoksValues.get(date);
					
					// максимальное значение
					Double maxVal = values==null? null: values.maxValue.get(date);
					
					previousVisit++;
					
					// работаем с данными по ПОКАЗАТЕЛЯМ (общее и сегмент)
					if(_isSummary || !_isDetailed){ 						
						// расчет по тотал
						calcTotal = totalCalcDatas.get(poksId);
						// The overall accumulator for this pok is shared by all clients.
						if(calcTotal==null){
							calcTotal = new TotalResults();
							totalCalcDatas.put(poksId, calcTotal);
						}
					
						// по сегменту
						if(_isDetailed && _isDetailSegment){
							// item is non-null here because _isDetailed created it above.
							AttributeValue value = item.clientSegment;
							int segmentId = value!=null? value.id(): -1;
							
							HashMap<Integer, TotalResults> resultsBySegment = 
								presentationCalcDatas.get(poksId);
							if(resultsBySegment == null){
								resultsBySegment = new HashMap<Integer, TotalResults>();
								presentationCalcDatas.put(poksId, resultsBySegment);
							}
							
							calcCurSegment = resultsBySegment.get(segmentId);
							if(calcCurSegment == null){
								calcCurSegment = new TotalResults();
								resultsBySegment.put(segmentId, calcCurSegment);
							}
						}
					}
				
					// пофиг на выборочность, если расчеты по детализации				
					if(_isDetailed){
						// значение за все визиты
						ArrayList<Double> poksValues = item.valuesPok.get(poksId);
						// Values are appended newest first, so list index equals visit index.
						if(poksValues == null){
							poksValues = new ArrayList<Double>();
						}
						poksValues.add(currentVal);
						item.valuesPok.put(poksId, poksValues);
						
						// diff за визит 
						if(visit > 0){
							// предыдущий и текущий визит
							previousVal = resultPoksValues.get(dates.get(visit-1));
							double currentValD = currentVal==null? 0: currentVal;
							double maxValD = maxVal==null? 0: maxVal;
							double previousValD = previousVal==null? 0: previousVal;													
														
							// Both percents use the current date's maximum. With current 6,
							// previous 3 and max 10, the change is 60 - 30 = 30, which later shows
							// the up icon.
							double currentPercent = maxValD==0? 0: currentValD * 100D / maxValD;
							double previousPercent = maxValD==0? 0: previousValD * 100D / maxValD;
							
							SparseArray<Integer> poksDiff = item.diff.get(poksId);
							if(poksDiff==null){
								poksDiff = new SparseArray<Integer>();
							}
							// Stored at the same index as the value just appended. The oldest slot
							// (visit 0) never gets a diff.
							poksDiff.put(poksValues.size()-1, (int)(currentPercent-previousPercent));
							item.diff.put(poksId, poksDiff);
						}
					}
					
					if(_isSummary || !_isDetailed){ // считаем итоги
						
						// A visit without a value is not skipped, because poksId comes from
						// clientPoksData; it adds 0 to the sum but still adds to the count.
						if(currentVal == null) {
							if(!clientPoksData.contains(poksId)){
								// показатель не выборочный, и значения за визит нет
								continue;
							}
						}
						
						// расчет по тотал
						Double value = calcTotal.sum.get(previousVisit);
						if(value==null) value = 0d;
						
						// Multiplying by the divisor that handleRecord divided by gives back the
						// raw value. With client A at raw 12 over 4 nodes and B at raw 5 over 1
						// node, sum 17 and count 5 give 3.4 instead of the plain 4.
						if(_isAvgCashbox){
							value = value + (currentVal==null? 0d: 
								currentVal * resultMapper.getNodesCount(poksId, date));
						}else{
							value = value + (currentVal==null? 0d: currentVal);
						}
						
						// кол-во визитов c ПОК на каждый ОК визит
						Integer visitCount = calcTotal.sumCount.get(previousVisit);
						
						// Summing counts per visit index keeps sum/count aligned for the averaging
						// below.
						if(visitCount==null) visitCount = 0;
					
						if(_isAvgCashbox){
							visitCount = visitCount + resultMapper.getNodesCount(poksId, date);
						}else{
							visitCount++;
						}
						calcTotal.sum.put(previousVisit, value);
						calcTotal.sumCount.put(previousVisit, visitCount);
						
						// по сегменту
						if(_isDetailSegment && calcCurSegment!=null){
							// The same accumulation, restricted to this client's segment.
							value = calcCurSegment.sum.get(previousVisit);
							if(value==null) value = 0d;
							
							if(_isAvgCashbox){
								value = value + (currentVal==null? 0d: 
									currentVal * resultMapper.getNodesCount(poksId, date));
							}else{
								value = value + (currentVal==null? 0d: currentVal);
							}
							calcCurSegment.sum.put(previousVisit, value);
							
							// кол-во визитов c ПОК на каждый ОК визит
							visitCount = calcCurSegment.sumCount.get(previousVisit);
							
							if(visitCount==null) visitCount = 0;
							if(_isAvgCashbox){
								visitCount = visitCount + resultMapper.getNodesCount(poksId, date);
							}else{
								visitCount++;
							}
							calcCurSegment.sumCount.put(previousVisit, visitCount);
						}
					}
				}
			}
		}
		
		// сортируем показатели в нужном порядке
		Collections.sort(_pokazats, new Comparator<AttributeValue>() {

			@Override
			public int compare(AttributeValue lp, AttributeValue lp2) {
				// Lower sortIndex comes first; ties are broken by name.
				int res = lp.sortIndex() - lp2.sortIndex();
				if(res != 0) return res;
				return lp.name().compareTo(lp2.name());
			}
			
		});
		
		// суммируем ОК
		if(!_isDetailed){
			// для каждого показателя
			for(AttributeValue pok: _pokazats){
				// Non-detailed mode builds one averaged row per pok.
				PSTotalReportItem resItem = new PSTotalReportItem();
				resItem.rowName = pok.name();
				
				Integer pokId = pok.id();
				ArrayList<Double> poksValues = new ArrayList<Double>();
				
				TotalResults calcTotal = totalCalcDatas.get(pokId);
				
				// A pok with no accumulated totals gets no row.
				if(calcTotal == null) continue;
				
				int totalSize = visitsCount;
				int i = -1;
				for(int j = totalSize-1; j>=0; j--){
					i++;
					
					// A SparseIntArray returns 0 for a missing index, which yields 0 and avoids
					// dividing by zero. A sum of 8 over a count of 4 gives 2.
					double val = calcTotal.sumCount.get(i)==0? 0: 
						calcTotal.sum.get(i) / calcTotal.sumCount.get(i);
					double maxVal = _maxValues.get(pokId)==null? 
							0: _maxValues.get(pokId);
					
					poksValues.add(val);
					
					// Each index except the oldest is diffed against the next, older index using
					// the pok's global maximum from _maxValues.
					if(i < totalSize-1){
						// получаем следующее 
						double valNext = calcTotal.sumCount.get(i+1)==0? 0: 
							calcTotal.sum.get(i+1) / calcTotal.sumCount.get(i+1);
						// вычисляем, какой показатель лучше и на сколько
						double curPercent = maxVal==0? 0: val*100D/maxVal;
						double nextPercent = maxVal==0? 0: valNext*100D/maxVal;
						
						// diff по визитам
						SparseArray<Integer> poksDiff = resItem.diff.get(pokId);
						if(poksDiff == null){
							poksDiff = new SparseArray<Integer>();
						}
						// visitsCount-j-1 equals i, so the diff index matches the value index.
						poksDiff.put(visitsCount-j-1, (int)(curPercent - nextPercent));
						resItem.diff.put(pokId, poksDiff);
					}
				}
				
				resItem.valuesPok.put(pokId, poksValues);
				_items.add(resItem);
			}
		}
			
		// сортируем клиентов, только в режиме детализации
		Comparator<PSTotalReportItem> comp = null;
		// The comparator reads _sortPokId and _sortAsc at sort time, so they must be set before
		// loadData runs.
		if(_isDetailed){
			if(_isSummary && _isDetailSegment){
				// Groups rows by segment name, with segment-less rows last. Within a segment it
				// orders by the newest value of the sort pok, then by row name. The grouping is
				// what lets the segment summary rows below be inserted per block.
				comp = new Comparator<PSTotalReportItem>(){

					@Override
					public int compare(PSTotalReportItem lhs,
							PSTotalReportItem rhs) {
						if(lhs.clientSegment != null){
							if(rhs.clientSegment == null) return -1;
							int segComp = lhs.clientSegment.name().compareTo(rhs.clientSegment.name());
							if(segComp != 0)
								return segComp;
							if(_sortPokId!=-1){
								Double leftVal = (double) 0;
								Double rightVal = (double) 0;
								ArrayList<Double> leftVals = lhs.valuesPok.get(_sortPokId);
								// Index 0 is the newest visit, so sorting uses the latest value; a
								// missing value counts as 0.
								leftVal = leftVals!=null && leftVals.size()>0? leftVals.get(0): leftVal;
								ArrayList<Double> rightVals = rhs.valuesPok.get(_sortPokId);							
								rightVal = rightVals!=null && rightVals.size()>0? rightVals.get(0): rightVal;
					
								double res = leftVal - rightVal;
								if(res != 0){
									if(_sortAsc)
										return res<0?-1:1;
									else
										return res<0?1:-1;
								}
							}
						}
						else{
							if(rhs.clientSegment != null) return 1;
						}
						
						return lhs.rowName.compareTo(rhs.rowName);
					}};
			}else{
				if(_sortPokId!=-1){
					// Without segment grouping, orders by newest sort-pok value, ascending or
					// descending, then by name.
					comp = new Comparator<PSTotalReportItem>(){
	
						@Override
						public int compare(PSTotalReportItem left,
								PSTotalReportItem right) {
							Double leftVal = null;
							Double rightVal = null;
							
							ArrayList<Double> leftVals = left.valuesPok.get(_sortPokId);
							leftVal = leftVals!=null && leftVals.size()>0? leftVals.get(0): leftVal;
							
							ArrayList<Double> rightVals = right.valuesPok.get(_sortPokId);							
							rightVal = rightVals!=null && rightVals.size()>0? rightVals.get(0): rightVal;
				
							leftVal = leftVal==null? 0d: leftVal;
							rightVal = rightVal==null? 0d: rightVal;
							
							double res = leftVal - rightVal;
							if(res != 0){
								if(_sortAsc)
									return res<0?-1:1;
								else
									return res<0?1:-1;
							}
							return left.rowName.compareTo(right.rowName);
						}};
				}else{
					// With no sort pok, the order is alphabetical by row name.
					comp = new Comparator<PSTotalReportItem>(){
	
						@Override
						public int compare(PSTotalReportItem left,
								PSTotalReportItem right) {
							return left.rowName.compareTo(right.rowName);
						}};
				}
			}
		}
			
		
		if(comp!=null){
			Collections.sort(_items, comp);
		}
		
		// добавляем сквозные итоги, только в режиме детализации
		if(_isDetailed && _isSummary){
			// The overall summary averages totalCalcDatas in the same way as the non-detailed
			// rows.
			PSTotalReportItem rowItem = new PSTotalReportItem();
			rowItem.isSummary = true;
			rowItem.rowName = _report_ps_summary;
			
			for(AttributeValue pok: _pokazats){
				Integer pokId = pok.id();
				ArrayList<Double> poksValues = new ArrayList<Double>();
				
				TotalResults calcTotal = totalCalcDatas.get(pokId);
				
				if(calcTotal == null) continue;
				
				int i = -1;
				for(int j = visitsCount-1; j>=0; j--){
					i++;
					
					double val = calcTotal.sumCount.get(i)==0? 0: 
						calcTotal.sum.get(i) / calcTotal.sumCount.get(i);
					double maxVal = _maxValues.get(pokId)==null? 
							0: _maxValues.get(pokId);
					
					poksValues.add(val);
					
					if(i < visitsCount-1){
						// получаем следующее 
						double valNext = calcTotal.sumCount.get(i+1)==0? 0: 
							calcTotal.sum.get(i+1) / calcTotal.sumCount.get(i+1);
						// вычисляем, какой показатель лучше и на сколько
						double curPercent = maxVal==0? 0: val*100D/maxVal;
						double nextPercent = maxVal==0? 0: valNext*100D/maxVal;
						
						// diff по визитам
						SparseArray<Integer> poksDiff = rowItem.diff.get(pokId);
						if(poksDiff == null){
							poksDiff = new SparseArray<Integer>();
						}
						// poksValues.size()-1 equals the current index, matching the non-detailed
						// diff indexing.
						poksDiff.put(poksValues.size()-1, (int)(curPercent - nextPercent));
						rowItem.diff.put(pokId, poksDiff);
					}
				}
				rowItem.valuesPok.put(pokId, poksValues);
			}
			
			// No summary row is added when there are no client rows.
			if(_items.size() > 0){
				_items.add(0, rowItem);
			}
			
			// Needs the summary row plus at least two client rows before segment headers are
			// inserted.
			if(_isDetailSegment && _items.size()>2){
				
				// Walks backwards so inserting at i does not shift the rows still to be visited.
				// With [Summary, A(s1), B(s1), C(s2)], a header goes before C and then before A.
				for(int i = _items.size()-1; i>=1; i--){
					PSTotalReportItem cur = _items.get(i);
					if(cur.isSummary) continue;
					
					Integer curSegment = cur.clientSegment!=null? 
							cur.clientSegment.id(): -1;
					PSTotalReportItem prev = _items.get(i-1);
					
					// A row right after the overall summary always starts a new segment block.
					boolean newSegment = prev.isSummary 
						? true 
							: curSegment != (prev.clientSegment!=null? 
								prev.clientSegment.id(): -1);

					if(newSegment){
						PSTotalReportItem rowSegmentItem = new PSTotalReportItem();
						rowSegmentItem.isSummary = true;
						// The segment name is formatted into the string resource; "N/A" is used
						// when the client has no segment.
						rowSegmentItem.rowName = String.format(_report_ps_summary_segment, 
								cur.clientSegment!=null? cur.clientSegment.name(): "N/A");
							
						for(AttributeValue pokSeg: _pokazats){
							Integer pokId = pokSeg.id();
							ArrayList<Double> poksValuesSeg = new ArrayList<Double>();
							
							// вытаскиваем итоги по сегменты
							HashMap<Integer, TotalResults> totals = presentationCalcDatas.get(pokId); 
							if(totals == null) continue;
							TotalResults calcSegmentTotal = totals.get(curSegment);
							// A pok without totals for this segment is left out of the header row.
							if(calcSegmentTotal == null) continue;
							
							if(calcSegmentTotal != null){
								int j = visitsCount-1;
								int k = -1;
								for(; j>=0; j--){
									k++;
									double segmentVal = calcSegmentTotal.sumCount.get(k)==0? 0: 
										calcSegmentTotal.sum.get(k) / calcSegmentTotal.sumCount.get(k);
									double maxVal = _maxValues.get(pokId)==null? 
											0: _maxValues.get(pokId);

									poksValuesSeg.add(segmentVal);
									if(k < visitsCount-1){
										// получаем следующее 
										double segmentValNext = calcSegmentTotal.sumCount.get(k+1)==0? 0: 
											calcSegmentTotal.sum.get(k+1) / calcSegmentTotal.sumCount.get(k+1);
										// вычисляем, какой показатель лучше и на сколько
										double curPercent = maxVal==0? 0: segmentVal*100D/maxVal;
										double nextPercent = maxVal==0? 0: segmentValNext*100D/maxVal;
										
										// diff по визитам
										SparseArray<Integer> poksDiff = rowSegmentItem.diff.get(pokId);
										if(poksDiff == null){
											poksDiff = new SparseArray<Integer>();
										}
										poksDiff.put(poksValuesSeg.size()-1, (int)(curPercent - nextPercent));
										rowSegmentItem.diff.put(pokId, poksDiff);
									}
								}
								
								rowSegmentItem.valuesPok.put(pokId, poksValuesSeg);
							}

						}
						// Inserting at i puts the segment summary directly above the first client
						// of its block.
						_items.add(i, rowSegmentItem);
					}
				}
			
			}
			
			
		}
	}
	
	/**
	 * Formats "value/max", adding " (percent%)" when enabled. With 3 and 4 this gives "3/4 (75%)"
	 * after PerfectStoreReportUtils.percent formatting; a max of 0 gives a percent of 0.
	 */
	private StringBuilder getTextValue(Double currentVal, Double maxVal){
		double valD = currentVal==null? 0d: currentVal;
		double maxValD = maxVal==null? 0d: maxVal;
		
		StringBuilder sb = new StringBuilder()
		.append(PerfectStoreReportUtils.percent(valD))
		.append('/')
		.append(PerfectStoreReportUtils.percent(maxValD));
		
		if(_isShowPercents){
			sb.append(" (")
			.append(PerfectStoreReportUtils.percent(maxValD==0? 0: valD*100D/maxValD))
			.append("%)");
		}
		
		return sb;
	}
	
	

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}

	public int getItemCount() {
		return _items.size();
	}

	/**
	 * Column 0 is the row name, with summaries wrapped in HTML bold tags. The fixed columns
	 * follow, then value cells that getTextValue formats.
	 */
	public String getField(int row, int column) {
		PSTotalReportItem item = _items.get(row);
		
		if(column==0){
			StringBuilder sb = new StringBuilder();
			if(item.isSummary)
				sb.append("<b>");
			sb.append(item.rowName);
			if(item.isSummary)
				sb.append("</b>");
			
			return sb.toString();
		}
		
		// true detailed
		int offset = 0;
		int pokazatId = -1;
		int visit = -1;
		if(_isDetailed){
			if(_isDetailSegment){
				if(column == 1){
					if(item.isSummary) return "";
					return item.clientSegment!=null? item.clientSegment.name(): "N/A";
				}
				offset++;
			}
			if(_isDetailAddress){
				if(column == 1+offset){
					if(item.isSummary) return "";
					return item.clientAddress;
				}
				offset++;
			}
			if(_isDetailNodesCount){
				if(column == 1+offset){
					if(item.isSummary) return "";
					return String.valueOf(item.clientNodesCount);
				}
				offset++;
			}
			if(_isShowLastVisitDate){
				if(column == 1+offset){
					if(item.isSummary) return "";
					return ToString.date(item.lastVisit);
				}
				offset++;
			}
			
			// Each pok has _lastVisitsCount value columns. With _lastVisitsCount 3, offset 2 and
			// column 7, current is 4, so the cell is pok 1 at visit 1.
			int current = column-1-offset;
			int poksIndex = current / _lastVisitsCount;
			visit = current % _lastVisitsCount;
			AttributeValue pok = _pokazats.get(poksIndex);
			pokazatId = pok.id();
		}else{ // !true detail
			// In non-detailed mode the row index is used as the index into _pokazats.
			AttributeValue pok = _pokazats.get(row);
			pokazatId = pok.id();
			visit = column - 1;
		}
		
		ArrayList<Double> values = item.valuesPok.get(pokazatId);
		// Falls back to " - " when the pok has no values for this row or too few visits.
		if(values!=null && values.size()>visit){
			return getTextValue(values.get(visit), 
					_maxValues.get(pokazatId)).toString();
		}
		
		return " - ";
	}

	/**
	 * Detailed headers span two rows. Row one has the fixed labels and pok names; row two
	 * continues the column numbering with visit labels. With 2 poks, _lastVisitsCount 3 and no
	 * fixed columns, columns 1 and 2 are names and columns 3, 4 and 5 give visits 0, 1 and 2.
	 */
	public String getFieldHeader(int column) {
		int visit;
		// true detailed
		if(_isDetailed){
			if(column == 0){
				return _ps_report_filter_clients;
			}
			
			int offset = 0;
			if(_isDetailSegment){
				if(column == 1){
					return _ps_report_filter_segment;
				}
				offset++;
			}
			if(_isDetailAddress){
				if(column == 1+offset){
					return _ps_report_filter_adress;
				}
				offset++;
			}
			if(_isDetailNodesCount){
				if(column == 1+offset){
					return _ps_report_filter_nodes_count;
				}
				offset++;
			}
			if(_isShowLastVisitDate){
				if(column == 1+offset){
					return _ps_report_filter_last_visit_date;
				}
				offset++;
			}
			
			if(_pokazats.size()> column - offset - 1){
				AttributeValue pok = _pokazats.get(column-offset-1);
				StringBuilder sb = new StringBuilder(pok.name());
				return sb.toString();
			}
			
			visit = (column - offset - 1 - _pokazats.size()) % _lastVisitsCount;
		}else{
			if(column == 0){
				return _report_ps_pokazatel;
			}
			visit = column - 1;
		}
		
		// Visit 0 is labelled as the current visit; others are formatted with their number.
		if(visit != 0){ 
			return String.format(_report_ps_visit_num, visit);
		}else{
			return _report_ps_visit_cur;
		}
	}

	public int getHeaderRows() {
		// Detailed mode needs a second header row for the visit labels.
		return _isDetailed? 2: 1;
	}

	/**
	 * With 2 poks, _lastVisitsCount 3 and segment plus address shown: 2*3 + 1 + 2 = 9 columns.
	 */
	public int getFieldCount() {
		if(_isDetailed){
			int offset = 0;
			if(_isDetailSegment)
				offset++;
			if(_isDetailAddress)
				offset++;
			if(_isDetailNodesCount)
				offset++;
			if(_isShowLastVisitDate)
				offset++;
			
			return _pokazats.size()*_lastVisitsCount + 1 + offset;
		}
		
		// !true_detailed
		return _lastVisitsCount + 1;
	}

	/**
	 * Row 0 counts the name column, the fixed columns and one cell per pok name; row 1 counts the
	 * fixed columns and all visit cells.
	 */
	public int getFieldCountForHeader(int row) {
		if(_isDetailed){
			int startOffset = 0;
			if(_isDetailSegment)
				startOffset = 1;
			if(_isDetailAddress)
				startOffset++;
			if(_isDetailNodesCount)
				startOffset++;
			if(_isShowLastVisitDate)
				startOffset++;
			
			switch(row){
			case 0:
				return _pokazats.size() + 1 + startOffset;
			case 1:
				return _pokazats.size()*_lastVisitsCount + startOffset;
			}
			return 1;
		}
		
		return getFieldCount();
	}

	/**
	 * The name and fixed columns span both header rows: 2 is returned on row 0 and -1 on row 1.
	 */
	public int getHeaderVerticalSpan(int row, int column) {		
		if(_isDetailed){
			if(column <= (_isDetailSegment? 1: 0) +
					(_isDetailAddress? 1: 0) + (_isDetailNodesCount? 1: 0) +
					(_isShowLastVisitDate? 1: 0)){
				return row==0?2: -1;
			}
		}
		
		return 1;
	}

	/**
	 * On the first header row each pok name spans its _lastVisitsCount visit columns.
	 */
	public int getHeaderHorizontalSpan(int row, int column) {
		if(_isDetailed && row==0){
			int startOffset = 0;
			if(_isDetailSegment)
				startOffset = 1;
			if(_isDetailAddress)
				startOffset++;
			if(_isDetailNodesCount)
				startOffset++;
			if(_isShowLastVisitDate)
				startOffset++;
			
			if(column > startOffset){
				return _lastVisitsCount;
			}
		}
			
		return 1;
	}

	/**
	 * For detailed summary rows: 2 at the column equal to the fixed-column count, 1 to its left, 0
	 * elsewhere. All other rows give 0.
	 */
	public int isFieldSummary(int row, int column) {
		if(_isDetailed && _items.get(row).isSummary){
			int summarySetup = 0;
			if(_isDetailSegment)
				summarySetup = 1;
			if(_isDetailAddress)
				summarySetup++;
			if(_isDetailNodesCount)
				summarySetup++;
			if(_isShowLastVisitDate)
				summarySetup++;
			
			if(column==summarySetup) return 2;
			if(column<summarySetup) return 1;
		}else
			return 0;
		
		return 0;
	}

	/**
	 * Only pok-name header cells in detailed mode are clickable.
	 */
	public boolean isHeaderClickable(int column) {
		if(_isDetailed){
			int offset = 0;
			if(_isDetailSegment)
				offset++;
			if(_isDetailAddress)
				offset++;
			if(_isDetailNodesCount)
				offset++;
			if(_isShowLastVisitDate)
				offset++;
			
			int index = column-offset-1;
			if(_pokazats.size()>index && column > offset)
				return true;
		}
		
		return false;
	}

	/**
	 * The offset starts at 1 to count the name column before the fixed ones.
	 */
	public void sortByHeader(int column) {
		int offset = 1;
		if(_isDetailSegment)
			offset++;
		if(_isDetailAddress)
			offset++;
		if(_isDetailNodesCount)
			offset++;
		if(_isShowLastVisitDate)
			offset++;
		
		int pokIndex = column - offset;
		if(_pokazats.size()>pokIndex-1){
			AttributeValue pok = _pokazats.get(pokIndex);
			int pokId = pok.id();
			// Clicking the same pok cycles from ascending to descending and then clears the sort.
			// Clicking a different pok starts ascending. _items is not re-sorted here.
			if(pokId == _sortPokId){
				_sortAsc = !_sortAsc;
				if(_sortAsc)
					_sortPokId = -1;
			}else{
				_sortPokId = pokId;
				_sortAsc = true;
			}
		}
	}

	/**
	 * Describes a single-client view: that row's rowId, the visit count and the criteria.
	 */
	public Bundle getDataForDetailed(int row) {
		if(_isDetailed){
			Bundle data = new Bundle();
			data.putInt("key_clients", _items.get(row).rowId);
			data.putInt("key_last_visits", _lastVisitsCount);
			data.putIntegerArrayList("key_criterias", _selectedCriterias);
			return data;
		}
		
		return null;
	}

	public boolean isRowClickable(int row) {
		if(_isDetailed){
			// Rows whose rowId is -1 cannot be clicked.
			return _items.get(row).rowId != -1; 
		}
		
		return false;
	}
	
	/**
	 * Uses the same column mapping as getField and returns up, down or equal icons by the sign of
	 * the stored diff. 0 means no icon, as for fixed columns and the oldest visit.
	 */
	public int getDiffIcon(int row, int column) {
		PSTotalReportItem item = _items.get(row);
		if(column == 0) return 0;
		
		// true detailed
		int offset = 0; 
		int pokazatId = -1;
		int visit = -1;
		
		if(_isDetailed){
			if(_isDetailSegment){
				if(column == 1){
					return 0;
				}
				offset++;
			}
			if(_isDetailAddress){
				if(column == 1+offset){
					return 0;
				}
				offset++;
			}
			if(_isDetailNodesCount){
				if(column == 1+offset){
					return 0;
				}
				offset++;
			}
			if(_isShowLastVisitDate){
				if(column == 1+offset){
					return 0;
				}
				offset++;
			}
			int current = column-1-offset;
			int poksIndex = current / _lastVisitsCount;
			visit = current % _lastVisitsCount;
			AttributeValue pok = _pokazats.get(poksIndex);
			pokazatId = pok.id();
			
		}else{ // !true detail
			AttributeValue pok = _pokazats.get(row);
			pokazatId = pok.id();
			visit = column - 1;
		}
		
		SparseArray<Integer> diff = item.diff.get(pokazatId);
		// size() counts stored entries; diff keys run from 0 up to one less than the value count.
		Integer value = diff!=null && diff.size()>visit? diff.get(visit): null;
		if(value != null){
			int resId = R.drawable.diff_icon_eq;
			if(value>0)
				resId = R.drawable.diff_icon_up;
			else
				if(value<0)
					resId = R.drawable.diff_icon_down;
			return resId;
		}
		
		return 0;
	}

	/**
	 * Pok-name header cells show the neutral sort icon unless that pok is the active sort pok.
	 */
	public int getHeaderIcon(int column) {
		if(_isDetailed){
			if(column == 0) return 0;
			
			int offset = 0;
			if(_isDetailSegment){
				if(column == 1){
					return 0;
				}
				offset++;
			}
			if(_isDetailAddress){
				if(column == 1+offset){
					return 0;
				}
				offset++;
			}
			if(_isDetailNodesCount){
				if(column == 1+offset){
					return 0;
				}
				offset++;
			}
			if(_isShowLastVisitDate){
				if(column == 1+offset){
					return 0;
				}
				offset++;
			}
			
			int index = column-offset-1;
			
			if(_pokazats.size()>index){
				AttributeValue pok = _pokazats.get(index);
				int resId = R.drawable.sort_both;
				if(_sortPokId == pok.id()){
					resId = _sortAsc? R.drawable.sort_asc: R.drawable.sort_desc;
				}
				return resId;
			}
		}
		
		return 0;
	}
	
	public String getError() {
		return _error;
	}
	
	public int getReportTypeID() {
		return Attributes.Value.REPORT_PERFECT_STORE_TOTAL;
	}
	
	/**
	 * Reads one client's per-pok, per-visit rows and also updates the outer _dates and the shared
	 * maximum array.
	 */
	private class TotalReportQueryMapper extends QueryMapper{
		
		private Date _lastVisit;
		private SparseArray<Double> _maxValues;
		// показатель -> дата визита -> (значение, максимум)
		private HashMap<Integer, HashMap<Double, Pair<Double, Double>>> _values;
		/**
		 * The divisor applied to each pok's values; getNodesCount returns it for cashbox
		 * weighting.
		 */
		private SparseIntArray _avg;
		private int _clientId;
		private int _visitsCount;
		
		/**
		 * constructor 
		 * @param clientId
		 * @param visitsCount
		 * @param maxVal
		 */
		public TotalReportQueryMapper(int clientId, int visitsCount, SparseArray<Double> maxVal){
			_clientId = clientId;
			_visitsCount = visitsCount;
			_values = new HashMap<Integer, HashMap<Double, Pair<Double, Double>>>();
			_avg = new SparseIntArray();
			_maxValues= maxVal;
		}

		@Override
		protected DbOperation getQuery() {
			return DbOperations.getPSReportTotalItems(Persons.getAgentId(), 
					_clientId, _visitsCount, _selectedCriterias);
		}

		@Override
		protected boolean handleRecord(Cursor data, SQLiteDatabase db) {
			int clientPokazatId = data.getInt(0);
			
			// The default divisor is column 3. In cashbox mode a non-null column 4 replaces it.
			int avgShelfCode = data.getInt(3);
			if(_isAvgCashbox && !data.isNull(4)) 
				avgShelfCode = data.getInt(4);
			
			_avg.put(clientPokazatId, avgShelfCode);
			
			// Only a positive maximum updates the shared map, so the last positive one read wins.
			double max = data.getDouble(5);
			if(max>0){
				_maxValues.put(clientPokazatId, max);
			}
				
			// Rows without a visit date still record the divisor and maximum but add no value.
			if(data.isNull(1)) return true;
			
			Double currVisitDate = data.getDouble(1);
			
			// The first real date discards the seeded placeholder so it does not become an extra
			// visit.
			if(_fakeDate){
				_dates.clear();
				_fakeDate = false;
			}
			_dates.add(currVisitDate);
			
			// Raw column 2 divided by the divisor; a raw value of 12 over a divisor of 4 is stored
			// as 3.
			double value = data.getDouble(2) / avgShelfCode;
			
			
			// Overwritten by each dated row, so it keeps the value from the last such row read.
			_lastVisit = DateUtils.from(data.getDouble(6));
			
			HashMap<Double, Pair<Double, Double>> resultValues = _values.get(clientPokazatId);
			if(resultValues == null){
				resultValues = new HashMap<Double, Pair<Double,Double>>();
			}
			resultValues.put(currVisitDate, new Pair<Double, Double>(value, max));
			
			_values.put(clientPokazatId, resultValues);
			
			return true;
		}
		
		public Date getLastVisit(){
			return _lastVisit;
		}
		
		/**
		 * Splits the stored (value, max) pairs into two date-keyed maps per pok, with names looked
		 * up from the same attribute loadData uses.
		 */
		public SparseArray<ReportCalculationData> getResult(){
			SparseArray<ReportCalculationData> result = new SparseArray<ReportCalculationData>(); 
		
			for(Integer key: _values.keySet()){
				AttributeValue pok = PersistentFacade.getInstance().get(Attribute.class, 16000115).value(key);
				ReportCalculationData calcData = new ReportCalculationData(key, pok.name());
				
				HashMap<Double, Pair<Double, Double>> values = _values.get(key);
				Set<Double> dates = values.keySet();
				ArrayList<Double> datesList = new ArrayList<Double>(dates);
				
				for(int i = datesList.size()-1; i>=0; i--){
					Double date = datesList.get(i);
					Pair<Double, Double> pair = values.get(date);
					
					calcData.value.put(date, pair.first);
					calcData.maxValue.put(date, pair.second);
				}
				
				result.put(key, calcData);
			}
			
			return result;
		}
		
		/**
		 * visitDate is not used; the divisor is per pok, and 0 is returned if the pok was never
		 * read.
		 */
		public int getNodesCount(int pokId, double visitDate){
			return _avg.get(pokId);
		}
		
		public double getMax(int clientPokazatId){
			return _maxValues.get(clientPokazatId, (double) 0);
		}
	}
	
	/**
	 * Per-pok values and maximums keyed by visit date.
	 */
	private class ReportCalculationData{
		public HashMap<Double, Double> value;
		public HashMap<Double, Double> maxValue;
		
		public int pokId;
		public String pokName;
		
		public ReportCalculationData(int pokId, String pokName){
			this.pokId = pokId;
			this.pokName = pokName;
			this.value = new HashMap<Double, Double>();
			this.maxValue = new HashMap<Double, Double>();
		}
	}
	
	/**
	 * Collects the client ids that match the selected attribute value.
	 */
	private class ClientsAttrsQueryMapper extends QueryMapper{

		private ArrayList<Integer> _list = new ArrayList<Integer>();  
		@Override
		protected DbOperation getQuery() {
			Persons.getAgent();
			return DbOperations.getClients(_attrId, _attrValueId);
		}

		@Override
		protected boolean handleRecord(Cursor data, SQLiteDatabase db) {
			_list.add(data.getInt(1));
			return true;
		}
		
		public ArrayList<Integer> getList(){
			return _list;
		}
	}
	
	/**
	 * Per visit index (0 newest), the sum of values and the count used to divide it.
	 */
	private class TotalResults{
		public SparseArray<Double> sum;
		public SparseIntArray sumCount;
		
		public TotalResults(){
			sum = new SparseArray<Double>();
			sumCount = new SparseIntArray();
		}
	}

}
