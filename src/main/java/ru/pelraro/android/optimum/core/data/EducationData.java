/*
 * Loads and filters a person's education records, which are tests and courses, and offers the
 * actions a screen performs on them. `init` must run first, because every other method reads the
 * fields it fills. `init` reads the filters from the Bundle. It then takes one of two paths: visit
 * education items for a given client, or the agent's own test and course items when no client id
 * is passed. `init` also loads the worker list, the message types and two product hierarchies.
 * `getProgramChildren` later uses those hierarchies to expand a program into its courses and
 * tests. The remaining methods act on these lists by position: they mark the client visited,
 * deactivate a worker, send a message, compute a certification retry delay and mark a program
 * passed.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.Messages;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.RejectReason;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.edu.EducationCourse;
import ru.pelraro.android.optimum.logic.edu.EducationItem;
import ru.pelraro.android.optimum.logic.edu.EducationUtils;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.tree.INode;

public class EducationData extends InitableImpl {

	public static final String	KEY_CLIENT	= "client";
	public static final String	KEY_WORKER	= "worker";
	public static final String	KEY_DATE_PERIOD = "date_period";
	public static final String	KEY_STATUS	= "status";
	public static final String	KEY_TYPE	= "type";
	public static final String	KEY_FLAGS	= "flags";

	public static final int 	FLAG_SHOWING_COURSES = 0x01;
	public static final int 	FLAG_SHOWING_TESTS = 0x02;

	public static final int		STATUS_PASSED		= 1;
	public static final int		STATUS_NOT_PASSED	= 2;

	public static final int		TYPE_TEST			= 1;
	public static final int		TYPE_ATTEST			= 2;
	public static final int		TYPE_CERT			= 3;
	public static final int		TYPE_ALL_TESTS		= 4;
	public static final int		TYPE_ALL_COURSES	= 5;

	private List<EducationItem> _items;
	private Person                  _client;
	private int _clientId;
	private int _workerId;
	private boolean _isClientProvided;
	private int _status;
	private Date _dateFrom;
	private Date _dateTo;
	private int _type;

	private boolean _isShowingCourses;
	private boolean _isShowingTests;

	private ProductsTree _treeTests;
	private ProductsTree _treeCourses;

	private ArrayList<EnumerableValue> _workers;
	private ArrayList<AttributeValue> _types;

	@Override
	public void init(Bundle bundle) {
        // `flags` is a bit mask. For example, 3 sets both flags, 1 shows only courses and 0 shows
        // neither.
        int flags = bundle.getInt(KEY_FLAGS, 0);
        _isShowingCourses   = (flags & FLAG_SHOWING_COURSES) == FLAG_SHOWING_COURSES;
        _isShowingTests     = (flags & FLAG_SHOWING_TESTS) == FLAG_SHOWING_TESTS;
		// Records whether the key is present at all, apart from its value, so `setClientVisited`
		// can still tell the cases apart after `_clientId` is replaced by the agent id below.
		_isClientProvided   = bundle.containsKey(KEY_CLIENT);
		_clientId   = bundle.getInt(KEY_CLIENT, -1);
		_workerId   = bundle.getInt(KEY_WORKER, -1);
		_types = loadMessageTypes();
		// Runs before `_clientId` may be replaced by the agent id, so it receives -1 when no
		// client was passed.
		_workers = EducationUtils.getWorkerList(_clientId);
		DatePeriod datePeriod = null;
		if (bundle.containsKey(KEY_DATE_PERIOD)) {
			datePeriod = (DatePeriod) bundle.getSerializable(KEY_DATE_PERIOD);
		}
		// With no period given, the range runs from the epoch to `Long.MAX_VALUE`, so no item is
		// excluded by date.
		_dateFrom = datePeriod != null ? datePeriod.getStart() : new Date(0);
		_dateTo = datePeriod != null ? datePeriod.getEnd() : new Date(Long.MAX_VALUE);
		// A missing status or type becomes -1 and is passed on to the filters unchanged.
		_status = bundle.getInt(KEY_STATUS, -1);
		_type = bundle.getInt(KEY_TYPE, -1);

		if (_clientId != -1) {
			_items = EducationUtils.getFilteredVisitEducationItems(_clientId, _status, _type, _dateFrom, _dateTo, _workerId);
		} else {
			_clientId = Persons.getAgentId();
			_items = EducationUtils.getFilteredAgentTestItems(_isShowingTests, _isShowingCourses, _status, _type, _dateFrom, _dateTo);
		}

        // Resolved after the branch above, so it is the agent when no client id was given.
        // `setProgramPassed` uses this value.
        _client = Persons.getClient(_clientId);

		// Either hierarchy may come back null, and `getProgramChildren` returns no children for a
		// null tree.
		_treeCourses = Products.getProductHierarchy(226);
		_treeTests = Products.getProductHierarchy(230);
	}

	/**
	 * Returns a new list copied from the attribute's values, or null when the attribute or its
	 * values are missing; `getMessageTypes` then returns that null.
	 */
	private static ArrayList<AttributeValue> loadMessageTypes() {
		Attribute attr = PersistentFacade.getInstance().get(Attribute.class,
				253);
		if (attr != null && attr.values() != null) {
			return new ArrayList<>(attr.values());
		} else {
			return null;
		}
	}

    public List<EducationItem> getItems() {
        return _items;
    }

	public EducationItem getItem(int index) {
		return _items.get(index);
	}

    public int getClientId() {
        return _clientId;
    }

	public boolean isClientProvided() {
		return _isClientProvided;
	}

    /**
     * Does nothing unless a client key was supplied. Otherwise it reuses today's visit of the
     * agent to this client or creates one, sets an effective reject reason with the localized
     * "visited" text, and saves the visit.
     */
    public void setClientVisited() {
		if (!_isClientProvided)
			return;

		// reject reason Посещено
        Date date = DateUtils.nowDate();
		Person client = Persons.getClient(_clientId);
		Visit visit = Routes.visitFor(Persons.getAgent(), client, date);
		if (visit == null)
			visit = Routes.makeVisitFor(Persons.getAgent(), client, date);
        visit.setRejectReason(RejectReason.createEffective(getContext()
                .getString(R.string.visited)));
        Routes.updateVisit(visit);
    }

	public ArrayList<AttributeValue> getMessageTypes() {
		return _types;
	}

	public ArrayList<EnumerableValue> getWorkers() {
		return _workers;
	}

	/**
	 * Out-of-range indexes are ignored. The person is only marked inactive and saved; the entry
	 * stays in `_workers`.
	 */
	public void deleteWorker(int index) {
        if (index < 0 || index >= _workers.size())
            return;

		EnumerableValue selectedItem = _workers.get(index);
		Person worker = Persons.getClient(selectedItem.id());
		worker.setActive(0);
		Persons.update(worker);
	}

	/**
	 * Returns 0 except for certification tests that have an attempt date and a positive delay. For
	 * those it counts whole days from now to the attempt date plus the delay, truncated toward
	 * zero, plus one. A target 36 hours ahead gives 1 + 1 = 2. A target 12 hours past gives 0 + 1
	 * = 1.
	 */
	public int getPassingDelay(int index) {
		EducationItem item = _items.get(index);
		int days = 0;
		if (item.isTest() && item.getTestType() == Attributes.Value.TEST_TYPE_TEST_CERTIFICATION
			&& item.getDateOfAttempt() != null && item.getTimeCertDelay() > 0) {
			Calendar current = Calendar.getInstance();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(item.getDateOfAttempt());
			// Adds calendar days rather than a fixed number of milliseconds.
			calendar.add(Calendar.DAY_OF_MONTH, item.getTimeCertDelay());
			days = (int) ((calendar.getTimeInMillis() - current.getTimeInMillis()) / (24 * 60 * 60 * 1000));
			days = days+1;
		}
		return days;
	}


	/**
	 * Both positions index the lists loaded in `init`. The message is saved with the chosen type
	 * id and worker id.
	 */
	public void createMessage(int positionWorker, int positionType, String text) {
		EnumerableValue worker = _workers.get(positionWorker);
		Message message = Message.create(text, _types.get(positionType).id(),
				worker.id());
		Messages.updateMessage(message);
	}

	public EducationCourse getCourseForItem(EducationItem item) {
		return PersistentFacade.getInstance().get(EducationCourse.class, item.getId());
	}

	/**
	 * Course children come first in the result, followed by test children.
	 */
	public List<EducationItem> getProgramChildren(EducationItem parent) {
		List<EducationItem> result = new ArrayList<>();
		result.addAll(getProgramChildren(parent, _treeCourses, Attributes.Value.EDUCATION_COURSE));
		result.addAll(getProgramChildren(parent, _treeTests, Attributes.Value.EDUCATION_TEST));
		return result;
	}

	/**
	 * Looks up the parent's node by its id in the given tree. The result is empty when the tree or
	 * the node is missing. Each child becomes a new item carrying the tree item's id and name, the
	 * given type, and the parent's face id.
	 */
	private List<EducationItem> getProgramChildren(EducationItem parent, ProductsTree tree, int itemType) {
		List<EducationItem> result = new ArrayList<>();
		if (tree == null)
			return result;

		ObjId id = new ObjId(9, parent.getId());
		ProductTreeNode parentNode = tree.find(id);
		if (parentNode == null)
			return result;

		for (INode<ProductTreeItem> child : parentNode.getChildren()) {
			ProductTreeItem data = child.getData();

			EducationItem item = new EducationItem();
			item.setId(data.id());
			item.setEducName(data.name());
			item.setType(itemType);
			item.setFaceId(parent.getFaceId());

			result.add(item);
		}

		return result;
	}

	/**
	 * Passes the person resolved in `init`, which is the agent when no client was given.
	 */
	public void setProgramPassed(int courseId) {
		EducationUtils.setCoursePassed(courseId, _client);
	}
}
