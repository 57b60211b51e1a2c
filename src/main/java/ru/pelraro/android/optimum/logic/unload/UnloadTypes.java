/*
 * Lists the export kinds. Each pairs an output file name with a source of field ids, an IStorage
 * of field definitions, a FROM source, and a WHERE clause whose two parameters are the document id
 * and the master face id. Field ids are either fixed at construction or read from an agent
 * attribute on each request.
 */
package ru.pelraro.android.optimum.logic.unload;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.unload.fields.FieldsAttributes;
import ru.pelraro.android.optimum.logic.unload.fields.FieldsDetails;
import ru.pelraro.android.optimum.logic.unload.fields.FieldsDocument;
import ru.pelraro.android.optimum.logic.unload.fields.FieldsItems;
import ru.pelraro.android.optimum.logic.unload.fields.FieldsObjectAttributes;
import ru.pelraro.android.optimum.logic.unload.fields.IStorage;

public enum UnloadTypes {
	Documents("DMT_Get_DocumentsEx.res",
			36, 
			null,
			new FieldsDocument(), 
			" DS_Orders AS Orders ",
			" Orders.orId = ? AND Orders.MasterFid = ? "),
	DocumentItems("DMT_Get_DocItems.res",
			37,
			null,
			new FieldsItems(),
			" DS_Orders_Items AS OrdersItems ",
			" OrdersItems.orID = ? AND OrdersItems.MasterfID = ? "),
	DocumentAttributes("DMT_Get_DocAttributesEx.res",
			938,
			null,
				new FieldsAttributes(),
			" DS_DocsAttributes AS DocsAttributes ",
			" DocsAttributes.DocID=? AND DocsAttributes.MasterfID = ? "),
	/**
	 * With a fixed list the attrId of -1 is never read, because getFieldIds consults the attribute
	 * only when the list is null.
	 */
	DocumentItemsDetails("DMT_Get_DocItemsDetails.res",
			-1,
			"1;2;3;4;5;6;7;8;9;10;11;12;", 
			new FieldsDetails(),
			" DS_Orders_Items_Details AS OrdersItemsDetails ",
			" OrdersItemsDetails.orID=? AND "
					+ "OrdersItemsDetails.MasterfID=? "),
	/**
	 * The FROM source already joins Orders, so join fragments that reference the Orders alias can
	 * be used with this type.
	 */
	OrdersObjectsAttributes("DMT_Get_Orders_Objects_AttributesEx.res",
			-1,	"1;2;3;4;5;6;7;8;9;10;11;", 
			new FieldsObjectAttributes(),
			" DS_Orders_Objects_Attributes AS OrdersObjectsAttributes "
					+ "INNER JOIN DS_Orders AS Orders ON "
					+ "OrdersObjectsAttributes.orID = Orders.orID ",
			" OrdersObjectsAttributes.orID=? AND "
					+ "OrdersObjectsAttributes.MasterfID=? ");
	
	private final static String DELIMITER = ";";
	private final int[] _ids;
	private final int _attrId;
	private final String _fileName;
	private final IStorage _storage;
	private final String _from;
	private final String _where;
	
	/**
	 * 
	 * @param fileName - имя файла выгрузки
	 * @param attrId - значение аттрибута агента, содержащего перечень полей
	 * @param fields - поля выгрузки или <code>null</code>,
	 * если задано значение аттрибута агента
	 * @param storage - класс, содержащий поля выгрузки
	 */
	UnloadTypes(String fileName, int attrId, String fields,
				IStorage storage, String from, String where) {
		_fileName = fileName;
		_attrId = attrId;
		_ids = parseIds(fields);
		_storage = storage;
		_from = from;
		_where = where;
	}
	
	public String getFileName() {
		return _fileName;
	}
	
	/**
	 * Splits on semicolons, and String.split drops trailing empty parts, so "1;2;3;" gives [1, 2,
	 * 3]. Any other empty or non-numeric part throws NumberFormatException, and null input returns
	 * null.
	 */
	private int[] parseIds(String fieldsList) {
		if (fieldsList == null) return null;
		String[] ids = fieldsList.split(DELIMITER);
		int[] fields = new int[ids.length];
		for(int i = 0; i < ids.length; i++) {
			fields[i] = Integer.parseInt(ids[i]);
		}
		return fields;
	}
	
	public int[] getFieldIds() {
		int[] ids = _ids;
		// The attribute is read on every call rather than cached, so a changed value applies to
		// the next unload. A missing attribute leaves null, and the controller then skips the
		// type.
		if (_ids == null) {
			AttributeValue agentAttr = Persons.getAgentAttribute(_attrId);
			if (agentAttr != null)
				ids = parseIds(agentAttr.getText());
		}
		return ids;
	}
	
	public IStorage getStorage() {
		return _storage;
	}
	
	public String getFrom() {
		return _from;
	}
	public String getWhere() {
		return _where;
	}
}
