package ru.pelraro.android.optimum.logic.docs;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.ClientProductsAttributes;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentUnitsCache;
import ru.pelraro.android.optimum.logic.IChangeable;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.MerchFieldsAccess;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Van;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.persistent.mappers.ClientProductsAttributesMapper;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Document whose stored content is an item set of type T; its changed state covers both the items
 * and the document itself.
 */
public abstract class ComplexDocument<T extends IChangeable> extends Document {

	private static final long serialVersionUID = 1L;

	//1. текущее состояние документа (хранимая часть)
	private T _items;

	//2. дополнительное условие фильтрации при просмотре и редактировании
	private IConstraint _constraint;

	//3. Выбранный режим отображения сумм заказов: 0 - Не показывать, 1 - в единицах ван, 2 - в пачках, 3 - в пачках/единицах ван
	private int _showAmountsMode = -1;

	protected ComplexDocument() {
	}

	//1.1 доступ к хранимой части документа
	public T getItems() {
		return _items;
	}

	public void setItems(T items) {
		_items = items;
	}

	private transient ClientProductsAttributes _clientProductsAttributes;

	/**
	 * The client's own product attributes valid on the document's date, read once; empty without
	 * a client.
	 */
	public ClientProductsAttributes getClientProductsAttributes() {
		if (_clientProductsAttributes == null) {
			Person client = getClient();
			if (client != null)
				_clientProductsAttributes = PersistentFacade.getInstance().get(ClientProductsAttributes.class,
						new ClientProductsAttributesMapper.ID(client.id(), creationDate()));
			if (_clientProductsAttributes == null)
				_clientProductsAttributes = new ClientProductsAttributes();
		}
		return _clientProductsAttributes;
	}

	/**
	 * The document's merchandising values, or null for a document without them.
	 */
	public MerchendisingItemsCollection getMerch() {
		return null;
	}

	@Override
	public boolean isChanged() {
		// Assumes the items are set; a null item set makes this throw, unlike setUnchanged.
		return getItems().isChanged() || super.isChanged();
	}

	@Override
	public void setUnchanged() {
		T r = getItems();
		if (r != null)
			r.setUnchanged();

		super.setUnchanged();
	}

	public abstract boolean isEmpty();

	public boolean canBeEmpty() {
		return false;
	}

	//2.1 доступ к условиям фильтрации позиций документа
	public DocumentType documentTypeGroup() {
		return type();
	}

	void setItemsConstraint(IConstraint condition) {
		_constraint = condition;
	}

	public IConstraint getItemsConstraint() {
		return _constraint;
	}

	//Функции для отображения суммы по позициям в типах документов, разделяющих заказ в штуках и пачках
	public int getShowAmountsMode() {
		// Worked out once and cached, but only for type 81; other types keep -1 and so fall to the
		// van-amount format.
		if ((_showAmountsMode < 0) && (this.getType() == 81)) {
			int showAmountsAttribute = Persons.getAgentAttributeInteger(Attributes.ID.OFID_DOZAGSHOWSTORE);
			// Agent attribute 145 value 1 gives mode 1; values 3, 4 or 5 give mode 3; anything
			// else gives mode 2.
			switch (showAmountsAttribute) {
				case 1:
					_showAmountsMode = 1; // Показывать общее кол-во в единицах ван
					break;
				case 3:
				case 4:
				case 5:
					_showAmountsMode = 3; // Показывать кол-во ван и кол-во юнитов вне ван
					break;
				default:
					_showAmountsMode = 2; // Показывать кол-во ван
			}
		}
		return _showAmountsMode;
	}

	public String formatItemAmountString(double vanAmount, double unitsAmount) {
		// Mode 3 example: van amount 2 and units amount 5 give "2/5".
		switch (getShowAmountsMode()) {
			case 0:
				return "";
			case 1:
				return ToString.amount(unitsAmount);
			case 3:
				//Не "Общее кол-во: " - это поле по ширине влезет только число
				return ToString.amount(vanAmount) + '/' + ToString.amount(unitsAmount);
			default:
				return ToString.amount(vanAmount);
		}
	}

	private DocumentUnitsCache _unitsCache;

	public DocumentUnitsCache getUnitsCache() {
		if (_unitsCache == null) {
			_unitsCache = new DocumentUnitsCache(this.type());
		}

		return _unitsCache;
	}

	private Van _van;

	public Van getVan() {
		if (_van == null) {
			// The default van (id -1) is loaded only in modes that show units; otherwise this
			// stays null and is looked up again on each call.
			if ((getShowAmountsMode() == 1) || (getShowAmountsMode() == 3)) {
				_van = PersistentFacade.getInstance().get(Van.class, -1); // Загружаем дефолтный ван
			}
		}

		return _van;
	}

	private MerchFieldsAccess _merchFieldsAccess;

	public MerchFieldsAccess getMerchFieldsAccess() {
		if (_merchFieldsAccess == null) {
			_merchFieldsAccess = new MerchFieldsAccess(this.getType());
		}

		return _merchFieldsAccess;
	}

}
