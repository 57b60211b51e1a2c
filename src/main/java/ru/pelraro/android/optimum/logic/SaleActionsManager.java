/*
 * Works out which sale-action rules fit the current document of a session. create loads rules for
 * the document's client and agent, and returns null unless the document type allows sale actions,
 * document type 223 exists, and rules are found. The session variant also subscribes the manager
 * to document switches and document events. Each content event calls onDocumentChanged, which
 * rewinds the shared RuleIterator, collects completeness through recursive checkSaleActions, and
 * rebuilds the available, visible and no-longer-achievable lists. It then notifies listeners when
 * the available count changes; callers read the lists through the getters.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.states.Session;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionObject;
import ru.pelraro.android.optimum.logic.tradeconditions.IRule;
import ru.pelraro.android.optimum.logic.tradeconditions.RuleIterator;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionRule;

/**
 * The utility class to work with sale actions
 * - check whether sale action documents can be created
 * - check that new sale actions are available
 *
 */
public final class SaleActionsManager implements ItemsDocument.ItemsListener, ItemsDocument.PropertyChangeListener,
Merchandising.MerchItemsListener, Session.Listener, Comparator<IRule<? extends ConditionObject>> {

	/**
	 * Pairs a rule with its completeness: 1 or more counts as fulfilled. A negative value is only
	 * kept for the rule of the opened SaleAction document.
	 */
	public static class ActionCompleteness {
		private SaleActionRule _rule;
		private double _completeness;

		public ActionCompleteness(SaleActionRule rule, double completeness) {
			_rule = rule;
			_completeness = completeness;
		}

		public SaleActionRule getRule() {
			return _rule;
		}

		public double getCompleteness() {
			return _completeness;
		}

		@Override
		public int hashCode() {
			return _rule.hashCode();
		}

		/**
		 * Equality and hash code follow the wrapped rule. equals compares the rule with the
		 * argument itself, not with the argument's rule.
		 */
		@Override
		public boolean equals(Object o) {
			if (o == null) {
				return _rule == null;
			} else {
				return _rule.equals(o);
			}
		}
	}

	/**
	 * Interface that receives notifications from SaleActionsManager
	 */
	public interface Listener {
		/**
		 * Method is called when list of available sale actions changes
		 *
		 * @param newActionsAvailable
		 *            true if list has new actions, false otherwise
		 */
		public void onSaleActionsChanged(boolean newActionsAvailable);
	}
	/**
	 * addListener keeps this free of nulls and duplicates.
	 */
	private List<Listener> _listeners = new LinkedList<Listener>();

	private final ArrayList<SaleActionRule> _rules;
	/**
	 * One iterator is shared by every recursion level of checkSaleActions; onDocumentChanged
	 * rewinds it with first() before each pass.
	 */
	private final RuleIterator<SaleActionRule> _iterator;

	// Виртуальные сущности
	private ArrayList<SaleActionRule> _availableActions;
	/**
	 * Every rule that checkSaleActions returned, fulfilled or not, minus the rules of SaleAction
	 * documents already in the session.
	 */
	private ArrayList<ActionCompleteness> _visibleActions;
	/**
	 * Rules of SaleAction documents in the session that no longer appear among the computed
	 * actions.
	 */
	private ArrayList<SaleActionRule> _notAvailableAnymoreActions;

	private SaleActionsManager(ArrayList<SaleActionRule> rules) {
		_rules = rules;
		_iterator = new RuleIterator<SaleActionRule>(_rules);

		_availableActions = new ArrayList<SaleActionRule>(); // полностью выполненные АКЦИИ
		_visibleActions = new ArrayList<ActionCompleteness>(); // видимые АКЦИИ
		_notAvailableAnymoreActions = new ArrayList<SaleActionRule>(); // невыполнимые АКЦИИ (вышли из сессии)
	}

	public static SaleActionsManager create(Session session) {

		// Builds from the session's first document. Passing a null old document only attaches
		// listeners to the current document, and setListener registers for later switches. The
		// lists stay empty until an event or initSaleActions fills them.
		SaleActionsManager result = create(session.first());
		if (result != null) {
			result.onCurrentDocumentChanged(session, null);
			session.setListener(result);
		}

		return result;
	}

	public static SaleActionsManager create(Document autoSale) {
		if (!canCreateSaleAction(autoSale)) {
			return null;
		}

		ArrayList<SaleActionRule> rules = PersistentFacade.getInstance()
										  .getCollection(SaleActionRule.class,
					DbOperations.getSaleActionRules(autoSale.getClient().id(),
							autoSale.getId().agentId()));

		// An empty rule set also yields null, so callers must handle null from both create
		// methods.
		if (rules.isEmpty()) {
			return null;
		}

		return new SaleActionsManager(rules);
	}

	/**
	 * Can create sale action document from auto sale
	 *
	 * @return true if available, false otherwise
	 */
	public static boolean canCreateSaleAction(Document autoSale) {

		if (autoSale != null && autoSale.type().canCreateSaleAction()) {
			DocumentType type = DocumentType.get(223);
			return type != null;
		}

		return false;
	}

	/**
	 * Add listener to the manager
	 *
	 * @param listener
	 */
	public void addListener(Listener listener) {
		// Null and already-registered listeners are ignored.
		if (listener != null && !_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	/**
	 * Remove listener from the manager
	 *
	 * @param listener
	 */
	public void removeListener(Listener listener) {
		_listeners.remove(listener);
	}

	/**
	 * Checks whether new available actions exist
	 */
	public boolean isNewActionsAvailable() {
		for (SaleActionRule rule : _rules) {
			if (rule.isNew()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Recalculates the sale actions after the document has changed
	 */
	private void onDocumentChanged(Document doc) {
		// Without the rewind, the iterator would start where the previous pass ended and check no
		// rules.
		_iterator.first();
		ArrayList<ActionCompleteness> actions = checkSaleActions(doc, null, null);
		if (actions == null) {
			actions = new ArrayList<ActionCompleteness>();
		}
		// Taken before the lists are cleared, for the comparison below.
		int beforeCount = _availableActions.size();

		_visibleActions.clear();
		_availableActions.clear();
		_notAvailableAnymoreActions.clear();
		for (ActionCompleteness a : actions) {
			// For example, completeness 1.0 goes to both lists, while 0.4 goes only to the visible
			// list.
			if (a.getCompleteness() >= 1) {
				_availableActions.add(a.getRule());
			}
			_visibleActions.add(a);
		}
		// A rule already used by a SaleAction document in the session always counts as available.
		// It leaves the visible list if present there; otherwise it is recorded as no longer
		// achievable.
		for (Document d : doc.session()) {
			if (d instanceof SaleAction) {
				SaleActionRule r = ((SaleAction) d).rule();
				if (!_availableActions.contains(r)) {
					_availableActions.add(r);
				}
				if (_visibleActions.contains(r)) {
					_visibleActions.remove(r);
				}
				else {
					_notAvailableAnymoreActions.add(r);
				}
			}
		}

		if (!_listeners.isEmpty()) {
			int afterCount = _availableActions.size();
			// Listeners hear only of count changes: 2 to 3 sends true, 3 to 1 sends false. A swap
			// of rules with an equal count is not reported.
			if (beforeCount != afterCount) {
				for (Listener l : _listeners) {
					l.onSaleActionsChanged(afterCount > beforeCount);
				}
			}
		}
	}

	/**
	 * Walks rules in iterator order. The first rule's group becomes this level's group, and a rule
	 * of another group starts a recursive call with the same iterator and list. That call runs
	 * until the iterator ends or it breaks, after which this level resumes.
	 */
	private ArrayList<ActionCompleteness> checkSaleActions(Document doc, Integer selectedGroupId,
			ArrayList<ActionCompleteness> list) {

		while (_iterator.hasNext()) {

			SaleActionRule rule = _iterator.current();
			if (selectedGroupId == null) {
				selectedGroupId = rule.group();
			}

			// Правила других групп проверяем рекурсивно
			if (selectedGroupId != rule.group()) {
				list = checkSaleActions(doc, rule.group(), list);
			} else {
				// прекращаем, если уже есть выполненные с более высоким приоритетом
				if (hasCompleteActions(list, rule)) {
					// break ends only the current level; a calling level advances the iterator and
					// goes on.
					break;
				}
				double completeness = rule.completeness(doc);
				boolean isOpenedDoc = (doc instanceof SaleAction && (((SaleAction) doc).rule()
									   .equals(rule)));

				// Negative completeness hides a rule, except the rule of the open SaleAction
				// document.
				if (completeness >= 0 || isOpenedDoc) {
					if (list == null) {
						list = new ArrayList<ActionCompleteness>(3);
					}
					list.add(new ActionCompleteness(rule, completeness));
				}
			}

			// Advances after every rule, including after a recursive call returns.
			if (_iterator.hasNext()) {
				_iterator.next();
			}
		}

		return list;
	}

	private boolean hasCompleteActions(ArrayList<ActionCompleteness> actions, SaleActionRule rule) {
		if (actions != null) {
			for (ActionCompleteness action : actions) {
				if (action.getCompleteness() >= 1) {
					// For example, a fulfilled action with group priority 5 stops a rule with
					// group priority 3. Within one group, a higher rule priority stops it too.
					boolean hasNextPriority = action.getRule().groupPriority() > rule.groupPriority();
					boolean hasNextSubPriority = (action.getRule().group() == rule.group())
												 && (action.getRule().priority() > rule.priority());

					if (hasNextPriority || hasNextSubPriority) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Get list of sale action rules
	 */
	public List<IRule<? extends ConditionObject>> getActions() {
		// Read-only view of all loaded rules, fulfilled or not.
		return Collections.unmodifiableList(_rules);
	}

	/**
	 * Get list of visible actions
	 */
	public List<ActionCompleteness> getEnabledActions() {
		return Collections.unmodifiableList(_visibleActions);
	}

	/**
	 * Compare function for actions
	 */
	@Override
	public int compare(IRule<? extends ConditionObject> lhs, IRule<? extends ConditionObject> rhs) {
		// Sorts higher priority first: priorities 3 and 7 give 7 - 3 = 4, so the priority-7 rule
		// comes first.
		return rhs.priority() - lhs.priority();
	}

	/**
	 * {@link ItemsDocument.ItemsListener}.
	 */
	@Override
	public void onChange(ItemsDocument document, DocumentItem item) {
		// Every handled event recomputes all lists from the whole document.
		onDocumentChanged(document);
	}

	@Override
	public void onRemove(ItemsDocument document, DocumentItem item) {
		onDocumentChanged(document);
	}

	@Override
	public void onChangeJuridicalPerson(Document document, Person juridicalPerson) {
		onDocumentChanged(document);
	}

	@Override
	public void onChangeAttribute(Document document, AttributeKey key, AttributeValue value) {
		onDocumentChanged(document);
	}

	@Override
	public void onChangePayment(ItemsDocument document, int paymentTypeId) {
		onDocumentChanged(document);
	}

	@Override
	public void onChangePriceList(ItemsDocument document, int priceListTypeId) {
		onDocumentChanged(document);
	}

	/**
	 * Clean, shipping date and store events leave the lists unchanged.
	 */
	@Override
	public void onClean(ItemsDocument document) {
	}

	@Override
	public void onChangeShippingDate(ItemsDocument document, Date date) {
	}

	@Override
	public void onChangeShippingDateEnd(ItemsDocument document, Date date) {
	}

	@Override
	public void onChangeStore(ItemsDocument document, int storeTypeId) {
	}

	/*
	 * Calculated fields methods
	 */
	/**
	 * Returns the sale actions available for the specified session
	 *
	 * @param session
	 */
	public ArrayList<SaleActionRule> getAvailableActions(Session session) {
		// Works on a copy, so removing rules already used by the session's SaleAction documents
		// leaves _availableActions intact.
		ArrayList<SaleActionRule> result = _availableActions;

		if (result != null) {
			result = new ArrayList<SaleActionRule>(_availableActions);

			for (Document doc : session) {
				SaleAction cast = SaleAction.cast(doc);
				if (cast != null) {
					result.remove(cast.rule());
				}
			}
		}

		return result;
	}


	public ArrayList<SaleActionRule> getActiveSaleActions() {
		// Returns the live list, which is cleared and refilled on each recompute.
		return _availableActions;
	}


	public ArrayList<SaleActionRule> getNotAvailableAnymoreSaleActions() {
		return _notAvailableAnymoreActions;
	}

	/**
	 * Each rule flagged new gets its view mark and is stored with put, with the agent as the
	 * second argument.
	 */
	public void setViewMarks(Person agent) {
		for (SaleActionRule r : _rules) {
			if (r.isNew()) {
				r.setViewMark();
				PersistentFacade.getInstance().put(r, agent);
			}
		}
	}

	/*
	 * Session status change methods
	 */
	/** {@inheritDoc} */
	@Override
	public void onCurrentDocumentChanged(Session session, Document oldDocument) {
		if (oldDocument != null) {
			// An old document whose type cannot create sale actions is left as it is, with no
			// listener removed.
			if (!oldDocument.type().canCreateSaleAction()) {
				oldDocument = null;
			}
			if (oldDocument != null) {
				oldDocument.removeListener(this);
				if (oldDocument instanceof ItemsDocument) {
					((ItemsDocument) oldDocument).removeItemsListener(this);
				}
				if (oldDocument instanceof Merchandising) {
					((Merchandising) oldDocument).removeMerchItemsListener(this);
				}
			}
		}

		Document newDocument = session.getCurrentDocument();
		// The new document is followed if its type allows sale actions or it is itself a
		// SaleAction, so edits to an opened action also trigger recomputes.
		if (!newDocument.type().canCreateSaleAction() && !(newDocument instanceof SaleAction)) {
			newDocument = null;
		}
		if (newDocument != null) {
			newDocument.addListener(this);
			if (newDocument instanceof ItemsDocument) {
				((ItemsDocument) newDocument).addItemsListener(this);
			}
			if (newDocument instanceof Merchandising) {
				((Merchandising) newDocument).addMerchItemsListener(this);
			}
		}
	}

	/**
	 * {@link Merchandising.MerchItemsListener}
	 */
	@Override
	public void onChange(Document document, ObjAttributeKey object, AttributeValue value) {
		onDocumentChanged(document);
	}

	@Override
	public void onRemove(Document document, ObjAttributeKey obj) {
		onDocumentChanged(document);
	}

	@Override
	public void onChangeOwnFirm(Document document, Person ownFirm) {
	}

	@Override
	public void onChangeComment(Document document, String comment) {
	}

	@Override
	public void onChangeState(Document document, int oldState, int newState) {
	}

	/**
	 * Computes the lists directly, for example right after create, without waiting for a document
	 * event.
	 */
	public void initSaleActions(Document doc) {
		onDocumentChanged(doc);
	}


	/**
	 * Linear search over all rules by id; null when no rule has that id.
	 */
	public IRule<? extends ConditionObject> getAction(int id) {
		for (IRule<? extends ConditionObject> r : getActions()) {
			if (r.id() == id) {
				return r;
			}
		}
		return null;
	}
}
