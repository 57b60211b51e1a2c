package ru.pelraro.android.optimum.logic.producttree;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.ObjectsImages;
import ru.pelraro.android.optimum.logic.common.ISearchable;

/**
 * Базовый объект для нужд пользователя.<br>
 * Обеспечивает:<br>
 * 1) хранение названия и идентификатора объекта,<br>
 * 2) доступ к коллекции параметров,<br>
 * 3) навигация в иерархии,<br>
 * 4) доступ к спискам изображений объекта.<br>
 *
 */
public class ProductTreeItem implements IEntity, ISearchable {

	private String _name;
	private int _sortIndex;
	private ProductTreeNode _node;
	private ObjId _id;
	private ObjectImagesCollection _images;
	private EntityAttributesCollection _attributes;
	private String _exId;
	private String _fullName;
	private int _ownerDistId;

	/**
	 * Shared by every item in the process: switching it changes visibleName() and searchName() for
	 * all items at once.
	 */
	private static boolean _showFullName = false;

	public static void setShowFullName(boolean isFullName) {
		_showFullName = isFullName;
	}

	public static boolean isShowFullName() {
		return _showFullName;
	}

	/**
	 * Конструктор объекта для нужд пользователя.
	 * @param node - ссылка на узел дерева, связанный с данным элементом.
	 * @param id - идентификатор объекта.
	 * @param _dictId - код меморного справочника, ассоциированного с запрашиваемым объектом.
	 * @param sortIndex - индекс сортировки объекта. Определяет его позицию в смежном списке.
	 * @param name - наименование.
	 */
	public ProductTreeItem(ProductTreeNode node, int id, int _dictId, int sortIndex, String name, String externalId, String fullName) {
		_node = node;
		_id = new ObjId(_dictId, id);
		_name = name;
		_sortIndex = sortIndex;
		_exId = externalId;
		// When name and fullName are equal strings, the stored full name is the same instance as
		// the name.
		if (_name != null && _name.equals(fullName))
			_fullName = _name;
		else
			_fullName = fullName;	
	}

	/**
	 * The same, for an item of the distributor's owner tree.
	 * @param ownerDistId - distributor owning the item.
	 */
	public ProductTreeItem(ProductTreeNode node, int id, int _dictId, int sortIndex, String name, String externalId, String fullName, int ownerDistId) {
		this(node, id, _dictId, sortIndex, name, externalId, fullName);
		_ownerDistId = ownerDistId;
	}

	public int ownerDistId() {
		return _ownerDistId;
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.logic.IEntity#name()
	 */
	public String name() {
		return _name;
	}

	/**
	 * Изменение значения наименования.
	 * @param name - новое значение.
	 */
	public void setName(String name) {
		_name = name;
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.logic.IEntity#id()
	 */
	public int id() {
		return _id.getId();
	}

	public int dictId() {
		return _id.getDictId();
	}

	public ObjId objectId() {
		return _id;
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.logic.IEntity#sortIndex()
	 */
	public int sortIndex() {
		return _sortIndex;
	}

	/**
	 * Возвращает ссылку на родительский узел дерева.
	 * @return ссылка на узел дерева.
	 */
	public ProductTreeNode node() {
		return _node;
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.logic.IEntity#attributes()
	 */
	public EntityAttributesCollection attributes() {
		// Loaded on first call and kept; later changes in storage are not seen by this item. A
		// null result is retried on the next call.
		if (_attributes == null) {
			_attributes = PersistentFacade.getInstance().get(EntityAttributesCollection.class, _id);
		}
		return _attributes;
	}

	/**
	 * Получить представление данных объекта в виде строки.
	 */
	public String toString() {
		// Falls back to the full name only when the name is null or empty; returns "" only when
		// both are null.
		if (_name == null && _fullName==null)
			return "";
		else if (_name == null || _name.length() == 0)
			return _fullName;
		else
			return _name;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == this)
			return true;
		// Matches exact class only, so a subclass instance never equals a ProductTreeItem even
		// with the same id.
		if(obj == null || obj.getClass() != this.getClass())
			return false;
		ProductTreeItem t = (ProductTreeItem) obj;
		return _id.equals(t._id);

	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.logic.IEntity#type()
	 */
	@Override
	public int type() {
		return dictId();
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.logic.IEntity#exId()
	 */
	@Override
	public String exId() {
		return _exId;
	}
	
	public String fullName() {
		return _fullName;
	}	

	@Override
	public int hashCode() {
		// Consistent with equals, which compares the whole ObjId; different ids can still collide,
		// e.g. dict 1, id 2 and dict 2, id 1 both give 3.
		return dictId() ^ id();
	}

	public ObjectImagesCollection getImages() {
		// Built on first call and kept for the life of the item.
		if (_images == null) {
			_images = ObjectsImages.getObjectImagesCollection(_id);
		}
		return _images;
	}
	
	
	@Override
	public int searchId() {
		return id();
	}
	@Override
	public String searchName() {
		return visibleName();
	}

	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.logic.common.ISearchable#getSearchData()
	 */
	@Override
	public String getSearchData() {
		// Lowercased name and full name, then id and external id, separated by spaces; a null exId
		// is appended as the text "null".
		StringBuilder sb = new StringBuilder();
		if (name() != null) {
			sb.append(name().toLowerCase());
			sb.append(" ");
		}
		if (fullName() != null) {
			sb.append(fullName().toLowerCase());
			sb.append(" ");
		}
		sb.append(id());
		sb.append(" ");
		sb.append(exId());
		return sb.toString();
	}
		
		
	/**
	 * May return null when the chosen name field is null.
	 */
	public String visibleName() {
		if(_showFullName)
			return fullName();
		return name();	
	}
	

	@Override
	public String searchComment() {
		return "";
	}
	@Override
	public boolean isChanged() {
		//not changed
		return false;
	}
	@Override
	public void setUnchanged() {
		return;
	}
}
