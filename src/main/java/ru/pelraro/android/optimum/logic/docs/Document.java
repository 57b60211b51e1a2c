/*
 * Models a document stored in the DS_Orders table as an abstract base; subclasses supply pricing
 * and other type-specific behaviour. Setters record edits through setChanged and the checkChange
 * helpers, so isChanged covers both scalar fields and the attribute collection until setUnchanged
 * resets everything. State, comment, legal person, own firm and attribute changes are broadcast
 * synchronously to registered PropertyChangeListener objects, including the lazily created
 * DocumentAttributesManager. A document is normally prepared by initForSession, which fills the
 * default own firm, legal person and route date before subclass defaults run. accept and unaccept
 * validate against a constraint before moving the state, and the nested ID keys both the document
 * and its master.
 */
package ru.pelraro.android.optimum.logic.docs;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.Persistent;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;
import ru.pelraro.android.optimum.logic.ActiveEditTimeCounter;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.AttributesCollection;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentAttributesManager;
import ru.pelraro.android.optimum.logic.DocumentNumber;
import ru.pelraro.android.optimum.logic.DocumentNumberManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentTypeBlock;
import ru.pelraro.android.optimum.logic.IChangeable;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Storage;
import ru.pelraro.android.optimum.logic.docs.constraints.ClientMissingConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraint;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.LegalPersonConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.OwnFirmMissingConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.PaymentTypeConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.PriceListConstraint;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.SetException;
import ru.pelraro.android.optimum.logic.states.Session;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionRule;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.DocumentTypes2;

@PersistentObject(table = "DS_Orders")
public abstract class Document extends Persistent 
								implements IDocument, IChangeable, 
									AttributesCollection.AttributesChangeListener<AttributeKey> {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so it is shared by every document; canPrint reads it only for types 1, 2 and 224,
	 * after the read-only and unaccepted checks.
	 */
	private static boolean printOnlyAccepted = false;
	
	/**
	 * Callbacks run synchronously from the setters after the new value is already stored, so a
	 * listener can read the document's current value and receives the previous one as an argument.
	 */
	public interface PropertyChangeListener {
		void onChangeState(Document document, int oldState, int newState);

		void onChangeComment(Document document, String oldComment);

		void onChangeJuridicalPerson(Document document, Person lastValue);

		void onChangeOwnFirm(Document document, Person lastValue);

		void onChangeAttribute(Document document, AttributeKey key,
				AttributeValue value);
	}

	/**
	 * Reported as true only by the first isJustCreated call after construction; that call clears
	 * it.
	 */
	private boolean _justCreated = false;
	/**
	 * Tracks edits to scalar fields; attribute edits are tracked separately by DocumentAttributes,
	 * and isChanged combines the two.
	 */
	protected boolean _changed = false;
	private boolean _isRestored = false;

	// ID
	private ID _id;
	// указывает на заказ, по которому был создан текущий
	private ID _masterDocumentId;
	// ссылка на родительский документ
	private SoftReference<Document> _master;
	// Дата создания
	private Date _creationDate;
	// дата принятия
	@DatabaseField(name="orDate")
	private Date _acceptDate;
	// тип документа
	private DocumentType _type;
	// атрибуты документа (оплата, доставка, погода, ...)
	protected DocumentAttributesManager _attributesManager;
	/**
	 * Created lazily by getAttributes; any instance stored here gets this document as its listener
	 * so attribute edits reach onChangeAttribute.
	 */
	private DocumentAttributes _attributes;
	// клиент
	private Person _client;
	// Комментарий
	private String _comment;
	// юридическое лицо
	private Person _juridicalPerson;
	// своя фирма
	private Person _ownFirm;
	// торговый агент
	private Person _agent;

	/**
	 * Kept free of duplicates by addListener; notification always iterates over a copied array
	 * from listeners().
	 */
	private ArrayList<PropertyChangeListener> _listeners;
	// proxy для коллекции, к которой приндалежим текущий заказ
	private IDocumentsCollection _collection;

	/**
	 * Документы сессии, в которую входит текущий документ.
	 * Задаётся через setSession.
	 */
	private Iterable<Document> _session;

	/**
	 * setUnchanged also resets its change flag, and it is skipped when no number has been set.
	 */
	private DocumentNumber _number;
	// сумма документа
	private double _sum;
	// сумма документа в рублях
	protected double _sumRoubles;
	// комментарии для позиций документа(item comments)
	private TreeMap<Long, String> _itemComments;
		
	// свои фирмы
	private ArrayList<Person> _ownFirms;
	// юр лица
	private ArrayList<Person> _legalPersons;
		
	// индекс в скрипте, в котором последний раз находился данный документ (в базе)
	@DatabaseField(name = "ScriptPos")
	private int _scriptPos;
	@DatabaseField(name = "ScriptId")
	private int _scriptId;
	
	private boolean _isAutoEditing = false;  

	// GUID документа (DS_Orders.DocID)
	@DatabaseField(name = "DocID")
	private String _guid;

	// положение документа в сессии, в которой он сохранён
	private DocumentSessionID _sessionID;
		
	/**
	 * getAttributes here creates the attribute collection and registers this document as its
	 * listener, so attribute changes made right after construction are already forwarded. Creation
	 * and accept dates both start at the current time.
	 */
	public Document() {
		super(4);
		_justCreated = true;
		_id = new ID();
		_masterDocumentId = new ID();
		_comment = "";
		_creationDate = DateUtils.now();
		_acceptDate = DateUtils.now();
		
		// Must precede any use of listeners(); the list is created on the next lines, and
		// onChangeAttribute would fail if an attribute fired before then.
		getAttributes().setListener(this);
		if (_listeners == null) {
			_listeners = new ArrayList<PropertyChangeListener>();
		}
	}

	public static void setPrintOnlyAccepted(boolean value) {
		printOnlyAccepted = value;
	}

	@PersistentObjectMethod(column = "orID", type = java.lang.Integer.class)
	public final void setId(int value) {
		_id.setId(value);
	}
	
	/**
	 * Called by the persistence layer with the MasterFID column; it fills the agent part of this
	 * document's own ID, while the master document's ID is filled by the two following methods.
	 */
	@PersistentObjectMethod(column = "MasterFID", type = java.lang.Integer.class)
	private final void setAgentId(int value) {
		_id.setAgentId(value);
	}
	
	@PersistentObjectMethod(column = "MasterOrderID", type = java.lang.Integer.class)
	private final void setMasterDocumentId(int value) {
		_masterDocumentId.setId(value);
	}
	
	@PersistentObjectMethod(column = "MasterDocMasterfID", type = java.lang.Integer.class)
	private final void setMasterDocumentAgentId(int value) {
		_masterDocumentId.setAgentId(value);
	}
	
	/**
	 * Adding an already registered listener is a no-op, so a listener is notified at most once per
	 * change.
	 */
	public void addListener(PropertyChangeListener listener) {
		if (!_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}
	
	public void removeListener(PropertyChangeListener listener){
		_listeners.remove(listener);
	}
	
	/**
	 * The manager is created on first request and registered as a property listener, so from then
	 * on it hears every state, comment, firm and attribute change of this document.
	 */
	public DocumentAttributesManager getDocumentAttributesManager() {
		if (_attributesManager == null) {
			_attributesManager = new DocumentAttributesManager(this);
			DocumentAttributesManager man = _attributesManager;
			addListener(man);
		}
		return _attributesManager;
	}
	
	@Override
	public final void setState(int newState) {
		int oldState = super.getState();
		super.setState(newState);
		
		if (newState != oldState) {
			PropertyChangeListener[] listeners = listeners();
			for (PropertyChangeListener lsnr : listeners) {
				lsnr.onChangeState(this, oldState, newState);
			}
		}
	}
	
	/**
	 * Returns true once: the first call clears the flag, so only one caller can act on a freshly
	 * created document.
	 */
	public final boolean isJustCreated() {
		boolean result = _justCreated;
		if (_justCreated)
			_justCreated = false;
		return result;
	}
	
	@Override
	public final void setCollection(IDocumentsCollection collection) {
		_collection = collection;
	}
	
	@Override
	public final IDocumentsCollection collection() {
		return _collection;
	}
	
	public final Iterable<Document> session() {
		return _session;
	}
	
	/**
	 * Besides storing the session documents, it attaches the document to the shared
	 * active-edit-time counter, so this should be called once the document is ready to be edited.
	 */
	public void setSession(Iterable<Document> session) {
		_session = session;
		ActiveEditTimeCounter.getInstance().attachDocument(this);
	}
	
	public ID getId() {
		return _id;
	}
	
	public void setId(ID value) {
		_id = value;
	}

	@Override
	public DocumentAttributes getAttributes() {
		if (_attributes == null)
			_attributes = new DocumentAttributes();
		return _attributes;
	}
	
	@Override
	public Person getClient() {
		return _client;
	}
	
	@Override
	public String getComment() {
		return _comment;
	}
	
	@Override
	public Date acceptDate() {
		return _acceptDate;
	}
	
	@Override
	public DocumentNumber getDocumentNumber() {
		return _number;
	}
	
	@Override
	public Person getJuridicalPerson() {
		return _juridicalPerson;
	}

	@Override
	public Person getOwnFirm() {
		return _ownFirm;
	}
	
	public Person getAgent() {
		return _agent;
	}

	@Override
	public int getType() {
		return _type.id();
	}
	
	public final DocumentType type() {
		return _type;
	}
	
	/**
	 * The stored ID is the master's own ID object, not a copy; the soft reference lets the master
	 * be garbage-collected and reloaded later by master().
	 */
	public void setMasterDocument(Document master){
		_masterDocumentId = master.getId();
		_master = new SoftReference<Document>(master);
	}
	
	/**
	 * An empty master ID (number and agent both zero) means no master. Otherwise the cached
	 * instance is used while the soft reference still holds it; once cleared, the master is
	 * rebuilt through Documents.createDocument and cached again.
	 */
	public Document master(){
		if (_masterDocumentId.isEmpty()){
			return null;
		}
		else {
			Document result = null;
			if (_master != null){
				result = _master.get();
			}
			if (result == null){
				result = Documents.createDocument(_masterDocumentId);
				_master = new SoftReference<Document>(result);
			}
			return result;
		}		
	}

	public ID getMasterDocumentId() {
		return _masterDocumentId;
	}
	
	public void setAgent(Person agent) {
		_agent = agent;
	}
	
	public final void setDocumentType(DocumentType type) {
		_type = type;
	}
	
	/**
	 * A null client is ignored, and reassigning an equal client does not mark the document as
	 * changed.
	 */
	@Override
	public void setClient(Person person) {
		if (person != null && !person.equals(_client)) {
			_client = person;
			setChanged();
		}
	}
	
	/**
	 * checkChange marks the document changed when the text differs; listeners receive the previous
	 * comment.
	 */
	@PersistentObjectMethod(column = "orComment", type = String.class)
	@Override
	public void setComment(String value) {
		String old = _comment;
		_comment = checkChange(old, value);
		
		if (_comment != old){
			PropertyChangeListener[] listeners = listeners();
			for (PropertyChangeListener lsnr : listeners) {			
				lsnr.onChangeComment(this, old);			
			}
		}
	}

	/**
	 * Only accept and unaccept call this, always with the current time.
	 */
	private void setDate(Date date) {
		_acceptDate = checkChange(_acceptDate, date);
	}

	@PersistentObjectMethod(column = "orNumber", type = String.class)
	@Override
	public void setDocumentNumber(String value) {
		_number = new DocumentNumber(value);
	}
	
	public void setDocumentNumber(DocumentNumber value){
		_number = value;
	}
	
	/**
	 * Null and equal values are ignored; otherwise the field is updated, the document marked
	 * changed, and listeners receive the previous legal person, which may be null.
	 */
	@Override
	public void setJuridicalPerson(Person juridicalPerson) {
		if ((juridicalPerson != null) && !juridicalPerson.equals(_juridicalPerson)) {
			Person lastValue = _juridicalPerson;
			_juridicalPerson = juridicalPerson;
			setChanged();
			
			PropertyChangeListener[] listeners = listeners();
			for (PropertyChangeListener lsnr : listeners) {
				lsnr.onChangeJuridicalPerson(this, lastValue);
			}
		}
	}

	@Override
	public void setOwnFirm(Person ownFirm) {
		if ((ownFirm != null) && !ownFirm.equals(_ownFirm)) {
			Person lastValue = _ownFirm;
			
			_ownFirm = ownFirm;
			setChanged();
			
			PropertyChangeListener[] listeners = listeners();
			for (PropertyChangeListener lsnr : listeners) {
				lsnr.onChangeOwnFirm(this, lastValue);
			}
		}
	}
	
	public boolean canChangeOwnFirm() {
		return type().canChangeOwnFirm();
	}
	
	/**
	 * Passing null is allowed and leaves the next getAttributes call to create an empty
	 * collection.
	 */
	public void setAttributes(DocumentAttributes value) {
		_attributes = value;
		if (_attributes != null) {
			_attributes.setListener(this);
		}
	}

	/**
	 * Stores a clone, so later changes to the caller's ID do not affect this document.
	 */
	public void setMasterDocumentId(ID id) {
		_masterDocumentId = id.clone();
	}

	public double getSum() {
		return _sum;
	}

	/**
	 * Assigning the same sum leaves the change flag untouched.
	 */
	@PersistentObjectMethod(column = "orSum", type = java.lang.Double.class)
	public final void setSum(double sum) {
		if (_sum != sum) {
			_sum = sum; 
			setChanged();
		}
	}

	@PersistentObjectMethod(column = "orSumRoubles", type = Double.class)
	public void setSumRoubles(double sum) {
		if (_sumRoubles != sum) {
			_sumRoubles = sum;
			setChanged();
		}
	}
	
	public double getSumRoubles() {
		return _sumRoubles;
	}
	
	@Override
	public void accept(IConstraint constraint) throws AcceptException {
		validate(constraint);
		setDate(DateUtils.now());
		setState(7);
	}

	@Override
	public void unaccept(IConstraint constraint) throws AcceptException {
		validate(constraint);
		setDate(DateUtils.now());
		setState(2);
	}
	
	/**
	 * Converts any business-logic failure into an AcceptException. If a SetException wraps an
	 * AcceptException as its first entry, that entry is rethrown so its details reach the caller;
	 * any other failure becomes a bare AcceptException.
	 */
	private void validate(IConstraint constraint) throws AcceptException {
		try {
			constraint.check(this);
		}
		catch(AcceptException e) {
			throw e;
		}
		catch(BusinessLogicException e) {
			if (e instanceof SetException) {
				BusinessLogicException wrapped = ((SetException)e).getExceptions().get(0);
				if (wrapped instanceof AcceptException) {
					throw (AcceptException)wrapped;
				}
			}
			throw new AcceptException();
		}
	}

	public boolean isUnaccepted() {
		return getState() == 2;
	}
	
	/**
	 * State 7 is what accept sets; state 19 also counts as accepted.
	 */
	@Override
	public boolean isAccepted() {
		return getState() == 7 || getState() == 19;
	}
	
	public boolean isNew() {
		return (getState() == 4);
	}
	
	@Override
	public boolean isChanged() { 
		return _changed || getAttributes().isChanged();
	}
	
	/**
	 * Clears attribute, field, number and base-class change tracking together, so isChanged
	 * returns false afterwards.
	 */
	@Override
	public void setUnchanged() {
		getAttributes().setUnchanged();
		_changed = false;
		if (_number!=null){
			_number.setUnchanged();
		}
		clearChanged();
	}
	
	/**
	 * Compares by value: two null dates or two Date objects with the same instant are no change;
	 * null against a date, or two different instants, mark the document changed. The new value is
	 * always returned for assignment.
	 */
	protected Date checkChange(Date oldValue, Date newValue) {
		boolean changed = ((oldValue != newValue) &&
				((oldValue == null) || (newValue == null) || (oldValue.compareTo(newValue) != 0)));
		if (changed)
			setChanged();
		return newValue;
	}

	/**
	 * A null old value always marks the document changed, even when the new value is also null.
	 */
	protected String checkChange(String oldVaue, String newValue) {
		if (oldVaue == null || !oldVaue.equals(newValue)) {
			setChanged();
		}
		return newValue;
	}

	protected int checkChange(int oldVaue, int newValue) {
		if (oldVaue != newValue) {
			setChanged();
		}
		return newValue;
	}
	
	@Override
	protected synchronized void setChanged() {
		_changed = true;
		super.setChanged();
	}
	
	@Override
	public void delete() {
		setState(13);
	}
	
	@Override
	public boolean isDeleted() {
		return getState() == 13;
	}

	@Override
	public void onChangeAttribute(AttributeKey key, AttributeValue value) {
		if (key.getAttrId()!=Attributes.ID.ATTR_SUM_DOCUMENT_ACTIVE_EDITING_TIME)
		{
			PropertyChangeListener[] listeners = listeners();
			if (listeners != null)
			{
				for (PropertyChangeListener lsnr : listeners)
				{
					lsnr.onChangeAttribute(this, key, value);
				}
			}
		}
	}

	public boolean isReadOnly() {
		return isReadOnlyState();
	}

	/**
	 * Read-only is decided only by state: 5, 15, 16, 17, 18 and 21 are read-only, every other
	 * state is editable.
	 */
	public boolean isReadOnlyState(){
		int state = getState();
		switch(state) {		
		case 5:
		case 15:
		case 16:
		case 17:
		case 18:
		case 21:
			return true;		
		default:
			return false;
		}
	}
	
	public boolean isLegalPersonUses() {
		return type().isLegalPersonUses();
	}
	
	@Override
	public Document sample(Person agent, Person client) {
		try {
			@SuppressWarnings("unchecked")
			Document sample = this.getClass().newInstance();
			sample._id = new ID(0, agent.id());
			sample._masterDocumentId = _id.clone();
			sample._type = _type;
			sample._sum = this._sum;
			sample._sumRoubles = _sumRoubles;
			sample._comment = new String(_comment);
			sample._acceptDate = DateUtils.now();

			sample._client = client;
			sample._agent = agent;
			sample._ownFirm = this._ownFirm;
			// The legal person is carried over only for the same client with exactly one legal
			// person; otherwise it stays unset for initialize to choose.
			if (_client.equals(client)) {
				if (_client.getLegalPersons().size() == 1) {
					sample._juridicalPerson = this._juridicalPerson;
				}
			}
			sample.setAttributes(_attributes.clone());
			return sample;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}
	
	public Date creationDate() {
		return _creationDate;
	}
	
	/**
	 * Returns a snapshot, so listeners may add or remove listeners while being notified without
	 * breaking the iteration.
	 */
	protected final PropertyChangeListener[] listeners() {
		PropertyChangeListener[] arr = new PropertyChangeListener[_listeners.size()];
		_listeners.toArray(arr);
		return arr;
	}
	
	/**
	 * Client and own-firm checks always apply; the legal-person check is added only when the type
	 * uses legal persons, and price-list and payment-type checks only for pricing documents.
	 */
	public IConstraint getValidationConstraint() {
		Constraint constraint = new Constraint();
		constraint.add(new ClientMissingConstraint());
		constraint.add(new OwnFirmMissingConstraint());
		if (isLegalPersonUses()) {
			constraint.add(new LegalPersonConstraint());
		}
		if (isPricing()) {
			constraint.add(new PriceListConstraint());
			constraint.add(new PaymentTypeConstraint());
		}
		return constraint;
	}
	
	/**
	 * For types 1, 2 and 224, read-only documents always print, and unaccepted ones print when the
	 * client attribute OFID_CLIENT_CAN_ACCEPT is absent or false; otherwise printing depends on
	 * the static flag. Types 81 and 223 always print, and other types print only when pricing or
	 * merchandising.
	 */
	public boolean canPrint() {
		switch(getType()) {
		case 1: 	
		case 2: 
		case 224:  
			if (isReadOnly())
				return true; 
			if (isUnaccepted()){
				AttributeValue enforceUnaccepted = getClient().attributes().getFirstValue(Attributes.ID.OFID_CLIENT_CAN_ACCEPT);
				if ((enforceUnaccepted==null)||(!enforceUnaccepted.getBoolean()))
					return true;
			}				
			return !printOnlyAccepted;
		case 81: 
		case 223: 
			return true;
		default:
			return isPricing() || isMerchandising() ? true : false;
		}
	}
	
	@Override
	public int hashCode() {
		return _id.id();
	}
	
	/**
	 * True only when a current agent exists, the document has a master, and that master belongs to
	 * a different agent; master() may load the master.
	 */
	public boolean hasForeignMaster(){
		Person agent = Persons.getAgent();
		return (agent != null) 
				&& (master() != null) 
				&& (!agent.equals(master().getAgent()));
	}
	
	public boolean isShowDataAfterInput() {
		return type().getAttributeValueBoolean(Attributes.ID.ATTR_SHOW_DATA_AFTER_INPUT);
	}
	
	public boolean isShowHistoryData() {
		// Looks for the "$DocMerchHistory" marker in the type's extra-fields text; a missing
		// attribute means no history.
		AttributeValue defValue = type().getAttributeValue(Attributes.ID.ATTR_MERCH_EXTRA_FILEDS);
		return defValue != null && defValue.getText().contains("$DocMerchHistory");
	}
	
	public ObjectImagesCollection getImages() {
		return type().getImages();
	}

	public void removeListeners(){
		_listeners.clear();
	}
	
	// Документ восстановлен из БД: значения по умолчанию для него не задаются
	public void setRestored(boolean value){
		_isRestored = value;
	}
	
	public boolean isRestored(){
		return _isRestored;
	}
	
	/**
	 * The comment map is loaded once, for the client at the time of the first call, and reused
	 * afterwards. The lookup key packs the entity id and entity type into one long.
	 */
	public String getItemComment(int entityId, int entityType) {
		if (_itemComments == null) {
			_itemComments = Documents.getDocObjTextAttributesToClient(getClient().id(), Attributes.ID.ATTR_PRODUCT_COMMENT_TO_CLIENT);
		}
		Long key = Convert.packIntPairToLong(entityId, entityType);
		return _itemComments.get(key);
	}
	
	/**
	 * A null value removes the key; if the key is a condition attribute, the manager is reset and
	 * the whole collection is cleared instead. Setting a condition attribute also clears the
	 * collection before storing the value, so values depending on the old condition do not
	 * survive.
	 */
	public void updateAttribute(Attribute attribute, AttributeKey key, AttributeValue value) {
		DocumentAttributesManager manager = getDocumentAttributesManager();
		
		DocumentAttributes attrs = manager.attributes(this, attribute);

		if (value == null) {
			if (manager.isConditionAttribute(key, attrs)) {
				manager.resetAttributes();
				attrs.clear();		
			} else {
				attrs.remove(key);
			}
		} else {
			if (manager.isConditionAttribute(key, attrs)) {
				attrs.clear();
			}			
			attrs.setValue(key, value);
		}
	}
	
	
	/**
	 * Loaded once from Persons and cached for the life of the document.
	 */
	public ArrayList<Person> getListOwnFirms() {
		if (_ownFirms == null) {
			_ownFirms = Persons.getOwnFirms();
		}
		return _ownFirms;
	}
	
	/**
	 * Takes the client's legal persons and removes each one whose blocking entries block this
	 * document type; the filtered list is cached, so later blocking changes are not seen.
	 */
	public ArrayList<Person> getListLegalPersons() {
		if (_legalPersons == null) {
			_legalPersons = getClient().getLegalPersons();
			DocumentType type = type(); 
			for (Iterator<Person> iterator = _legalPersons.iterator(); iterator.hasNext();) {
				Person lp = iterator.next();
				boolean blocked = false;
				for (DocumentTypeBlock block : lp.getBlocking()) {
					if (block.isBlocked(null, type)) {
						blocked = true;
						break;
					}
				}
				if (blocked) {
					iterator.remove();
				}	
			}
		}
		return _legalPersons;
	}
	
	/**
	 * Fills only missing values. The own firm falls back to the agent for merchandising, to the
	 * default firm when firms exist, else to Person.Null. A legal person is chosen when the agent
	 * allows it, for invoices by sample orders, or when only one candidate remains, and the first
	 * candidate is always the one taken.
	 */
	public void initialize(){
		if (getOwnFirm()==null){
			Person defaultOwnFirm = Person.Null;
			if (isMerchandising()){
				defaultOwnFirm = Persons.getAgent();
			}
			else if (!getListOwnFirms().isEmpty()){
				defaultOwnFirm = Persons.getDefaultOwnFirm(getListOwnFirms());
			}
			setOwnFirm(defaultOwnFirm);
		}
		
		if (isLegalPersonUses() && (getJuridicalPerson() == null)) {
		
			if (getListLegalPersons().size() > 0) {
				boolean define = (!Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_DONT_SET_JURPERSON_IN_DOC)) ||	
						Documents.isInvoiceBySampleOrders(this) || (getListLegalPersons().size() == 1);
				if (define) {
					// getListLegalPersons above has already filled the cached _legalPersons list
					// used here.
					setJuridicalPerson(_legalPersons.get(0));
				}
			}
		}
		
		// For types listing points as items, a missing route date is set to the accept date,
		// reusing an existing attribute key when there is one so no duplicate key is created.
		if (type().isPointAsItems() 
				&& getDocumentAttributesManager().contains(Attributes.ID.ATTR_DOC_WITH_ROUTE_DATE)) {
			DocumentAttributes attrs = getAttributes();
			AttributeValue val = attrs.getActualValue(Attributes.ID.ATTR_DOC_WITH_ROUTE_DATE);
			Date deliveryDate = (val == null) ? null : val.getDate();
			if (deliveryDate == null) {
				val = new AttributeValue(acceptDate());
				AttributeKey key = attrs.findAttributeKey(Attributes.ID.ATTR_DOC_WITH_ROUTE_DATE);
				if (key == null) {
					key = new AttributeKey(Attributes.ID.ATTR_DOC_WITH_ROUTE_DATE);
				}
				attrs.setValue(key, val);
			}
		}
	}
	
	/**
	 * Order matters: initialize fills firm and legal person first, so setDefaultValue in
	 * subclasses can rely on them; defaults are skipped for documents restored from the database.
	 */
	public void initForSession(Session session){
		// инициализация
		initialize();
		// значения по умолчанию только для новых документов, не восстановленных из БД
		if (isNew() && !isRestored()){
			setDefaultValue();							
		}

		// если правило акции не задано, берём первую доступную акцию
		SaleAction action = SaleAction.cast(this);
		if (session.getSaleActionsManager() != null && action != null && action.rule() == null) {
			// Only the first available action is taken; with none available the rule stays unset.
			List<?> available = session.getSaleActionsManager().getAvailableActions(session);
			if (!available.isEmpty()) {
				action.setRule((SaleActionRule) available.get(0));
			}
		}
	}
	
	public boolean isShowBalance() {
		return type().id() == 227;
	}
	
	public boolean isShowEvent() {
		int typeId = type().id();
		return typeId == 236
				|| typeId == DocumentTypes2.EventEdit;
	}
	
	public boolean isEventEditing() {
		return type().id() == DocumentTypes2.EventEdit;
	}
	
	public final boolean isRouteRelated(){
		return type().isVisitRelated();
	}
	
	/**
	 * Confirmed covers the accepted states 7 and 19 plus read-only states 5 and 15.
	 */
	public boolean isConfirmed(){
		int state = getState();
		return state == 5 || state == 7 || state == 15 || state == 19;
	}
	
	/**
	 * Empty here; subclasses override it, and initForSession calls it only for new, unrestored
	 * documents.
	 */
	public void setDefaultValue() {
	}
	
	public Storage storage() {
		return null;
	}
	
	public boolean isMerchandising() {
		return false;
	}
	
	public boolean isMerchandisingPhoto() {
		return false;
	}
	
	public boolean isItemsDocument() {
		return false;
	}

	public abstract boolean isPricing();
	
	/**
	 * equals and hashCode use only the number and agent id, while clone copies the owner
	 * distributor as well, so two IDs differing only in that field compare equal. Example hash for
	 * number 5 and agent 3: (629 + 5) * 37 + 3 = 23461.
	 */
	public static final class ID implements Cloneable, Serializable {
		
		private static final long serialVersionUID = -75651915371568044L;
		
		@DatabaseField(name="orID")
		private int _id;
		
		@DatabaseField(name="MasterFID")
		private int _masterFID;

		/**
		 * Distributor owning the document (OwnerDistId); not part of the key.
		 */
		@DatabaseField(name="OwnerDistId")
		private int _ownerDistId;

		public ID() {
			this(0, 0);
		}
			
		public ID(int masterFid) {
			this(0, masterFid);
		}
		
		public ID(int id, int masterFid) {
			_id = id;
			_masterFID = masterFid;
		}

		public ID(int id, int masterFid, int ownerDistId) {
			this(id, masterFid);
			_ownerDistId = ownerDistId;
		}
		
		public int id() {
			return _id;
		}

		public int agentId() {
			return _masterFID;
		}

		public int ownerDistId() {
			return _ownerDistId;
		}
		
		public void setId(int id) {
			_id = id;
		}
		
		public void setAgentId(int masterFid) {
			_masterFID = masterFid;
		}
		
		@Override
		public ID clone() {
			return new ID(_id, _masterFID, _ownerDistId);
		}
		
		@Override
		public String toString() {
			return "OrId: " + _id + "; MasterFID: " + _masterFID;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			
			if (obj == null || obj.getClass() != this.getClass()) {
				return false;
			}
			
			ID rhs = (ID)obj;
			return ((rhs._id == _id && rhs._masterFID == _masterFID));			
		}
		
		@Override
		public int hashCode() {
			return (17 * 37 + _id) * 37 + _masterFID;
		}

		/**
		 * Empty means both parts are zero; a zero number with a non-zero agent is new but not
		 * empty.
		 */
		public boolean isEmpty() {
			return (isNew() && _masterFID == 0);
		}
		
		public boolean isNew(){
			return _id == 0;
		}
	}

	/**
	 * Widens the stored int to long; the setter still takes an int.
	 */
	public long getScriptPos() {
		return _scriptPos;
	}
	public void setScriptPos(int scriptPos) {
		this._scriptPos = scriptPos;
	}
	
	public long getScriptId() {
		return _scriptId;
	}
	public void setScriptId(int scriptId) {
		this._scriptId = scriptId;
	}

	/**
	 * Влияет ли документ на остаток.
	 */
	public boolean isAffectsOnBalance() {
		return false;
	}

	public boolean isAutoEditing() {
		return _isAutoEditing;
	}

	public void setAutoEditing() {
		this._isAutoEditing = true;
	}
	public void setManualEditing() {
		this._isAutoEditing = false;
	}

	public String getGuid() {
		return _guid;
	}

	public DocumentSessionID getSessionID() {
		return _sessionID;
	}

	public void setSessionID(DocumentSessionID sessionID) {
		_sessionID = sessionID;
	}

	/**
	 * Новая сессия из одного документа.
	 */
	public void generateSessionID() {
		// Draws the session id from the shared number manager for this document.
		_sessionID = new DocumentSessionID(DocumentNumberManager.getInstance().generateNewSessionId(this), 1, 1);
	}
}
