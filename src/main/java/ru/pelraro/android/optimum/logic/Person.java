/*
 * Person is a persisted record (mapped by the table annotation) that holds a counterparty's
 * identity fields, plus collaborators loaded lazily through PersistentFacade on first access and
 * cached in fields: account, attributes, owner, legal persons, images and coordinates. Most text
 * setters call setChanged, which raises a local flag and the base-class flag. isChanged also
 * reports attribute changes, and setUnchanged clears both. Coordinates are stored as
 * latitude/longitude attribute pairs, permanent and temporary, which the accept/update/delete
 * methods edit and then persist through Persons.update. Static flags for full name, exId display
 * and edit mode are shared by all instances and steer name(), getSearchData() and isEditable().
 */
package ru.pelraro.android.optimum.logic;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.Persistent;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.common.ISearchable;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

@PersistentObject(table="DS_Faces")
public class Person extends Persistent
	implements IEntity, ISearchable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The private constructor uses this value for both id and hId. isNew accepts any id at or
	 * below it, provided id equals hId, the type is Master and JPFlag is 1.
	 */
	public static final int CONST_NEW_CLIENT_ID = -999;

	/**
	 * Codes compared against _type. They are unrelated to type(), which always returns 2.
	 */
	public class Type
	{
		public static final int Agent      = 4;
		public static final int OwnFirm    = 5;
		public static final int Warehouse  = 6;
		public static final int Master     = 7;
		public static final int JurPerson  = 8;
		public static final int Server1    = 12;
		public static final int Server2    = 13;
		public static final int Server3    = 14;
		public static final int NewClient  = 16;
		public static final int TradePutlet = 1;
	}
	
	/**
	 * Shared by every Person. setEditMode chooses it by ordinal, and isEditable consults it.
	 */
	private static EditMode editMode = EditMode.No;
	private int _id;
	private int _hId;
	private int _active;
	private int _JPFlag;
	private int _type;
	private String _name;
	private String _shortName;
	private String _comment;
	private String _address;
	private String _JurAddress;
	private String _phone;
	private String _contactPerson;
	private String _vip;
	private String _exId;
	private String _email;
	
	private PersonAttributes _attributes;
	private Account _account;
	private Person _owner;
	/**
	 * Null means not loaded yet. getCoordinates fills it; reloadAttributes and forceCoordinates
	 * reset it.
	 */
	private LatLng _coordinates = null;

	private ArrayList<Person> _legalPersons;
	private ObjectImagesCollection _images;
	
	private static boolean _showFullName = false;
	private static boolean _showExId = false;

	/**
	 * Shared placeholder with id 0, so isFake() is true for it. All its strings are empty and its
	 * type is 0.
	 */
	public static final Person Null = new Person(4, 0, 0, 0, 0, 0, "", "", "", "", "", "", "", "", "", "");

	public static void setShowFullName(boolean flag)
	{
		_showFullName = flag;
	}

	public static void setShowExId(boolean flag) {
		_showExId = flag;
	}

	public static boolean isShowFullName()
	{
		return _showFullName;
	}

	public static boolean isShowExId() {
		return _showExId;
	}

	/**
	 * setEditMode indexes values(), so the declaration order is the mode numbering: 0 No, 1
	 * EmptyExId, 2 Allways.
	 */
	private static enum EditMode
		implements IPredicate<Person>
	{
		No
		{
			@Override
			public boolean match(Person p)
			{
				return false;
			}
		},
		EmptyExId
		{
			@Override
			public boolean match(Person p)
			{
				return p.exId().length() == 0;
			}
		},
		Allways
		{
			@Override
			public boolean match(Person p)
			{
				return true;
			}
		}
	}

	/**
	 * Any index outside 0..2, e.g. 3 or -1, throws ArrayIndexOutOfBoundsException and falls back
	 * to No.
	 */
	public static void setEditMode(int mode)
	{
		try
		{
			editMode = EditMode.values()[mode];
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			editMode = EditMode.No;
		}
	}

	/**
	 * Builds a blank new client. _changed starts true, so the object counts as changed before any
	 * setter runs. id and hId both get the sentinel, with type Master and JPFlag 1, which makes
	 * isNew() true. A fresh Account is set so getAccount never queries for it.
	 */
	private Person()
	{
		super(4);
		_changed = true;
		_id = CONST_NEW_CLIENT_ID;
		_hId = CONST_NEW_CLIENT_ID;
		_active = 1;
		_JPFlag = 1;
		_type = Type.Master;
		_name = _shortName = _comment = _address = _JurAddress = 
		_phone = _contactPerson = _vip = _exId = "";
		_account = new Account();
	}

	public Person(int visitStatusId, int id, int hId, int active, int jpFlag,
			int type, String name, String shortName, String comment,
			String address, String jurAddress, String phone, 
			String contactPerson, String vip, String exId, String email)
	{
		super(visitStatusId);
		_id = id;
		_hId = hId;
		_active = active;
		_JPFlag = jpFlag;
		_type = type;
		_name = name;
		_shortName = shortName;
		_comment = comment;
		_address = address;
		_JurAddress = jurAddress;
		_phone = phone;
		_contactPerson = contactPerson;
		_vip = vip;
		_exId = exId;
		_email = email;
	}
	
	public static final Person createNewClientObject()
	{
		return new Person();
	}
	
	@Override
	public final int id()
	{
		return _id;
	}
	
	public final void setId(int id)
	{
		_id = id;
	}
	
	/**
	 * For a bundle (Master with JPFlag > 0) returns the person's own id, so getOwner then resolves
	 * to a person with the same id.
	 */
	public final int gethId()
	{
		return isBundle() ? id() : _hId;
	}
	
	public final void sethId(int id)
	{
		_hId = id;
	}
	
	public final int getActive()
	{
		return _active;
	}
	
	public final void setActive(int active)
	{
		_active = active;
	}
	
	public final int getJPFlag()
	{
		return _JPFlag;
	}
	
	public final void setJPFlag(int jpFlag)
	{
		_JPFlag = jpFlag;
	}
	
	public final int getType()
	{
		return _type;
	}
	
	public final void setType(int type)
	{
		_type = type;
	}
	
	/** 
	 * @return _shortName, если _showFullName==false, иначе - _name
	 */
	@Override
	public final String name()
	{
		if (_showFullName)
			return getFullName();
		return getShortName();
	}
	
	public final String getFullName()
	{
		return _name;
	}
	
	public final void setFullName(String name)
	{
		_name = name;
		setChanged();
	}
	
	public final String getShortName()
	{
		return _shortName;
	}
	
	public final void setShortName(String shortName)
	{
		_shortName = shortName;
		setChanged();
	}
	
	public final String getComment()
	{
		return _comment;
	}
	
	public final void setComment(String comment)
	{
		_comment = comment;
		setChanged();
	}
	
	public final String getAddress()
	{
		return _address;
	}
	
	public final void setAddress(String address)
	{
		_address = address;
		setChanged();
	}
	
	public final String getJurAddress()
	{
		return _JurAddress;
	}
	
	public final void setJurAddress(String jurAddress)
	{
		_JurAddress = jurAddress;
		setChanged();
	}
	
	public final String getPhone()
	{
		return _phone;
	}
	
	public final void setPhone(String phone)
	{
		_phone = phone;
		setChanged();
	}
	
	public final String getEmail()
	{
		return _email;
	}
	
	public final String getContactPerson()
	{
		return _contactPerson;
	}
	
	public final void setContactPerson(String contactPerson)
	{
		_contactPerson = contactPerson;
		setChanged();
	}
	
	public final String getVip()
	{
		return _vip;
	}
	
	/**
	 * Does not call setChanged, so this assignment alone does not make isChanged() true.
	 */
	public final void setVip(String vip)
	{
		_vip = vip;
	}
	
	@Override
	public final int type()
	{
		return 2;
	}
	
	@Override
	public final String exId()
	{
		return _exId;
	}
	
	/**
	 * Like setVip, leaves the changed flag untouched.
	 */
	public final void setExId(String exId)
	{
		_exId = exId;
	}

	/**
	 * Loaded by the person's id on first call. If the facade yields null, the next call queries
	 * again.
	 */
	public final Account getAccount()
	{
		if (_account == null)
		{
			_account = PersistentFacade.getInstance().get(Account.class, id());
		}
		return _account;
		
	}
	
	/**
	 * The distributor the person belongs to (attribute 2), 0 when not set.
	 */
	public int getOwnerDistId() {
		// A missing or empty value gives 0, not an exception.
		AttributeValue value = attributes().getFirstValue(Attributes.ID.ATTR_OWNER_DIST_ID);
		return value != null && !value.isEmpty() ? value.getInteger() : 0;
	}

	@Override
	public final PersonAttributes attributes()
	{
		// Loaded by id on first call. reloadAttributes drops it so the next call reloads.
		if (_attributes == null)
		{
			setAttributes(PersistentFacade.getInstance().get(PersonAttributes.class, id()));
		}
		
		return _attributes;
	}

	/**
	 * The branch depends on the "Server version" option. Below 177, an existing key is removed and
	 * reused, or a key with only the id is created. From 177 on, any existing key is removed and a
	 * new key built with -2 is always used. A null Value leaves the attribute removed where a key
	 * existed, and the person is still marked changed.
	 */
	public void setAttribute (int Unic, AttributeValue Value){
		PersonAttributes attrs = attributes();
		AttributeKey key = attrs.findAttributeKey(Unic);

		if(Options.getInstance().get("Server version").getInteger() < 177) {
			if(key == null){
				key = new AttributeKey(Unic);
			} else {
				attrs.remove(key);
			}
		} else {
			if(key != null){
				attrs.remove(key);
			}
			key = new AttributeKey(Unic,-2);
		}
		if(Value != null){
			attrs.setValue(key, Value);
		}
		setChanged();
	}
	
	public final ObjectImagesCollection getImages()
	{
		// Cached under ObjId(type(), _id) as they were at the first call.
		if (_images == null)
			_images = ObjectsImages.getObjectImagesCollection(new ObjId(type(), _id));
	
		return _images;
	}

	/**
	 * A bundle counts as a juridical person even though its type is Master.
	 */
	public final boolean isJuridicalPerson()
	{
		return getType() == Type.JurPerson || isBundle();
	}

	/**
	 * A bundle also counts as a trade outlet. For example, type 7 with JPFlag 1 makes both this
	 * and isJuridicalPerson true.
	 */
	public final boolean isTradePutlet() {
		return getType() == Type.TradePutlet || isBundle();
	}
	
	public final boolean isOwner()
	{
		return getType() == Type.Master;
	}
	
	public final boolean isBundle()
	{
		return isOwner() && getJPFlag() > 0;
	}
	
	public void setAttributes(PersonAttributes attributes)
	{
		_attributes = attributes;
	}
	
	public boolean isBlackJuridicalPerson()
	{
		return getJPFlag() == 2;
	}

	/**
	 * Local change flag, separate from the base-class state. It is set by setChanged and the
	 * private constructor and cleared by setUnchanged.
	 */
	private boolean _changed;
	@Override
	protected synchronized void setChanged()
	{
		_changed = true;
		super.setChanged();
	}
	
	@Override
	public boolean isChanged()
	{
		// Attributes that were never loaded cannot hold changes, so only the local flag counts.
		if (_attributes == null)
			return _changed;		
		
		return _changed || _attributes.isChanged();
	}
	
	@Override
	public void setUnchanged()
	{
		// Clears the attributes' state as well, so a saved person with loaded attributes reports
		// unchanged afterwards.
		if (_attributes != null)
			_attributes.setUnchanged();
		_changed = false;
		clearChanged();
	}

	public final Person getOwner()
	{
		if (_owner == null)
		{
			// Looked up by gethId(), so for a bundle this loads a person with the same id.
			_owner = PersistentFacade.getInstance().get(this.getClass(), gethId());
		}
		return _owner;
	}
	
	public final ArrayList<Person> getLegalPersons()
	{
		if (_legalPersons == null)
		{
			// Queried with the raw _id and _hId fields rather than gethId(), then cached.
			_legalPersons = PersistentFacade.getInstance().getCollection(Person.class,
				DbOperations.getJuridicalPersons(_id, _hId));
		}
		return _legalPersons;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (o == this)
			return true;
		// Since hashCode returns the id, two persons of the same class are equal exactly when
		// their ids match.
		if (o == null || o.getClass() != getClass())
			return false;
		return hashCode() == o.hashCode();
	}
	
	@Override 
	public final int hashCode()
	{
		return id();
	}
	
	public final boolean isNew()
	{
		// Example: the private constructor gives id -999, hId -999, type 7, JPFlag 1, so the
		// result is true. After setId assigns an id such as 1500, it is false.
		return _id == _hId
			&& _type == Type.Master
			&& _JPFlag == 1
			&& _id <= CONST_NEW_CLIENT_ID;
	}
	
	public final boolean isFake()
	{
		return _id == 0;
	}
	
	@Override
	public String toString()
	{		
		return name();
	}

	public final boolean isEditable() {
		// && binds tighter than ||, so the last term means type NewClient with JPFlag 0.
		return editMode.match(this) || isNew() ||
			_type == Type.NewClient && _JPFlag == 0;
	}

	//Признаки запрета торговли по типам документов
	public List<DocumentTypeBlock> getBlocking() {
		// Attribute values for which DocumentTypeBlock.valueOf returns null are skipped. An empty
		// list means no blocks.
		List<DocumentTypeBlock> result = new ArrayList<DocumentTypeBlock>();

		List<AttributeValue> blocks = attributes().valuesOf(Attributes.ID.ATTR_BLOCKING_ACTION);
		for(AttributeValue block : blocks){
			DocumentTypeBlock rel = DocumentTypeBlock.valueOf(block.id());
			if(rel != null) {
				result.add(rel);
			}
		}

		return result;
	}

	/**
	 * Получить ответственного агента
	 */
	public Person getResponsibleAgent(){
		Integer AgentId = PersistentFacade.getInstance().get(Integer.class,
				DbOperations.getResponsibleAgent(this._id));
		
		// No agent id from the query gives null rather than a lookup.
		if(AgentId == null)
			return null;
		else
			return PersistentFacade.getInstance().get(Person.class, AgentId);
	}

	/**
	 * Получить список ответсвтенных аджентов
	 * @param personIds - список id контрагентов
	 * @return - лист с ответственными. для кажлого из списка. 
	 */
	public ArrayList<Person> getResponsibleAgents (Collection<Integer> personIds){
		// Stays null when the query yields no collection. Otherwise it holds one lookup per
		// returned id, in query order.
		ArrayList<Person> resp = null;
		ArrayList<Integer> respTmp = PersistentFacade.getInstance()
				.getCollection(Integer.class,DbOperations.getResponsibleAgents(_id, personIds));
		
		if(respTmp != null){
		 resp = new ArrayList<Person>();
			for (Integer element : respTmp) {
				resp.add(PersistentFacade.getInstance().get(Person.class, element));
			}
		}
		
		return resp;
	}

	public boolean isAgent()
	{
		return this._type == Type.Agent;
	}

	public LatLng getCoordinates(){
		return getCoordinates(false);
	}
	
	// При cachedOnly == true координаты из атрибутов не загружаются
	public LatLng getCoordinates(boolean cachedOnly){

		// With cachedOnly the cached value, possibly null, is returned as is. Permanent
		// coordinates win over temporary ones. If neither exists the cache stays null, and the
		// next call reads the attributes again.
		if(_coordinates == null && !cachedOnly) {
			LatLng temporary = getPermanentCoordinates();

			if (temporary == null)
				temporary = getTemporaryCoordinates();

			_coordinates = temporary;
		}

		return _coordinates;
	}

	/**
	 * Не читает координаты из базы, вместо этого устанавливает заданные, до следующей перезагрузки
	 */
	public void forceCoordinates(LatLng coordinates){
		_coordinates = coordinates;
	}

	public LatLng getPermanentCoordinates(){
		// A key built from the id alone stands in when none is found. A missing value for either
		// key then yields null instead of half a coordinate.
		AttributeKey key = attributes().findAttributeKey(Attributes.ID.ATTR_LATITUDE);
		if(key == null) {
			key = new AttributeKey(Attributes.ID.ATTR_LATITUDE);
		}

		AttributeKey key2 = attributes().findAttributeKey(Attributes.ID.ATTR_LONGITUDE);
		if(key2 == null) {
			key2 = new AttributeKey(Attributes.ID.ATTR_LONGITUDE);
		}

		AttributeValue value1 = attributes().getValue(key);
		AttributeValue value2 = attributes().getValue(key2);
		if(value1 == null || value2 == null)
			return null;
		else
			return new LatLng(value1.getDouble(),value2.getDouble());
	}
	
	public LatLng getTemporaryCoordinates(){
		// Same lookup as getPermanentCoordinates, but on the temporary latitude/longitude
		// attributes.
		AttributeKey key = attributes().findAttributeKey(Attributes.ID.ATTR_LATITUDE_TEMP);
		if(key == null) {
			key = new AttributeKey(Attributes.ID.ATTR_LATITUDE_TEMP);
		}

		AttributeKey key2 = attributes().findAttributeKey(Attributes.ID.ATTR_LONGITUDE_TEMP);
		if(key2 == null) {
			key2 = new AttributeKey(Attributes.ID.ATTR_LONGITUDE_TEMP);
		}

		AttributeValue value1 = attributes().getValue(key);
		AttributeValue value2 = attributes().getValue(key2);
		if(value1 == null || value2 == null)
			return null;
		else
			return new LatLng(value1.getDouble(),value2.getDouble());
	}

	public boolean hasPermanentCoordinates(){
		return getPermanentCoordinates() != null;
	}

	public void deletePermanentCoordinates(){

		//Просто убиваем все значения
		attributes().remove(attributes().findAttributeKey(Attributes.ID.ATTR_LATITUDE));
		// Both keys are removed first, then Persons.update writes the attributes to the database.
		attributes().remove(attributes().findAttributeKey(Attributes.ID.ATTR_LONGITUDE));

		Persons.update(this);
	}

	public void deleteTemporaryCoordinates(){

		//Просто убиваем все значения
		attributes().remove(attributes().findAttributeKey(Attributes.ID.ATTR_LATITUDE_TEMP));
		attributes().remove(attributes().findAttributeKey(Attributes.ID.ATTR_LONGITUDE_TEMP));

		Persons.update(this); //обновляем аттрибуты в БД
	}

	/*
	 * Принимает временные координаты
	 */
	public void acceptTemporaryCoordinates(){

		AttributeValue value1 = attributes().getFirstValue(Attributes.ID.ATTR_LATITUDE_TEMP);
		AttributeValue value2 = attributes().getFirstValue(Attributes.ID.ATTR_LONGITUDE_TEMP);

		// If either temporary value is missing, nothing is copied and nothing is persisted.
		if(value1 == null || value2 == null){
			return;
		} else {
			AttributeKey key = attributes().findAttributeKey(Attributes.ID.ATTR_LATITUDE);
			if(key == null) {
				key = new AttributeKey(Attributes.ID.ATTR_LATITUDE);
			}

			AttributeKey key2 = attributes().findAttributeKey(Attributes.ID.ATTR_LONGITUDE);
			if(key2 == null) {
				key2 = new AttributeKey(Attributes.ID.ATTR_LONGITUDE);
			}

			//Устанавливаем координаты
			attributes().setValue(key, value1);
			attributes().setValue(key2, value2);
		}

		// Two writes follow: this one stores the new permanent values, then
		// deleteTemporaryCoordinates removes the temporary pair and calls Persons.update again.
		Persons.update(this); //обновляем аттрибуты в БД
		deleteTemporaryCoordinates(); //убиваем временные координаты
	}

	/*
	 *  Обновляет постоянные координаты
	 */
	public void updatePermanentCoordinates(LatLng pos){

		// pos must be non-null, because its latitude and longitude are read directly.
		AttributeKey key = attributes().findAttributeKey(Attributes.ID.ATTR_LATITUDE);
		if(key == null) {
			key = new AttributeKey(Attributes.ID.ATTR_LATITUDE);
		}

		AttributeKey key2 = attributes().findAttributeKey(Attributes.ID.ATTR_LONGITUDE);
		if(key2 == null) {
			key2 = new AttributeKey(Attributes.ID.ATTR_LONGITUDE);
		}

		//Устанавливаем координаты
		attributes().setValue(key, new AttributeValue(pos.latitude));
		attributes().setValue(key2, new AttributeValue(pos.longitude));

		Persons.update(this); //обновляем аттрибуты в БД
	}

	public void reloadAttributes()
	{
		// Coordinates are cleared too, since they are read from attributes. The next access
		// reloads both.
		_attributes = null;
		_coordinates = null;
	}

	/**
	 * Value of the person's attribute; where the person has none, the agent's value of it.
	 */
	public AttributeValue getAttributeValueOrAgent(int attrId) {
		AttributeValue value = attributes().getFirstValue(attrId);
		// Falls back to the agent's attribute only when the person has no value at all.
		return value != null ? value : Persons.getAgentAttribute(attrId);
	}

	/**
	 * Проверить , выполняется ли фильтр по аттрибутам. Если valueId = -1, то достаточно того, чтобы аттрибут просто
	 * существовал у клиента.
	 */
	public boolean checkAttribute(int attrId, int valueId){
		// Examples: attrId -1 always matches. attrId 5 with valueId -1 matches if the person has
		// attribute 5. Otherwise the value stored under the found key must have id valueId.
		if(attrId == -1){
			return true;
		}

		if(attributes().contains(attrId)){
			if(valueId == -1){
				return true;
			}

			AttributeKey key = attributes().findAttributeKey(attrId);
			AttributeValue value = attributes().getValue(key);

			if(value.id() != valueId){
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	//------------ Реализация ISearchable -------------
	@Override
	public int searchId()
	{
		return id();
	}

	@Override
	public String searchName()
	{
		return name();
	}

	@Override
	public String searchComment() {
		return  getAddress();
	}

	@Override
	public String getSearchData() {

		// Example: address "Main St" and name "Shop" give "main st shop". With exId shown, a space
		// and the lowercased exId are appended.
		StringBuilder sb = new StringBuilder();
		sb.append(searchComment().toLowerCase());
		sb.append(" ");
		sb.append(searchName().toLowerCase());
		if(isShowExId()){
			sb.append(" ");
			sb.append(exId().toLowerCase());
		}

		return sb.toString();

	}

	@Override
	public int sortIndex() {
		return -1;
	}

	public void reloadRealFid() {
		// Replaces the id with the one FacesFidHelper.getRealFid returns for the current id.
		setId(FacesFidHelper.getRealFid(id()));
	}
	
}
