package ru.pelraro.android.optimum.logic.sort;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TreeSet;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Класс, инкапсулирующий в себе сортировщики и правила выбора сортировщика.
 */
public class Sorters {

	public static final String SORTER_NBL_TREE_SORT = "TreeSort";
	public static final String SORTER_SORT_INDEX = "Sort";

	public static final String SORTER_DICT_ID = "DictID";
	public static final String SORTER_NAME = "Name";
	public static final String SORTER_SHORT_NAME = "ShortName";
	public static final String SORTER_ATTR_PREFIX = "Attr";

	/**
	 * Default for document types that carry attribute 877 or 914: tree sort first, then sort
	 * index. Each name ends with ";" so that the exact "TreeSort;" can be removed below.
	 */
	private static final String DEFAULT_DOCTYPE_SORT_CONFIG = SORTER_NBL_TREE_SORT + ";" +
			SORTER_SORT_INDEX + ";";
	private static final String DOCUMENT_TYPE_DELIMITER = ":";
	
	/**
	 * Сравнение двух строк без учёта регистра. Если первая строка null, а
	 * вторая нет, то первая меньше второй. Две null строки равны. Любая не
	 * null строка больше null строки.
	 * 
	 * @param s1
	 *            Первая строка.
	 * @param s2
	 *            Вторая строка.
	 * @return {@code
	 * 		-1	Если s1 меньше s2,
	 * 		1 	Если s1 больше s2,
	 * 		0	Если s1 и s2 одинаковы}
	 */
	public static int compareStrings(String s1, String s2){
		if (s1 == null && s2 != null)
			return -1;
		// Reached only if s1 is null; since s1 == s2, both are null here. After the three checks,
		// both strings are non-null.
		if (s1 == null && s1 == s2)
			return 0;
		if (s1 != null && s2 == null)
			return 1;

		return s1.compareToIgnoreCase(s2);
	}
	
	/**
	 * Neither date may be null; a null d1 throws, and a null d2 throws inside compareTo.
	 */
	public static int compareDates(Date d1, Date d2){
		return d1.compareTo(d2);
	}
	
	/**
	 * Создаёт компаратор товаров для документа по настройкам типа документа
	 * или агента.
	 */
	public static final Products.IProductComparator getDynamicComparator(Document document) {
		DocumentType dt = document.type();
		// Read before the early return because both comparators use it.
		boolean modifyBySortIndex = Persons.getAgentAttributeBoolean(Attributes.ID.OFID_SORT_ITEMS_FULL_NAME);

		AttributeValue fromSkuValue = dt.attributes().getFirstValue(Attributes.ID.ATTR_PS_LINKED_IMAGE);
		AttributeValue toSkuValue = dt.attributes().getFirstValue(Attributes.ID.ATTR_PS_LINKED_IMAGE_NODE_GUID);
		// An SKU range needs both attributes; with only one of them, the dynamic comparator is
		// built instead.
		if (fromSkuValue != null && toSkuValue != null) {
			// Показ SKU в диапазоне, заданном в атрибутах документа
			return new PerfectStoreComparator(modifyBySortIndex, fromSkuValue.getInteger(), toSkuValue.getInteger());
		}

		TreeSet<Integer> docSortIndexList;
		String config;
		AttributeValue docSortList;
		AttributeValue docSelectedDiv;

		// If the document type carries 877 or 914, its own attributes drive the sort. Otherwise
		// the global "SortList" option and the agent's attributes are used.
		if (isDocumentTypeSort(dt)){
            config = DEFAULT_DOCTYPE_SORT_CONFIG;
            docSortList = dt.attributes().getFirstValue(Attributes.ID.ATTR_SORT_LIST);
            docSelectedDiv = dt.attributes().getFirstValue(Attributes.ID.ATTR_SORT_CRITERIA_ATTRID);
		}else{
            config = Options.getInstance().get("SortList", "");
            docSortList = Persons.getAgentAttribute(Attributes.ID.ATTR_SORT_LIST);
            docSelectedDiv = Persons.getAgentAttribute(Attributes.ID.ATTR_SORT_CRITERIA_ATTRID);
		}

		if(docSortList == null)
			docSortIndexList = new TreeSet<Integer>();
		else
			docSortIndexList = parseSortListAttr(docSortList.getText());
		int selectedDivID = 0;
		// Attribute 914 holds the id of another attribute, which is looked up on the client. The
		// id of that attribute's value becomes the division. A missing value leaves 0.
		if(docSelectedDiv != null) {
			int attrID = docSelectedDiv.getInteger();        					
			AttributeValue attrValue = document.getClient().
					attributes().getFirstValue(attrID);
			if (attrValue != null)
				selectedDivID = attrValue.id();
		}
		
		ArrayList<String> sorterNames;
		// если выбранная дивизия не определена, сортировка по дереву
		// не используется - нужно удалить ее из строки
		String localConfig = config;
		// Only the exact token "TreeSort;" is removed; a final "TreeSort" with no ";" after it
		// would stay. For example, "TreeSort;Sort;" becomes "Sort;".
		if(selectedDivID == 0){
			localConfig = localConfig.replace(SORTER_NBL_TREE_SORT + ";", "");
		}
		sorterNames = parseOptSortListString(localConfig);

		
		DynamicComparator comparator = new DynamicComparator(sorterNames, docSortIndexList, selectedDivID, modifyBySortIndex);
		// The comparator's string form is written back to "SortList", so the next call without
		// document-type sorting reads it as its config; a document type's own list, or one with
		// the tree sort removed for want of a division, would replace the agent's list there.
		if (!isDocumentTypeSort(dt) && selectedDivID != 0)
			Options.getInstance().set("SortList", comparator.toString());
		// Must run after the comparator is built, because it picks the sorter saved for this
		// document type.
		loadChosenForDocument(comparator, document);
		return comparator;
	}

    private static final boolean isDocumentTypeSort(DocumentType dt){
        // Only the presence of the attributes is checked, not their values.
        boolean canSortByClass = dt.attributes().contains(Attributes.ID.ATTR_SORT_LIST);
        boolean canSortByNBL = dt.attributes().contains(Attributes.ID.ATTR_SORT_CRITERIA_ATTRID);
        return (canSortByClass || canSortByNBL);
    }

	/**
	 * Парсится строка имен сортировщиков В случае успешного разбора список
	 * может оказаться пустым, если в строке не содержится ничего кроме
	 * разделителей.
	 * 
	 * @param config
	 *            Строка, содержащая список допустимых имен {@link IAtomarSorter}
	 *            , элементы списка могут разделяться ";". Если строка пустая,
	 *            то возвращается пустой список.
	 * @return Список имен сортировщиков.
	 */
	private final static ArrayList<String> parseOptSortListString(String config) {
		ArrayList<String> result = new ArrayList<String>();
		// An exception stops parsing; tokens already collected are kept and returned.
		try {
			StringTokenizer st = new StringTokenizer(config, ";", false);
			while (st.hasMoreTokens()) {
				result.add(st.nextToken());
			}
		
		} catch (Exception exc) {
			Logger.debug("Sorters", "parseOptSortListString failed", exc);
		}
		return result;
	}

	/**
	 * Парсится строка способов сортировки дивизий передаваемые агенту в виде
	 * атрибута. В случае успешного разбора список может оказаться пустым,
	 * если в строке не содержится ничего кроме разделителей.
	 * 
	 */
	private final static TreeSet<Integer> parseSortListAttr(String config) {
		TreeSet<Integer> result = new TreeSet<Integer>();
		// The first non-numeric token stops parsing; earlier numbers are kept. For example,
		// "3;x;5" gives {3}. Being a TreeSet, the result drops duplicates and is ascending.
		try {
			StringTokenizer st = new StringTokenizer(config, ";", false);
			while (st.hasMoreTokens()) {
				int i = Integer.parseInt(st.nextToken());
				result.add(i);
			}
		} catch (Exception exc) {
			Logger.debug("Sorters", "parseSortListAttr failed", exc);
		}
		return result;
	}

	/**
	 * Разбор атрибута для сортировки
	 * 
	 * @param name
	 *            Строка, содержащая имя сортировщика.
	 * @return Атрибут для сортировки.
	 */
	private final static int parseSortAttributeIDFromName(String name) {
		// -1 means "not an attribute sorter", both when the prefix is missing and when the suffix
		// is not an integer. For example, "Attr42" gives 42 and "AttrX" gives -1.
		int result = -1;
		if (name.startsWith(SORTER_ATTR_PREFIX)) {
			try {
				result = Integer.parseInt(name.substring(SORTER_ATTR_PREFIX
						.length()));
			} catch (Exception exc1) {
				Logger.warn(
						"Sorters",
						"parseSortAttributeIDFromName - invalid attrID! ["
								+ name + "]", exc1);
				result = -1;
			}
		}
		return result;
	}

	/**
	 * Функция-конструктор для сортировщиков.
	 * 
	 * @param name
	 *            Имя сортировщика (см константы SORTER_...) или для сортировщика
	 *            по атрибуту - в виде {@code Attr<attrID>}, где attrID ID
	 *            атрибута.
	 * @return IAtomarSorter - готовый сортировщик.
	 */
	public final static IAtomarSorter getSorterByName(String name, int docID, boolean inverseSortOrder) {
		// Attribute names are checked first and are case-sensitive ("Attr"); the other names match
		// ignoring case. Returns null for an unknown name, so callers must check.
		int attrID = parseSortAttributeIDFromName(name);
		if (attrID != -1) {
			return new AttributeSorter(attrID);
		} else if (name.equalsIgnoreCase(SORTER_SORT_INDEX))
			return new SortIndexSorter();
		else if (name.equalsIgnoreCase(SORTER_NAME))
			return new NameSorter(inverseSortOrder);
		else if (name.equalsIgnoreCase(SORTER_SHORT_NAME))
			return new NameSorter(false);
		else if (name.equalsIgnoreCase(SORTER_NBL_TREE_SORT))
			return new NBLTreeSorter(docID);
		Logger.warn("Sorters", "getSorterByName - invalid name of sorter! [%s]",
				name);
		return null;
	}

	/**
	 * Функция-конструктор строки для описания используемого сортировщика.
	 * 
	 * @param context
	 *            Контекст приложения. Нужен для поиска словарных строк.
	 * @param name
	 *            Имя сортировщика (см константы SORTER_...) или для сортировщика
	 *            по атрибуту - в виде {@code Attr<attrID>}, где attrID ID
	 *            атрибута.
	 * @return Строка для описания сортировщика.
	 */
	public final static String getSorterDescriptionByName(Context context, String name) {
		int attrID = parseSortAttributeIDFromName(name);
		// Returns null when the attribute is not found or the name is unknown.
		if (attrID != -1) {
			Attribute a = PersistentFacade.getInstance().get(Attribute.class, attrID);
			if (a != null)
				return a.getShortName();
			else
				return null;
		} else if (name.equalsIgnoreCase(SORTER_NAME))
			return context.getString(R.string.SortByName);
		else if (name.equalsIgnoreCase(SORTER_SHORT_NAME))
			return context.getString(R.string.SortByShortName);
		else if (name.equalsIgnoreCase(SORTER_SORT_INDEX))
			return context.getString(R.string.SortBySortIndex);
		else if (name.equalsIgnoreCase(SORTER_NBL_TREE_SORT))
			return context.getString(R.string.SortByTreeNBL);
		else
			return null;
	}

	/**
	 * Возвращает результат сравнения двух экземпляров {@link AttributeValue}
	 * основываясь на их типе.
	 * 
	 * @param cmpType
	 *            Тип для сравнения.
	 * @param v1
	 *            Первое значение.
	 * @param v2
	 *            Второе значение.
	 */
	public static int compareByType(int cmpType, AttributeValue v1, AttributeValue v2) {
		// An unlisted type gives 0, so the values count as equal.
		int result = 0;
		switch (cmpType) {
		case 2:
			result = compareInts(v1.getInteger(), v2.getInteger());
			break;
		case 0:
			result = compareStrings(v1.getText(), v2.getText());
			break;
		case 3:
			result = compareBools(v1.getBoolean(), v2.getBoolean());
			break;
		case 1:
		case 10:
		case 11:
			// Types 1, 10 and 11 are compared by systemFlag(), not by their value.
			result = compareInts(v1.systemFlag(), v2.systemFlag());
			break;
		case 4:
		case 5:
			result = Sorters.compareDates(v1.getDate(), v2.getDate());
			break;
		case 8:
			result = compareFloats(v1.getDouble(), v2.getDouble());
			break;
		}
		return result;
	}

	/**
	 * Запоминает имя выбранного сортировщика в опции для типа документа.
	 * @param comparator
	 *            Компаратор.
	 * @param doc
	 *            Документ, для типа которого сохраняется выбор.
	 */
	public static void saveChosenForDocument(DynamicComparator comparator, Document doc) {
		if (doc != null) {
			// getCurrentIndex() must be a valid index into sorterNames(), or get() throws.
			int cur = comparator.getCurrentIndex();
			String opt_name = "SortChoosen" + DOCUMENT_TYPE_DELIMITER + doc.getType();
			Options.getInstance().set(opt_name, comparator.sorterNames().get(cur));
		}
	}

	public static void loadChosenForDocument(DynamicComparator comparator, Document doc) {
		if (doc != null) {
			String opt_name = "SortChoosen" + DOCUMENT_TYPE_DELIMITER + doc.getType();
			String sorterName = Options.getInstance().get(opt_name, "");			
			// A name not in the list gives -1, which is passed on to chooseSorter as is.
			int sorterIndex = comparator.sorterNames().indexOf(sorterName);
			comparator.chooseSorter(sorterIndex);
		}
	}

	public static int compareBools(boolean a, boolean b) {
		return (a == b ? 0 : (a == false) ? -1 : 1);
	}

	public static int compareFloats(double f1, double f2) {
		return (f1 < f2 ? -1 : (f1 > f2 ? 1 : 0));
	}

	public static int compareInts(int i1, int i2) {
		// The subtraction can overflow for operands of opposite sign and large magnitude, which
		// flips the sign of the result.
		return i1 - i2;
	}
}
