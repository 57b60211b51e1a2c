package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.constraints.TradeRestriction;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;
import ru.pelraro.android.optimum.logic.exception.NotInRouteException;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.scripts.ScriptAction;
import ru.pelraro.android.optimum.logic.scripts.Scripts;
import ru.pelraro.android.optimum.logic.states.Session;
import ru.pelraro.android.optimum.logic.traderestrictions.TradeRestrictionManager;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Хранит ссылку на текущего агента, текущего клиента, текущий маршрут,
 * а также все наборы данных, доступные и недоступные агенту на данном клиенте. 
 */
public final class ClientContext{
	private static final String TAG = "ClientContext";

	/**
	 * Result of checking the client's licence (tobacco, alcohol) for a document type.
	 */
	public enum LicenseCheckingResult {
		DocumentTypeEnabled,
		DocumentTypeDisabled,
		DocumentTypeWarnLicenseExpired,
		DocumentTypeWarnLicenseNotStarted
	}
	/**
	 * Holds at most one context: a miss in getContext clears the map before inserting, so only the
	 * last requested client/route/flag combination is cached.
	 */
	private static HashMap<ClientContextKey, ClientContext> _cache = new HashMap<ClientContextKey, ClientContext>(1);
	
	public static void denyCreateMoneyback(boolean deny) {
		denyCreateMoneyback = deny;
	}
	public static void enableUnfulfilledTasksNotification(boolean enable) {
		unfulfilledTasksNotification = enable;
	}

	private Person _client, _agent;
	private Route _route;
	private List<Person> _team;
	private ArrayList<Script> _scripts;
	private ArrayList<Script> _availableScripts;
	private ArrayList<DocumentType> _documentTypes;
	
	private ArrayList<DocumentType> _recommendedDocumentTypes;
	private boolean _isInTodayRoute;
	private List<DocumentTypeBlock> _blocks = null;
	private List<List<DocumentTypeBlock>> _blocksJurPersons = null;
	private RoutePoint _point = null;
	
	/** Флаг запрета создания Возвратов для данного клиента. */
	private static boolean denyCreateMoneyback = false;
	
	private static boolean unfulfilledTasksNotification = false;
	
	private int _scriptStepLimit = 0;
	private boolean _canEditRecognition = false;
	
	/**
	 * @param person Клиент текущей торговой точки.
	 * @param route Маршрут.
	 */
	public static ClientContext getContext(Person person, Route route) {
		return getContext(person.id(), route);
	}
	
	public static ClientContext getContext(int clientId, Route route) {
		return getContext(clientId, route, null);
	}
	
	/**
	 * @param person Клиент текущей торговой точки.
	 * @param route Маршрут.
	 * @param isInTodayRoute Признак нахождения клиента в сегодняшнем маршруте
	 */
	public static ClientContext getContext(Person person, Route route, 
			Boolean isInTodayRoute) {
		return getContext(person.id(), route, isInTodayRoute);
	}
	
	/**
	 * @param clientId Идентификатор клиента текущей торговой точки.
	 * @param route Маршрут.
	 * @param isInTodayRoute Признак нахождения клиента в сегодняшнем маршруте
	 */
	public static ClientContext getContext(int clientId, Route route, 
			Boolean isInTodayRoute) {
		// With an explicit flag the route and visit checks below are skipped entirely. Without
		// one, the client counts as in today's route only if the route is today's and lists the
		// client, and, under visit control, only if the started visit belongs to this client.
		boolean todayInRoute;
		if(isInTodayRoute != null) {
			todayInRoute = isInTodayRoute;
		}
		else {
			todayInRoute = true;//можно, если не контролируется посещение
			if(route != null && route.isToday() && route.getPoints().isExists(clientId))
				todayInRoute = true;//клиент есть в маршруте
			else 
				todayInRoute = false;//клиента нет в текущем маршруте
			if(todayInRoute && VisitController.isVisitControl()) {
				Visit visit = VisitController.getInstance().getStarted();		
				todayInRoute = visit != null && visit.getClientId() == clientId;
			}		
		}
		
		// The key includes the computed flag, so the same client and route yield separate contexts
		// for true and false.
		ClientContextKey key = new ClientContextKey(clientId, route, todayInRoute);
		ClientContext obj = _cache.get(key);
		if(obj == null) {
			obj = new ClientContext(clientId, route, todayInRoute); 
			// Clearing before put keeps the cache at one entry. A cache hit does not rebuild the
			// context; it reruns only the doc-type and script filtering through updateData.
			_cache.clear();
			_cache.put(key, obj);			
		} else 
			obj.updateData();
			
		
		return obj;	
	} 
	
	private static class ClientContextKey {
		private int clientId;
		private Route route;
		private boolean isInTodayRoute;
		
		public ClientContextKey(int clientId, Route route,
				boolean isInTodayRoute) {
			this.clientId = clientId;
			this.route = route;
			this.isInTodayRoute = isInTodayRoute;
		}
		public int getClientId() {
			return clientId;
		}
		public Route getRoute() {
			return route;
		}
		public boolean isInTodayRoute() {
			return isInTodayRoute;
		}
		
		/**
		 * With a null route only the client id is hashed, and the flag is ignored. This stays
		 * consistent with equals, which still compares the flag.
		 */
		public int hashCode() {
			if(route == null)
				return clientId;
			else 
				return route.getDate().hashCode() + route.getAgentId() * 7 + 
						route.getRouteId() * 13 + clientId * 21 + (isInTodayRoute?1:0);
		}
		
		public boolean equals(Object obj) {
			// Casts without an instanceof check, so comparing with an object of another type
			// throws ClassCastException rather than returning false.
			ClientContextKey key = (ClientContextKey) obj;
			return getClientId() == key.getClientId()
					&& isInTodayRoute() == key.isInTodayRoute()
					&& (getRoute() == null && key.getRoute()==null 
						|| getRoute() != null && getRoute().equals(key.getRoute()));
		}
		
	}
	
	/**
	 * @param clientId Идентификатор текущего клиента торговой точки.
	 * @param route Маршрут.
	 * @param isInTodayRoute Признак нахождения клиента в сегодняшнем маршруте.
	 */
	private ClientContext(int clientId, Route route, boolean isInTodayRoute) {
		_client = Persons.getClient(clientId);
		_route = route;
		_agent = Persons.getAgent();
		_team = Persons.getTeamMembers();
		_isInTodayRoute = isInTodayRoute;
		// A value of 0, the default, means no limit on script repetitions; see the repeat
		// expansion in obtainAvailableDocTypesAndScripts.
		_scriptStepLimit = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_SCRIPT_MAX_REPEAT_LIMIT, 0);
		_canEditRecognition = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CAN_EDIT_RECOGNITION);

		_scripts = Scripts.getScriptsFor(_client);
		// The shallow copy means both lists share the same Script objects, so action lists edited
		// later through _availableScripts are also visible through getAllScripts.
		_availableScripts = (ArrayList<Script>) _scripts.clone();
		
		// Blocks are loaded only when attribute 1102 exists. Otherwise _blocks stays null and
		// isBlocked always returns false.
		if(isBlocksUsed()) {
			_blocks = getBlocks();
			_blocksJurPersons = getBlocksJurPersons();
		}
		
		// The route is dereferenced here, so a true flag with a null route throws. If several
		// points match the client, the last one wins.
		if(_isInTodayRoute) {
			for (RoutePoint p : route.getPoints()) {
				if (p.getClient().id() == clientId)
					_point = p;
			}
			_documentTypes = Documents.getDocumentTypes();
		}
		else {
			// Outside today's route only these two types are offered, if they exist, and every
			// script is withdrawn.
			DocumentType orders = DocumentType.get(15);
			DocumentType expences = DocumentType.get(673);
			
			if(orders == null && expences == null) 
				_documentTypes = new ArrayList<DocumentType>(0);
			else {
				_documentTypes = new ArrayList<DocumentType>();
				if(orders != null)
					_documentTypes.add(orders);
				if(expences != null)
					_documentTypes.add(expences);
			}
			
			_availableScripts.clear();
		}
		
		// Must run after _documentTypes and _availableScripts are set, because it removes from
		// both lists in place.
		obtainAvailableDocTypesAndScripts();
		
		// Recommended types are taken from the list after filtering, so a blocked or restricted
		// type is never recommended.
		_recommendedDocumentTypes = new ArrayList<DocumentType>();
		for(DocumentType t : _documentTypes)
			if(t.canBeRecommended())
				_recommendedDocumentTypes.add(t);
		
	}
	
	public boolean isBlocked(DocumentType type) {
		// Blocks are not loaded when attribute 1102 is absent, so the type is reported unblocked.
		if (_blocks==null) {
			return false;
		}
		
		if (_blocks.isEmpty() && _blocksJurPersons.isEmpty()) {
			return false;
		}
		
		// Any single general block is enough to block the type.
		for (DocumentTypeBlock block : _blocks) {
			if (block.isBlocked(_point, type)) {
				return true;
			}
		}
		
		// тип заблокирован, только если у каждого ЮЛ есть блокирующая его запись
		for (List<DocumentTypeBlock> blocks : _blocksJurPersons) {
			boolean blocked = false;
			for (DocumentTypeBlock block : blocks) {
				if (block.isBlocked(_point, type)) {
					blocked = true;
					break;
				}
			}
			if (!blocked) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Получает экземпляр клиента данной торговой точки.
	 */
	public Person person() {
		return _client;
	}
	
	/**
	 * Получает список доступных сценариев.
	 */
	public ArrayList<Script> scriptList() {
		return _availableScripts;
	}
	
	/** Возвращает скрипт по его ID. Если скрипт недоступен, вернет null */
	public Script getScript(int scriptId) {
		for(Script s : _availableScripts) {
			if(s.id() == scriptId) {
				return s;
			}
		}
		return null;
	}
	
	/**
	 * Получает список доступных типов документов (с учетом возможных ограничений).
	 */
	public ArrayList<DocumentType> documents() {
		return documents(true);
	}
	
	/**
	 * Получает список доступных типов документов (с учетом возможных ограничений).
	 * @param checkOneDocumentPerDay Флаг контроля документа в день
	 */
	public ArrayList<DocumentType> documents(boolean checkOneDocumentPerDay) {
		// ограничение OneDocumentPerDay
		if(checkOneDocumentPerDay && BaseMerchandising.oneDocumentPerDay()) {
			// Types that already have a document today for this client and agent are removed from
			// _documentTypes itself. The removal persists for later calls and for
			// recommendedDocuments' source list, until updateData or a new context is built.
			PersistentFacade db = PersistentFacade.getInstance();
			TreeSet<Integer> existTypes =  new TreeSet<Integer>(db
					.getCollection(Integer.class
							,DbOperations.getTodayAlreadyExistsTypes(_client.id(), _agent.id())));
			
			for(Iterator <DocumentType> iterator = _documentTypes.iterator(); iterator.hasNext();) {
				DocumentType type = iterator.next();
				if(existTypes.contains(type.id())) {
					iterator.remove();
				}
				
			}
		}
		// In recognition-only mode the list is returned without adding types 233 and 232.
		// Otherwise those two are appended to the shared list if they exist and are absent.
		if(RecognitionHelper.isRecognitionWithoutSuperAndTrading())
			return _documentTypes;
		DocumentType recognition = DocumentType.get(233);
		DocumentType freqSymptoms = DocumentType.get(232);
		if(recognition != null && !_documentTypes.contains(recognition))
			_documentTypes.add(recognition);
		if(freqSymptoms != null && !_documentTypes.contains(freqSymptoms))
			_documentTypes.add(freqSymptoms);
				
		return _documentTypes;
	}
	
	/**
	 * Получает список рекомендуемых документов.
	 */
	public ArrayList<DocumentType> recommendedDocuments() {
		return _recommendedDocumentTypes;
	}
	
	/**
	 * Указывает, можно ли принять документ за текущий день.
	 */
	public boolean canAcceptDocument(Document document) {
		// Read-only is checked first, so a read-only document is never acceptable, whatever its
		// state.
		if(document.isReadOnly())
			return false;
		
		if(document.getState() == 1
			|| document.getState() == 2
			|| document.getState() == 4) {
			return true;
		}

		if(document.getState() == 20
			|| document.getState() == 21) {
			return false;
		}
		
		DocumentType type = document.type();
		// For any other state, the answer comes from type attribute 993.
		return type.getAttributeValueBoolean(Attributes.ID.ATTR_CAN_UNACCEPT_DOCUMENT);
	}
	
	/**
	 * Признак невыполненных задач.
	 */
	public boolean haveUnfulfilledTasks() {
		if(unfulfilledTasksNotification) {
			// Checks only the route's date, for the agent and team members. _route must be
			// non-null when the notification is enabled.
			ArrayList<Event> unfulfilledTasks = Events.getEvents(_route.getDate(),
					_route.getDate(), _client.id(), Attributes.Value.ATTRV_EVENT_STATE_PLANNED, -1,
					getAgentsIds());
			return unfulfilledTasks.size() > 0;
		} else return false;		
	}
	
	/**
	 * Признак истечения срока без изменений текущих запланированных задач.
	 */
	public boolean haveUnmodifiedTasks() {
		if (!_isInTodayRoute) return false;
		
		DatePeriod fullPeriod = DatePeriod.create(_route.getDate());
		ArrayList<Integer> events = PersistentFacade.getInstance()
				.getCollection(
						Integer.class,
						DbOperations.getUnmodifiedObligatoryEventsCount(
								fullPeriod, _client.id(), getAgentsIds(), DateUtils.nowDate())
						);
		// The query yields a count in its first row. The result is true only when that count is
		// positive.
		return (events != null && events.size()>0 && events.get(0)>0);
	}

	/**
	 * Получает маршрут.
	 */
	public Route getRoute() {
		return _route;
	}

	/**
	 * Указывает, можно ли удалить документ за текущий день.
	 */
	public boolean canDeleteDocument(Document doc){
		// Only documents created by the current agent may be deleted.
		if(doc.getId().agentId() != _agent.id())
			return false;
		
		// For recognition types under a license, the result depends solely on child documents, and
		// the remaining checks are skipped.
		if(doc.type().isRecognition() && RecognitionHelper.hasRecognitionLicense()) {
			return !RecognitionHelper.hasChildDocs(doc);
		} else if (!Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_ISDELETE_SCRIPT_DOC)
				&& !Scripts.canDeleteDocument(_scripts, doc.type())) {
			return false;
		}
		
		// State 22 is treated like accepted for the no-delete rule driven by type attribute 1064.
		if( (doc.isAccepted() || doc.getState() == 22)
			&& doc.type().getAttributeValueBoolean(Attributes.ID.ATTR_DENY_DELETE_ACCEPTED)) {
			return false;
		}
		
		// For these types an accepted document may be deleted even when read-only. Every other
		// type requires it not to be read-only.
		if((doc.getType() == 1
			|| doc.getType() == 3
			|| doc.getType() == 56 
			|| doc.getType() == 75					
			|| doc.getType() == 72
			|| doc.getType() == 73)) {
			if(doc.isAccepted())
				return true;
			else return !doc.isReadOnly();
		}
		else {
			return !doc.isReadOnly();
		}
	}
	
	/**
	 * Указывает, можно ли редактировать документ за текущий день.
	 * @throws NotInRouteException 
	 */
	public boolean canEditDocument(Document doc) throws NotInRouteException{
		if(!doc.isNew()) {
			//сначала грузим сессию, потом предлагаем проверить документ
			Session session = Documents.loadSessionFor(this, doc, false);
			return canEditDocument(doc, session);
		} else {
			return canEditDocument(doc, null);
		}		
	}
	
	/**
	 * Указывает, можно ли редактировать документ за текущий день.
	 * @throws NotInRouteException 
	 */
	public boolean canEditDocument(Document doc, Session session) throws NotInRouteException{
		if(doc.getId().agentId() != _agent.id())
			return false;
		DocumentType type = doc.type();
		if(type.isRecognition() && RecognitionHelper.hasRecognitionLicense()) {
			// An agent with the recognition edit right may edit any non-read-only recognition
			// document, and the later checks are skipped. Without that right, a document with an
			// IC code is not editable.
			if(_canEditRecognition)
				return !doc.isReadOnly();
			else {
				if(RecognitionHelper.hasICCode(doc))
					return false;
			}			
		}
		if(!type.isMerchandising()) {
			if(!(type.id() == 11
					|| type.id() == 56
					|| type.id() == 75
					|| type.id() == 223
					|| type.id() == 1
					|| type.id() == 2
					|| type.id() == 3
					|| type.id() == 72
					|| type.id() == 73)) {
				// For non-merchandising types outside this list, editing follows
				// canAcceptDocument, except that state 20 stays editable even though acceptance
				// refuses it.
				if (doc.getState() != 20
						&& !canAcceptDocument(doc))
					return false;
			}
		}
		
		if(doc.isReadOnly())
			return false;//документ только для чтения - нельзя редактировать
		
		
		// Visit-related documents of an existing client are rejected with an exception, not false,
		// when the client is outside today's route.
		if(type.isVisitRelated() && !doc.getClient().isNew() && !_isInTodayRoute) {
			throw new NotInRouteException(_client);
		}
		
		// Промоакцию можно редактировать, только если связанная промоакция существует.
		if (type.isPromotion())
			return Promotion.get(((Merchandising)doc).getRelatedPromotion()) != null;
		
		return true;
	}
	
	/**
	 * Указывает, можно ли явно создавать рекомендованные документы.
	 */
	public boolean canExplicitlyCreateRecommendedDocuments() {
		// Requires manual creation to be allowed, at least one of agent attributes 182 or 45 to be
		// set, and something to recommend.
		return !Documents.alwaysCreateRecommended() 
				&& (Persons.getAgentAttributeDouble(Attributes.ID.OFID_RECOM_ORDER_1_5) != 0
					|| Persons.getAgentEnumerableAttributeValueId(Attributes.ID.OFID_SERVER_RECOM_TYPE) != 0)
				//есть чего предложить
				&& !recommendedDocuments().isEmpty();
		
		
	}
	
	
	/**
	 * Указывает, данный документ (заказ) можно использовать для создания Возврата.
	 */
	public boolean canCreateMoneyback(Document document) {
		if (DocumentType.get(12) == null)
			return false;
		
		if (document.getType() == 1 || document.getType() == 2)
		{
			// Only read-only orders of types 1 or 2 qualify. Any other type is logged and refused.
			return document.isReadOnly();
		}
		else {
			Logger.warn(TAG, "Invalid document type! Cannot create Moneyback for Document with type %d", document.getType());
			return false; 
		}
	}
	
	/**
	 * Указывает, данный документ (накладная отгрузки) можно использовать для создания Оплаты.
	 */
	public boolean canCreatePaymentFor(Document document) {
		if (document.getType() == 1 || document.getType() == 2)
		{
			// Also requires the client to be in today's route.
			return _isInTodayRoute && document.isReadOnly();
		}
		else {
			Logger.warn(TAG, "Invalid document type! Cannot create Payment for Document with type %d", document.getType());
			return false; 
		}
	}
	
	/**
	 * Указывает, находится ли клиент в сегодняшнем маршруте.
	 */
	public boolean isTodayInRoute() {
		return _isInTodayRoute;
	}

	/**
	 * Указывает, разрешено ли создавать события для данного клиента
	 * по сценариям.
	 */
	public boolean canCreateEvent() {
		DocumentType eventType = DocumentType.get(236);
		// When type 236 does not exist, events are always allowed.
		return eventType == null || Scripts.canCreateDocument(_scripts, eventType);
	}

	/**
	 * Проверяет наличие в БД атрибута <code>1102 - Используются блокировки
	 * типов документов по юр. лицам и фирмам</code>
	 * 
	 */
	private boolean isBlocksUsed() {
		return PersistentFacade.getInstance().get(Attribute.class, 1102) != null;
	}
	
	private List<DocumentTypeBlock> getBlocks() {
		List<DocumentTypeBlock> blocks = new ArrayList<DocumentTypeBlock>();
		// The block lists of own firms, the client, the client's owner firm and the agent are
		// merged. Any single entry blocks a type.
		for (Person p : Persons.getOwnFirms()) {
			blocks.addAll(p.getBlocking());
		}

		blocks.addAll(_client.getBlocking());
		Person ownFirm = _client.getOwner();
		if (ownFirm != null) {
			blocks.addAll(ownFirm.getBlocking());
		} else {
			Logger.warn(TAG, "There is not ownfirm for client %d." +
					" Blockings can be applied incorrectly!", _client.id());
		}
		blocks.addAll(_agent.getBlocking());
		
		return blocks;
	}
	
	/**
	 * Получить блокировки типов документов для всех ЮЛ для текущего клиента.
	 * @return блокировки для всех связанных ЮЛ клиента
	 */
	private List<List<DocumentTypeBlock>> getBlocksJurPersons() {
		List<List<DocumentTypeBlock>> blocks = new ArrayList<List<DocumentTypeBlock>>();
		
		// получить все связи с ЮЛ
		List<Person> jurPersons = _client.getLegalPersons();
		
		// получить блокировки каждого ЮЛ
		for (Person jur : jurPersons) {
			blocks.add(jur.getBlocking());
		}
		
		return blocks;		
	}
	
	/**
	 * Указывает, запрещен ли данный тип документа согласно персональным
	 * ограничениям на торговлю.
	 * 
	 * @return <code>true</code>, если данный тип документа запрещен согласно
	 *         персональным ограничениям на торговлю.
	 */
	private boolean isPersonallyRestricted(DocumentType type) {
		// Applies only to types that use personal restrictions, and only when the manager reports
		// that the client is restricted and returns Yes.
		if (type.isPersonalTradeRestrictionUses() && TradeRestrictionManager.isTradeRestricted(_client)) {
			TradeRestriction tr = TradeRestrictionManager.getTradeRestriction();
			return (tr == TradeRestriction.Yes);
		}
		return false;
	}
	
	/**
	 * Оставляет только разрешенные типы документов и доступные сценарии.
	 * Особенности:<br/>
	 * 1.набор разрешенных для клиента типов указан с помощью одного или
	 * нескольких фильтров по атрибутам. При этом, если фильтры не заданы,
	 * ограничений в данном разделе для клиента нет.
	 * Если же одно или несколько условий заданы, используется пересечение
	 * результатов выборки.<br/>
	 * 2.в пересечении будут отображаться разрешенные типы документов из
	 * перечисленного списка, поэтому список разрешенных для клиента типов
	 * документов может содержать числа, не являющееся id-типами документов,
	 * существующих в конфигурации.<br/>
	 * 3.В то же время, список отображаемых документов включает себя только
	 * документы, существование которых разрешено конфигурацией.
	 */
	private void obtainAvailableDocTypesAndScripts() {
		PersistentFacade db = PersistentFacade.getInstance();
		ArrayList<Integer> filters = db.getCollection(Integer.class, 
				DbOperations.getMerchDocTypesAvailabilityAttributes(true));
		if(filters == null)
			filters = new ArrayList<Integer>();
		// The allowed set is the intersection across all filter attributes. It stays null, and
		// then becomes empty, when there are no filters, and no filters means no restriction. For
		// example, {1,2,3} intersected with {2,3,9} gives {2,3}.
		TreeSet<Integer> availableAll = null;
		for(Integer attrId : filters) {
			ArrayList<Integer> avalableForAttr = db.getCollection(
					Integer.class, DbOperations.getAvailableMerchDocTypes(attrId, _client.id(), _agent.id()));
			if(availableAll == null)
				availableAll = new TreeSet<Integer>(avalableForAttr);
			else 
				availableAll.retainAll(avalableForAttr);
		}
		
		if(availableAll == null)
			availableAll = new TreeSet<Integer>();
		
		for(Iterator <DocumentType> iterator = _documentTypes.iterator(); iterator.hasNext();) {
			DocumentType type = iterator.next();

			if(RecognitionHelper.isSystemType(type)) {
				iterator.remove();
				continue;
			}
			
			if(RecognitionHelper.isRecognitionWithoutSuperAndTrading() && !type.isRecognition()) {
				iterator.remove();
				continue;
			}
			
			if(isBlocked(type)) {
				iterator.remove();
				Logger.debug(TAG,
						"Document type %d is blocked for client %d. Check 1102 attribute.",
						type.id(), _client.id());
				continue;
			}
			
			// Type 12 skips the filter and script checks: it is removed only by the
			// denyCreateMoneyback flag.
			if(type.id() == 12) {
				if (denyCreateMoneyback)
					iterator.remove();
				continue;
			}
			
			boolean allowed =  filters.isEmpty() || availableAll.contains(type.id());
			if(allowed && !type.isMerchandising()){
				allowed = !isPersonallyRestricted(type);
			}
			// Type 0 is hidden when attribute 185 equals 1 and some balance of the client has its
			// deferment exceeded.
			if (type.id() == 0 && isStopListed()) {
				allowed = false;
			}
			if(!allowed || !Scripts.canCreateDocument(_scripts, type)) {
				iterator.remove();
			}
		}
		
		Iterator <Script> iterator = _availableScripts.iterator();
		ArrayList<Script> scriptsToRemove = new ArrayList<Script>();
		while(iterator.hasNext()) {
			Script script = iterator.next();
			
			// A null maximum counts as 0. A script with a maximum therefore gets dropped when the
			// maximum is missing or not positive.
			int finalMaxRepeat = 0;
			if (script.getMaxRepeat(_client) != null){
				finalMaxRepeat = script.getMaxRepeat(_client);
			}
			
			if (script.hasMaxRepeat() && finalMaxRepeat <= 0){
				scriptsToRemove.add(script);
				continue;//к следующему сценарию - смысла проверять действия нет
			}
			
			ArrayList<ScriptAction> actions = script.actions();
			// Задачи на сегодня подставляются в сценарий: первая загружается
			// в само действие, остальные вставляются сразу после него.
			int index = 0;
			HashMap<Integer, ArrayList<ScriptAction>> acts = new HashMap<Integer, ArrayList<ScriptAction>>();
			for(Iterator <ScriptAction> it = actions.iterator(); it.hasNext(); index++) {
				ScriptAction action = it.next();
				
				DocumentType type = action.documentType();
				
				if(!type.isDocumentAction()) {
					// Action type 1620 takes today's tasks: the first loads into this action, the
					// rest are queued by index for insertion after it, and with no tasks the
					// action is dropped. The index keeps counting removed actions, so positions
					// can drift after earlier removals.
					if(type.id() == DocumentTypes2.EventEdit) {
						boolean required = action.isRequired();
						ArrayList<Integer> agentIds = new ArrayList<Integer>();
						agentIds.add(_agent.id());
						if(_team != null) {
							for(Person agent : _team)
								agentIds.add(agent.id());
						}
						DatePeriod today = DatePeriod.create(DateUtils.nowDate());
						ArrayList<Event> tasks = Events.getEvents(today.getStart(), today.getEnd(), _client.id()
								, Attributes.Value.ATTRV_EVENT_STATE_PLANNED, Attributes.Value.ATTRV_EVENT_STATE_PLANNED, agentIds);
						if(tasks == null || tasks.size() == 0) {
							it.remove();
							continue;
						}
						
						//обрабатываем первое событие
						action.loadFromEvent(tasks.get(0), required);
						
						if(tasks.size() > 1) {
							//если есть еще, запоминаем их
							ArrayList<ScriptAction> a = acts.get(index);
							if(a == null)
								a = new ArrayList<ScriptAction>(tasks.size() - 1);
							
							for(int i=1;i<tasks.size();i++) {
								ScriptAction act = new ScriptAction();
								act.loadFromEvent(tasks.get(i), required);
								a.add(act);
							}
							acts.put(index, a);
						}
					}
					
					continue;
				}
				
				if(RecognitionHelper.isRecognitionWithoutSuperAndTrading() && !type.isRecognition()) {
					it.remove();
					continue;
				}
				
				boolean isAvialble = filters.isEmpty() || availableAll.contains(type.id());
				if (!isAvialble) {
					it.remove();
					continue;
				}
				
				// An action stays when its type is merchandising, or unrestricted and unblocked. A
				// blocked required action drops the whole script, and an optional one is removed
				// alone.
				if(type.isMerchandising() || !isPersonallyRestricted(type) && !isBlocked(type) ) {
					continue;
				}
				
				if(action.isRequired()) {
					scriptsToRemove.add(script);
					break;
				}
				it.remove();
			}
			
			//ответы в сценарии
			for(Integer position : acts.keySet()) {
				ArrayList<ScriptAction> actions2 = acts.get(position);
				for(int i=0;i<actions2.size();i++) {
					if(position+i+1 >= actions.size())
						actions.add(actions2.get(i));
					else 
						actions.add(position+i+1, actions2.get(i));
				}
			}
			
			if (actions.isEmpty()) {
				scriptsToRemove.add(script);
			} else if (script.hasMaxRepeat() && actions.size() <= script.getOriginalSize()) { // сценарий не был изменен
				// nodesCount is read before the loop appends anything, so each repeat copies only
				// the original actions. The copies are the same ScriptAction instances, not
				// clones.
				int nodesCount = script.actions().size(); // в нем actions без ограничений по maxRepeat
				
				int numberOfUsedTimes = db.get(Integer.class, 
						DbOperations.getCalculatedNodeMaxNumPSScript(_client.id(), script.id()));
				
				int numberOfAvailableTimes = finalMaxRepeat - numberOfUsedTimes;
				int oneTimeOnlyCoefficient = 0;
				
				if(_scriptStepLimit > 0 && numberOfAvailableTimes > _scriptStepLimit) {
					oneTimeOnlyCoefficient = numberOfAvailableTimes;
					numberOfAvailableTimes = _scriptStepLimit; // ограничиваем кол-во повторов
				} 

				if (numberOfAvailableTimes > 1) {
					StringBuilder nameBuilder = new StringBuilder(script.name()); // добавим к имени простейший пояснительный суффикс
					nameBuilder.append(" [")
						.append(numberOfUsedTimes + 1).append("-").append(numberOfUsedTimes + numberOfAvailableTimes);
					if(oneTimeOnlyCoefficient > 0) {
						nameBuilder.append("/").append(oneTimeOnlyCoefficient + numberOfUsedTimes);
					}
					nameBuilder.append("]");
					script.setName(nameBuilder.toString());
					for (int repeat = numberOfAvailableTimes - 1; repeat > 0; repeat--) {
						for (int i = 0; i < nodesCount; i++)
							script.actions().add(script.actions().get(i));
					}
					Logger.info(TAG, "Script actions of : " 
							+ script.id() + " was repeated " + numberOfAvailableTimes 
							+ " times. Used: " + numberOfUsedTimes);
					continue;
				}
				
				// A remaining count of exactly 1 leaves the script unchanged.
				if (numberOfAvailableTimes <= 0) {
					scriptsToRemove.add(script);
					Logger.info(TAG, "Script " + script.id() + " was removed, because it's already used " 
							+ numberOfUsedTimes + " times");
					continue;
				}
			}
		}
		
		_availableScripts.removeAll(scriptsToRemove);
	} 
	
	 private boolean isDefermentExceeded(BalanceInfo info) {
		 int daysLen = info.getDeferDays();
		 
         // Multiplying by a long literal keeps large day counts from overflowing an int. A value
         // of -1 means exceeded unconditionally, and 0 means never exceeded.
         Date defermentEnd = new Date(info.getDate().getTime() + daysLen * 86400000L);
         return daysLen == -1 ||  daysLen > 0 && defermentEnd.before(DateUtils.now());
	 }
	 
	 private boolean isStopListed() {
		 if(Persons.getAgentAttributeInteger(Attributes.ID.OFID_USE_STOP_LIST) != 1) {
			 return false;
		 }
		 
		 for(BalanceInfo b : Balances.getBalanceForAll()) {
				//Работаем со всеми фирмами
			if(b.getPersonId() == _client.gethId() && isDefermentExceeded(b))
				return true;
		 }
		 
		 return false;
	 }
	 
	 private ArrayList<Integer> getAgentsIds() {
		 ArrayList<Integer> agentIds = new ArrayList<Integer>();
		 agentIds.add(_agent.id());
		 for(Person agent : _team)
			 agentIds.add(agent.id());
		 return agentIds;
	 }

	/**
	 * Returns list of all scripts in spite of scripts settings for user
	 */
	public ArrayList<Script> getAllScripts() {
		return _scripts;
	}
	
	/**
	 * Указывает, поддерживается ли данным клиентом Perfect Store
	 * @return true - если поддерживается, false - если нет
	 */
	public boolean isPerfectStoreSupported() {
		PersistentFacade db = PersistentFacade.getInstance();
		ArrayList<Person> clients = db.getCollection(Person.class,
				DbOperations.getPSTotalReportClients(Persons.getAgentId(),
						DateUtils.nowDate(), _client.id()));
		return (clients != null && clients.size() > 0);
	}
	
	/**
	 * Обновление информации о сценариях и типа документов
	 */
	public void updateData() {
		// A ConcurrentModificationException from filtering is only logged. The lists may then be
		// left partly filtered.
		try {
			obtainAvailableDocTypesAndScripts();
		} catch (ConcurrentModificationException e) {
			Logger.debug(TAG, "Update doctypes and scripts faiure: " + e.getLocalizedMessage());
		}
		
	}
	
}
