/*
 * Loads perfect-store result rows for an expandable tree view, either for the merchandising
 * document open in the current session or, when none is open, for a client visit shown through a
 * list of agents. init looks up the session document, then loadData may recalculate the temporary
 * results table and reads rows through ResultValueQueryMapper, which builds ResultValueData nodes
 * and flattens them in tree order. Expanded rows are remembered by guid in this object, so the
 * state survives reloads. cancel() works with init through the isCancel and isLoading flags, and
 * isCancelled() is checked between the slow steps.
 */
package ru.pelraro.android.optimum.core.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CancellationSignal;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.AgentInfo;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.perfectstore.PerfectStoreUtils;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

public class PerfectStoreFragmentData extends InitableImpl {

	/**
	 * Static, so one flag is shared by every instance in the process; loadData uses it so that
	 * recalculations never overlap.
	 */
	private static final AtomicBoolean isCalculating = new AtomicBoolean(false);
	
	/**
	 * Bundle flag read by loadData; a missing key counts as true, but recalculation also needs an
	 * editable session.
	 */
	public static final String EXTRA_CALCULATE = "extra_calculate";
	/**
	 * Bundle key read by loadDataForVisit only when no agent was selected by an earlier load.
	 */
	public static final String EXTRA_SELECTED_AGENT_INDEX = "extra_selected_agent_index";
	
	/**
	 * One result row. The fields up to plan come from the query and never change; childs, depth,
	 * parent, position, isVisible and isExpanded are set when the mapper links rows into a tree
	 * and when rows are expanded.
	 */
	public static class ResultValueData {
		/**
		 * Placeholders that updatePointsFormat replaces with the formatted res, max, trigger and
		 * plan values.
		 */
		private static final String MAX = "%max";
		private static final String PLAN = "%plan";
		private static final String RES = "%res";
		private static final String TRIGGER = "%trig";

		private final int attrValueId;
		private final String attrValueName;
		private final float maxValue;
		private final float value;
		private final String description;
		private final String guid;
		private final String parentGuid;
		private final float trigger;
		private final float plan;
		
		/**
		 * Direct children in query order; recurseTree and setChildVisibility walk this list.
		 */
		private final ArrayList<ResultValueData> childs = new ArrayList<ResultValueData>();
		private int depth;
		private boolean isExpanded;
		private boolean isVisible;
		private ResultValueData parent;
		private String pointsFormat;
		private boolean isBold = false;
		private int color = Color.DKGRAY;
		private String imagePath = null;
		private String unit = "%";
		private final DecimalFormat decimalFormat;
		private float valueAverage;
		/**
		 * Index of this row in the flattened list from getList; toggleExpanded reports these
		 * indexes so a view can refresh those rows.
		 */
		public int position;
		
		public String getAttrValueName() {
			return attrValueName;
		}
		
		public int getAttrValueId() {
			return attrValueId;
		}
		
		public Float getMaxValue() {
			return maxValue;
		}
		
		public Float getValue() {
			return value;
		}
		
		public String getDescription() {
			return description;
		}
		
		public int getDepth() {
			return depth;
		}
		
		public String getPointsFormat() {
			return pointsFormat;
		}
		
		public boolean isExpanded() {
			return isExpanded;
		}
		
		public boolean isVisible() {
			return isVisible;
		}
		
		public ResultValueData(String name, float max, float value, String description, String pointsFormat, String guid, String parentGuid, float trigger, float plan, int attrValueId, final DecimalFormat decimalFormat) {
			this.attrValueName = name;
			this.attrValueId = attrValueId;
			this.maxValue = max;
			this.value = value;
			this.description = description;
			this.guid = guid;
			this.parentGuid = parentGuid;
			this.trigger = trigger;
			this.plan = plan;
			// A null format falls back to a default-locale DecimalFormat, which can group digits
			// and use another decimal separator than getDecimalFormat.
			this.decimalFormat = decimalFormat != null ? decimalFormat : new DecimalFormat();
			updatePointsFormat(pointsFormat);
		}
		
		/**
		 * Sentinel row with no name, guid or parent and id -1; with no format given, it uses the
		 * default-locale fallback.
		 */
		public static ResultValueData Empty = new ResultValueData(null, 0, 0, null, null, null, null, 0, 0, -1, null);
		
		/**
		 * Replaces each placeholder with its formatted number and each literal backslash-n pair
		 * with an HTML line break. With getDecimalFormat, "%res of %max" for value 7.5 and max 10
		 * becomes "7.5 of 10". Null or empty input is stored unchanged.
		 */
		public String updatePointsFormat(String pointsFormat) {
			if (pointsFormat != null && !pointsFormat.isEmpty()) {
				this.pointsFormat = pointsFormat
						.replace(RES, decimalFormat.format(value))
						.replace(MAX, decimalFormat.format(maxValue))
						.replace(TRIGGER, decimalFormat.format(trigger))
						.replace(PLAN, decimalFormat.format(plan))
						.replace("\\n", "<br>");
			}
			else this.pointsFormat = pointsFormat;
			return this.pointsFormat;
		}
		
		public void addChild(ResultValueData newChild) {
			childs.add(newChild);
		}
		
		/**
		 * Flips the flag and returns the positions of the rows whose visibility changed. Expanding
		 * shows only the direct children, and collapsing hides and collapses all descendants. For
		 * A > B > C with B expanded, collapsing A returns [B.position, C.position] and leaves B
		 * collapsed.
		 */
		public ArrayList<Integer> toggleExpanded() {
			isExpanded = !isExpanded;
			final ArrayList<Integer> list = new ArrayList<Integer>();
			setChildVisibility(this, isExpanded, list);
			return list;
		}
		
		/**
		 * Recurses only when hiding, so a child's own subtree stays hidden until that child is
		 * expanded.
		 */
		private void setChildVisibility(ResultValueData parent, boolean isVisible, ArrayList<Integer> idList) {
			for (ResultValueData child : parent.childs) {
				idList.add(child.position);
				child.isVisible = isVisible;
				if (!isVisible) {
					child.isExpanded = false;
					setChildVisibility(child, false, idList);
				}
			}
		}
		
		public boolean hasChilds() {
			return !childs.isEmpty();
		}

		public List<ResultValueData> getChilds() {
			return childs;
		}

		public float getTrigger() {
			return trigger;
		}

		public float getPlan() {
			return plan;
		}

		public ResultValueData getParent() {
			return parent;
		}

		public int getColor() {
			return color;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			// An empty path leaves imagePath null; a non-empty one is resolved through
			// PathManager.
			if (imagePath.isEmpty()) return;
			this.imagePath = PathManager.getFullPath(imagePath);
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public boolean isBold() {
			return isBold;
		}

		public void setBold(boolean isBold) {
			this.isBold = isBold;
		}

		public float getValueAverage() {
			return valueAverage;
		}

		public void setValueAverage(float valueAverage) {
			this.valueAverage = valueAverage;
		}

		public String getGuid() {
			return guid;
		}
	}
	
	/**
	 * Runs the result query as soon as it is constructed, so getList can be called right away.
	 * Rows are kept in query order in sortList, and each row with a guid is also indexed in
	 * parents; a later row with the same guid replaces the earlier one there.
	 */
	private static class ResultValueQueryMapper extends QueryMapper {

		private final ArrayList<ResultValueData> sortList = new ArrayList<ResultValueData>();
		private final HashMap<String, ResultValueData> parents = new HashMap<String, PerfectStoreFragmentData.ResultValueData>();
		private final DbOperation dbo;
		private final boolean isTable;
		private final DecimalFormat decimalFormat;

		public ResultValueQueryMapper(int firstAttributeId, int secondAttributeId, int clientId, int agentId, Date visitDate, boolean isTable, int nodeNumber, final DecimalFormat decimalFormat, boolean isEditing) {
			dbo = DbOperations.getPerfectStoreResult(firstAttributeId, secondAttributeId, clientId, isTable, nodeNumber, isEditing, agentId, visitDate);
			this.isTable = isTable;
			this.decimalFormat = decimalFormat;
			PersistentFacade.getInstance().execQuery(this);
		}

		/**
		 * Minified mode returns the rows flat, in query order, with no links, depth and position 0
		 * and no row marked visible. Otherwise each row whose parentGuid names a known row becomes
		 * that row's child, with depth one more than the parent's depth at that moment, so depths
		 * are right only when parents come before children in the query. Roots are then emitted,
		 * each followed by its subtree, and only roots start out visible.
		 */
		public ArrayList<ResultValueData> getList(boolean minified) {
			if (minified) return sortList;
			for (ResultValueData value : sortList) {
				// A row whose parentGuid equals its own guid stays a root rather than becoming its
				// own child.
				if (value.parentGuid != null && !value.parentGuid.equals(value.guid)) {
					final ResultValueData parent = parents.get(value.parentGuid);
					if (parent != null) {
						parent.addChild(value);
						value.parent = parent;
						value.depth = parent.depth + 1;
					}
				}
			}
			final ArrayList<ResultValueData> list = new ArrayList<ResultValueData>();
			for (ResultValueData value : sortList) {
				if (value.guid == null || value.parent == null) {
					value.position = list.size();
					value.isVisible = true;
					list.add(value);
					recurseTree(list, value);
				}
			}
			return list;
		}
		
		/**
		 * Pre-order walk: each child gets the index it lands at, so position equals its list
		 * index. Children keep the default hidden state.
		 */
		private void recurseTree(ArrayList<ResultValueData> list, ResultValueData value) {
			for (ResultValueData child : value.childs) {
				child.position = list.size();
				list.add(child);
				recurseTree(list, child);
			}
		}

		@Override
		protected DbOperation getQuery() {
			return dbo;
		}

		@Override
		protected boolean handleRecord(final Cursor cursor, SQLiteDatabase db) {
			final ResultValueData resultValueData = new ResultValueData(
					cursor.getString(0), 
					cursor.getFloat(1), 
					cursor.getFloat(2), 
					safeString(cursor, 3), 
					safeString(cursor, 4), 
					safeString(cursor, 5),
					safeString(cursor, 6),
					cursor.getFloat(7),
					cursor.getFloat(8),
					cursor.getInt(9),
					decimalFormat); 

			sortList.add(resultValueData);
			if (resultValueData.guid != null)
				parents.put(resultValueData.guid, resultValueData);

			if (isTable) { // extra columns for the table view
				// Any positive value in column 10 marks the row bold.
				resultValueData.setBold(cursor.getInt(10) > 0);
				resultValueData.setImagePath(cursor.getString(11));
				// A null colour column keeps the dark grey default; otherwise the value is passed
				// through Convert.bgrToRgb.
				if (!cursor.isNull(12)) {
					resultValueData.setColor(Convert.bgrToRgb(cursor.getInt(12)));
				}
				resultValueData.setUnit(cursor.getString(13));
				resultValueData.setValueAverage(cursor.getFloat(14));
			}
			return true;
		}
		
		private String safeString(final Cursor cursor, int columnIndex) {
			return cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex); 
		}
	}

	/**
	 * Merchandising document of the current session; when it is null, loading takes the visit
	 * path.
	 */
	protected BaseMerchandising _document;

	protected ArrayList<ResultValueData> result = new ArrayList<PerfectStoreFragmentData.ResultValueData>();
	private SessionManager _editingManager;
	/**
	 * Guids of rows the user has expanded, kept across reloads of this object so that
	 * restoreExpanded can reopen them.
	 */
	private final HashSet<String> _expandedGuids = new HashSet<String>();
	protected boolean isMinified = false;
	/**
	 * Filled once and then reused by later loads, because getFilterCriterias returns it as soon as
	 * it is non-null.
	 */
	protected List<Integer> filterCriterias = null;
	private final DecimalFormat decimalFormat = getDecimalFormat();
	
	/**
	 * Set by cancel() while a load is running, and cleared at the start and end of init.
	 */
	private final AtomicBoolean isCancel = new AtomicBoolean(false);
	/**
	 * Listener that init calls once loadData returns after a cancel.
	 */
	private CancellationSignal.OnCancelListener cancelListener = null;

	/**
	 * Agents offered by the visit path, with the current agent first when it is listed;
	 * _selectedAgentIndex indexes this list.
	 */
	protected ArrayList<AgentInfo> _agents = new ArrayList<AgentInfo>();
	protected int _selectedAgentIndex = 0;
	
	@Override
	public void init(Bundle extras) {
		// isLoading is raised before loading so that cancel() defers its listener. When no session
		// manager exists, _document keeps its previous value.
		isLoading.set(true);
		isCancel.set(false);
		
		_editingManager = Services.getSessionManager();
		if (_editingManager != null) _document = (BaseMerchandising) _editingManager.getSession().getCurrentDocument();
		
		loadData(extras);
		
		// The deferred listener is fired and dropped before both flags are reset, so a cancel that
		// comes after this point is answered at once.
		if (isCancel.get() && cancelListener != null) {
			cancelListener.onCancel();
			cancelListener = null;
		}
		isCancel.set(false);
		isLoading.set(false);
	}
	
	/**
	 * Document path: both document-type attribute values are needed, and if either is missing it
	 * returns with result unchanged. The query reads results for the document's client and agent
	 * and for its accept date without the time. It also passes isTableView and getNodeNumber,
	 * which subclasses can override.
	 */
	protected void loadData(Bundle extras)
	{
		// Paired with the true call at the end; an early return skips that second call.
		setLogInitTime(false);

		if (isCancelled()) return;

		if (_document == null) {
			loadDataForVisit(extras);
			return;
		}

		final AttributeValue calcCriteria = _document.type().attributes().getFirstValue(1901);
		if (calcCriteria == null) return;
		final AttributeValue nodeGroup = _document.type().attributes().getFirstValue(1900);
		if (nodeGroup == null) return;

		isMinified = extras.getBoolean("extra_is_minified", false);
		if (isMinified) {
			filterCriterias = getFilterCriterias(16000336);
		}
		
		_editingManager = Services.getSessionManager();
		if (_editingManager == null) return;
		final boolean isEditing = !_editingManager.isReadOnly();
		// Only one caller recalculates. The others poll every 333 ms until it is done and skip
		// their own recalculation. The flag is cleared even if the recalculation throws.
		if (extras.getBoolean(EXTRA_CALCULATE, true) && isEditing) {
			if (isCalculating.get()) {
				do {
					try {
						Thread.sleep(333);
					} catch (InterruptedException e) {}
				} while (isCalculating.get());
			} else {
				isCalculating.set(true);
				try {
					recalculatePerfectStoreTemp(nodeGroup);
				} finally {
					isCalculating.set(false);
				}
			}
		}
		// Checked again because a recalculation, or a wait for another one, may have outlasted a
		// cancel.
		if (isCancelled()) return;
		
		// restoreExpanded reapplies the saved expansion to the new rows before they replace
		// result.
		result = restoreExpanded(new ResultValueQueryMapper(calcCriteria.getInteger(), nodeGroup.getInteger(), _document.getClient().id(), _document.getAgent().id(), DateUtils.dateOnly(_document.acceptDate()), isTableView(), getNodeNumber(), decimalFormat, isEditing).getList(isMinified));
		setLogInitTime(true);
	}

	/**
	 * Rebuilds the agent list for the client in extras key_id. If the query finds no agents, the
	 * current agent becomes the only entry; otherwise the current agent, if listed, is moved to
	 * the front. With no earlier selection, the index comes from EXTRA_SELECTED_AGENT_INDEX and
	 * defaults to the current index.
	 */
	private void loadDataForVisit(Bundle extras) {
		final int clientId = extras.getInt("key_id", -1);
		int curAgentId = -1;
		// Remember the selected agent by id, since the list is rebuilt below and its order may
		// change.
		if (!_agents.isEmpty() && _selectedAgentIndex >= 0) {
			curAgentId = _agents.get(_selectedAgentIndex).id();
		}
		
		_agents.clear();
		final Person agent = Persons.getAgent();
		PersistentFacade.getInstance().execQuery(new QueryMapper(){
			@Override
			protected DbOperation getQuery() {
				return DbOperations.getPerfectResultsAgents(clientId);
			}
	
			@Override
			protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
				_agents.add(new AgentInfo(cursor.getInt(0), cursor.getString(1)));
				return true;
			}
		});
		
		if (_agents.isEmpty()) {
			_agents.add(new AgentInfo(agent.id(), agent.getFullName()));
			_selectedAgentIndex = 0;
		} else {
			final int currentIndex = CollectionUtil.indexOf(_agents, agent.id());
			if (currentIndex >=0) {
				_agents.add(0, _agents.remove(currentIndex));
			}
		}
		
		if (curAgentId > 0) {
			_selectedAgentIndex = CollectionUtil.indexOf(_agents, curAgentId);
		} else {
			_selectedAgentIndex = extras.getInt(EXTRA_SELECTED_AGENT_INDEX, _selectedAgentIndex);
			curAgentId = _agents.get(_selectedAgentIndex).id();
		}			
		
		isMinified = extras.getBoolean("extra_is_minified", false);
		if (isMinified) {
			filterCriterias = getFilterCriterias(16000363);
			// When the attribute gives no ids, falls back to criteria for the client at the depth
			// taken from an agent attribute, 2 by default.
			if (filterCriterias.isEmpty()) {
				int clientDepth = Persons.getAgentAttributeInteger(16000224, 2);
				final ArrayList<Integer> criterias = PersistentFacade.getInstance().getCollection(Integer.class, DbOperations.getPerfectResultsCriteriasForDepth(clientId, clientDepth));
				if (criterias != null) {
					filterCriterias.addAll(criterias);
				}
			}
		}
		
		// Without any guid, one query still runs with -1, so result is built the same way.
		ArrayList<Integer> guids = PersistentFacade.getInstance().getCollection(Integer.class, DbOperations.getPerfectStoreClientGuid(curAgentId, clientId));
		if (guids == null || guids.isEmpty()) {
			guids = new ArrayList<Integer>();
			guids.add(-1);
		}
		
		Date visitDate = DateUtils.nowDate(); 
		// The node number is the visit's highest node for today when the agent attribute is set,
		// and 1 otherwise; a null answer also becomes 1.
		Integer nodeNumber = Persons.getAgentAttributeBoolean(16000271) ?
				PersistentFacade.getInstance().getSingle(Integer.class, DbOperations.getVisitMaxNodeNumber(curAgentId, clientId, visitDate)) : Integer.valueOf(1);
		if (nodeNumber == null) nodeNumber = 1;
		// Tries the guids from last to first. It keeps the first one whose results have a non-zero
		// value. If every guid gives all-zero rows, result is left empty.
		result = new ArrayList<ResultValueData>();
		for (int i = guids.size() - 1; i >= 0; --i) {
			// Always queried as a table view and never as editable, whatever isTableView returns.
			final ArrayList<ResultValueData> list = new ResultValueQueryMapper(guids.get(i), -1, clientId, curAgentId, visitDate, true, nodeNumber, decimalFormat, false).getList(isMinified);
			boolean allZero = true;
			for (ResultValueData rvd : list) {
				if (rvd.value != 0) {
					allZero = false;
					break;
				}
			}
			if (allZero) {
				continue;
			}
			result = restoreExpanded(list);
			if (!result.isEmpty()) break;
		}
	}

	/**
	 * Returns the cached list once it is set. Otherwise collects the value ids of the attribute
	 * from the document type, or from the agent when there is no document or the document gives
	 * null. The list is empty, not null, when neither has values.
	 */
	private List<Integer> getFilterCriterias(int filterAttribute) {
		if (filterCriterias != null) return filterCriterias;
		
		final ArrayList<Integer> result = new ArrayList<Integer>();
		List<AttributeValue> filterValues = null;
		if (_document != null) {
			filterValues = _document.type().attributes().valuesOf(filterAttribute);
		}
		if (filterValues == null) {
			filterValues = Persons.getAgent().attributes().valuesOf(filterAttribute);
		}
		if (filterValues != null) {
			for (AttributeValue value : filterValues) {
				result.add(value.id());	
			}
		}
		return result;
	}
	
	/**
	 * Clears the temporary results table, then calculates the current document last. In table view
	 * it first opens every session and calculates every other merchandising document. Cancellation
	 * is polled between steps and inside each calculation through TempParams, so a cancel can stop
	 * with only some documents calculated.
	 */
	private void recalculatePerfectStoreTemp(AttributeValue nodeGroup) {
		if (isCancelled()) return;
		
		final PersistentFacade pf = PersistentFacade.getInstance();
		pf.query(new DbOperation("DELETE FROM tmp_DS_PerfectStore_CalculatedValues"));
		
		if (isCancelled()) return;
		
		final boolean isTable = isTableView();
		if (isTable) {
			_editingManager.ensureAllSessionsOpened();
			for (Document doc : _editingManager) {
				if (isCancelled()) return;
				// Skips the current document, which is calculated below, and any non-merchandising
				// document.
				if (doc == _document || !doc.isMerchandising()) continue;
				PerfectStoreUtils.calculate((BaseMerchandising) doc, new PerfectStoreUtils.TempParams() {

					@Override
					public boolean isCancelled() {
						return PerfectStoreFragmentData.this.isCancelled();
					}
				});
			}
		}
		
		if (isCancelled()) return;
		
		PerfectStoreUtils.calculate(_document, new PerfectStoreUtils.TempParams(isTable, isTable){

			@Override
			public boolean isCancelled() {
				return PerfectStoreFragmentData.this.isCancelled();
			}
		});
	}
	
	/**
	 * Reads the row's current isExpanded, so it records the state after a toggle. Collapsing
	 * forgets the row and all its descendants, as toggleExpanded collapses them; rows without a
	 * guid are not tracked.
	 */
	public void expand(ResultValueData data) {
		if (data.guid == null) return;
		if (data.isExpanded) {
			_expandedGuids.add(data.guid);
		} else {
			_expandedGuids.remove(data.guid);
			hideAllChilds(data);
		}
	}
	
	private void hideAllChilds(ResultValueData data) {
		for (ResultValueData child : data.childs) {
			_expandedGuids.remove(child.guid);
			hideAllChilds(child);
		}
	}

	/**
	 * Reopens saved rows in list order. In tree order a parent is toggled before its children, so
	 * a saved grandchild becomes visible once both ancestors are reopened.
	 */
	private ArrayList<ResultValueData> restoreExpanded(ArrayList<ResultValueData> list) {
		for (ResultValueData data : list) {
			if (data.guid != null && !data.isExpanded && _expandedGuids.contains(data.guid)) {
				data.toggleExpanded();
			}
		}
		return list;
	}

	public ArrayList<ResultValueData> getResult() {
		return result;
	}
	
	public void attach(ItemsDocument.PropertyChangeListener propertyListener, Merchandising.MerchItemsListener merchListener) {
		if (_document == null) return;
		_document.addMerchItemsListener(merchListener);
		_document.addListener(propertyListener);
	}

	public void detach(ItemsDocument.PropertyChangeListener propertyListener, Merchandising.MerchItemsListener merchListener) {
		if (_document == null) return;
		_document.removeMerchItemsListener(merchListener);
		_document.removeListener(propertyListener);
	}

	/**
	 * Builds the format used for every row: no grouping, 0 to 2 fraction digits and '.' as the
	 * separator. So 1234.5 prints as "1234.5" and 3.0 as "3". Each call returns a new object.
	 */
	public static DecimalFormat getDecimalFormat() {
		final DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setGroupingUsed(false);
		decimalFormat.setMinimumFractionDigits(0);
		decimalFormat.setMaximumFractionDigits(2);
		final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
		decimalFormatSymbols.setDecimalSeparator('.');
		decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
		return decimalFormat;
	}

	public boolean isCancelled() {
		return isCancel.get();
	}
	
	private final AtomicBoolean isLoading = new AtomicBoolean(false);
	/**
	 * While a load is running, the listener is kept for init to call when loadData returns;
	 * otherwise it is called at once. A second cancel while one is pending is ignored.
	 */
	public void cancel(CancellationSignal.OnCancelListener listener) {
		if (isCancel.get()) return;
		
		if (!isLoading.get()) { 
			listener.onCancel();
			return;
		}
		
		this.cancelListener = listener;
		isCancel.set(true);
	}

	public List<AgentInfo> getAvailableAgents() {
		return _agents;
	}

	/**
	 * Out-of-range positions are ignored; the next visit load reads the agent id at this index.
	 */
	public void selectAgent(int position) {
		if (position >=0 && position < _agents.size())
		_selectedAgentIndex = position;
	}
	
	public int getAgentSelection() {
		return _selectedAgentIndex;
	}
	
	/**
	 * False when no document is loaded; otherwise compares the document's type with docId.
	 */
	public boolean isMy(int docId) {
		return _document == null ? false : _document.getType() == docId;
	}
	
	/**
	 * Hook for subclasses; the base value -1 is passed to the document-path query.
	 */
	protected int getNodeNumber() {
		return -1;
	}
	
	/**
	 * Hook for subclasses; when true, the document path also calculates the other session
	 * documents and reads the extra table columns.
	 */
	protected boolean isTableView() {
		return false;
	}
}
