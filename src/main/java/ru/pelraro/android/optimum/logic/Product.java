/*
 * Maps a row of the DS_Items table to a product entity through the DatabaseField bindings,
 * exposing its name, code, weight, tax rate, sort index and group and category ids. Related
 * objects (attributes, images, units, group and category) are fetched through PersistentFacade or
 * ObjectsImages on first access. They are kept in fields, so later calls reuse them. For change
 * tracking the entity is read-only: isChanged always reports false.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_Items")
public class Product implements IEntity {

	@DatabaseField(name = "iID")
	private int _iid;
	@DatabaseField(name = "iName")
	private String _name;
	@DatabaseField(name = "iShortName")
	private String _shortName;
	@DatabaseField(name = "Weight")
	private double _weigth;
	
	/**
	 * Not mapped to a column; filled lazily by attributes() under key ObjId(1, id), where 1 is the
	 * code type() returns.
	 */
	private EntityAttributesCollection _attributes;
	
	@DatabaseField(name = "iIDText")
	private String _code;
	@DatabaseField(name = "iSort")
	private int _sort;

	
	private ObjectImagesCollection _images;
	private ProductUnits _units;

	@DatabaseField(name = "iNDS")
	private double _valueAddedTax;
	
	@DatabaseField(name = "it2ID")
	private int _groupId;
	private Group _group;

	@DatabaseField(name = "itID")
	private int _categoryId;
	private Type _category;
	
	@Override
	public int id() {
		return _iid;
	}

	@Override
	public String name() {
		return _name;
	}

	public String getShortName() {
		return _shortName;
	}
	
	public double getWeigth() {
		return _weigth;
	}
	
	@Override
	public EntityAttributesCollection attributes() {
		if (_attributes == null) {
			_attributes = PersistentFacade.getInstance().get(
					EntityAttributesCollection.class,
					new ObjId(1, _iid));
		}
		return _attributes;
	}
	
	public ObjectImagesCollection getImages() {
		if (_images == null) {
			_images = ObjectsImages.getObjectImagesCollection(new ObjId(
					1, _iid));
		}
		return _images;
	}

	public ProductUnits units() {
		if (_units == null) {
			_units = PersistentFacade.getInstance().get(ProductUnits.class,
					_iid);
		}
		return _units;
	}
	
	public double getValueAddedTax() {
		return _valueAddedTax;
	}

	@Override
	public int sortIndex() {
		return _sort;
	}

	@Override
	public String exId() {
		return _code;
	}

	/**
	 * The same code 1 is the first part of the ObjId keys for this product's attributes and
	 * images.
	 */
	@Override
	public int type() {
		return 1;
	}
	
	public int categoryId() {
		return _categoryId;
	}
	
	public int groupId() {
		return _groupId;
	}	
	
	/**
	 * Shows the short name, not the full name.
	 */
	@Override
	public String toString() {
		return _shortName;
	}

	public Group group() {
		if (_group == null) {
			_group = PersistentFacade.getInstance().get(Group.class, groupId());
		}
		return _group;
	}
	
	public Type category() {
		if (_category == null) {
			_category = PersistentFacade.getInstance().get(Type.class, categoryId());
		}		
		return _category;
	}	
	
	@Override
	public boolean isChanged() {
		return false;
	}

	@Override
	public void setUnchanged() {
	}	
}
