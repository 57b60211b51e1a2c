/*
 * Evaluates the perfect store criterion formulas for a merchandising document and saves the
 * results, either as regular calculated values or into the temporary table the editing screens
 * read. The document type's linked node is found in the product hierarchy; the criteria of that
 * node's children, the node itself and optionally its parent and grandparent are calculated, one
 * level at a time. Each criterion formula holds brace-wrapped tokens. Each token is split on dots
 * and dispatched by its first part to a Fields constant, which may delegate to FieldsValue,
 * FieldsNodesValue or FieldsItemGroups. The returned text replaces the token, and the finished
 * string is run as a SELECT.
 */
package ru.pelraro.android.optimum.logic.perfectstore;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.persistent.mappers.PSFormulaQueryMapper;
import ru.pelraro.android.optimum.logic.persistent.mappers.PSItemsSortMapper;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.tree.INode;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PerfectStoreUtils
{
	/**
	 * Turns one attribute value into SQL literal text; a missing value becomes a zero or empty
	 * literal, so the formula still runs.
	 */
	private enum FieldsValue implements FormulaField<AttributeValue>
	{
		Number("Number")
		{
			@Override
			public String evaluate(AttributeValue data)
			{
				if (data != null)
					return Integer.toString(data.getInteger()) + ".0";
				return "0.0";
			}
		},
		String("String")
		{
			@Override
			public String evaluate(AttributeValue data)
			{
				if (data != null)
				{
					final String text = data.getText();
					// Single quotes are doubled so the text stays inside a quoted SQL string
					// literal; a value with null text returns null, which makes the whole formula
					// fail.
					return text == null ? null : text.replace("'", "''");
				}
				return "";
			}
		},
		ValueId("ValueId")
		{
			@Override
			public String evaluate(AttributeValue data)
			{
				if (data != null)
					return Integer.toString(data.id());
				return  "0";
			}
		},
		;

		private final String _tag;

		FieldsValue(String tag)
		{
			_tag = tag;
		}

		public String tag()
		{
			return _tag;
		}
	}

	/**
	 * Aggregates over already saved calculated values whose Father is the current criterion,
	 * letting a criterion build on the results of lower levels.
	 */
	private enum FieldsNodesValue implements FormulaField<PSFormulaData>
	{
		Sum("Sum")
		{
			@Override
			public String evaluate(PSFormulaData data)
			{
				return FieldsNodesValue.get("SUM", data);
			}
		},
		Count("Count")
		{
			@Override
			public String evaluate(PSFormulaData data)
			{
				return FieldsNodesValue.get("COUNT", data);
			}
		},
		Min("Min")
		{
			@Override
			public String evaluate(PSFormulaData data)
			{
				return FieldsNodesValue.get("MIN", data);
			}
		},
		Max("Max")
		{
			@Override
			public String evaluate(PSFormulaData data)
			{
				return FieldsNodesValue.get("MAX", data);
			}
		},
		;

		private final String _tag;
		
		FieldsNodesValue(String tag)
		{
			_tag = tag;
		}
		
		public String tag()
		{
			return _tag;
		}
		
		/**
		 * SQL aggregates over no rows give NULL, which is turned into "0.0" so the formula still
		 * has a number.
		 */
		private static String get(String function, PSFormulaData data)
		{
			final Double d = PersistentFacade.getInstance().getSingle(Double.class, getQuery(function, data));
			return d == null ? "0.0" : String.valueOf(d);
		}
		
		private static DbOperation getQuery(String function, PSFormulaData data)
		{
			// Stays -1 when the second parameter is too short or not a number, and the query then
			// runs with -1 as the value id.
			int attrId = -1;
			final int len = data.formulaParams[1].length();
			if (len > 2)
			{
				try
				{
					// The first and last characters of the parameter are dropped, so a wrapped
					// "[42]" gives 42.
					attrId = Integer.valueOf(data.formulaParams[1].substring(1, len - 1));
				} catch(NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
			final AttributeValue valueIdNotTypeAttr = data.doc.getAttributes().getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_TYPE);
			final AttributeValue nodeNumberAttr = data.doc.getAttributes().getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_NUM);
			// Reads the temporary table during a temporary calculation, so editing screens see
			// values calculated from unsaved edits.
			DbOperation result = new DbOperation("SELECT " + function + "(Value) "
					+ " FROM " + (data.isTemp ? "tmp_DS_PerfectStore_CalculatedValues" : "DS_PerfectStore_CalculatedValues")
					+ " WHERE mFid = ? AND ValueDate = ? AND AttrValueId = ? AND Father = ? "
					, data.doc.getClient().id(), DateUtils.dateOnly(data.doc.acceptDate()), attrId, data.crit.getGuid());
			// The node type and number filters are added only for criteria with a nonzero node
			// type and documents with a node number, narrowing rows to this document's node.
			if (data.crit.getValueIdNodeType() != 0 && nodeNumberAttr != null)
			{
				if (valueIdNotTypeAttr != null)
					result.addText(" AND ValueIdNodeType = ? ", valueIdNotTypeAttr.id());
				result.addText(" AND NodeNumber = ? ", nodeNumberAttr.getInteger());
			}
			result.addText(" ORDER BY mFid, ValueDate ASC");
			return result;
		}
	}

	/**
	 * Evaluates counts and sums over the sorted item list of one group of the current criterion,
	 * comparing each item's filled-block count with its required repeat.
	 */
	private enum FieldsItemGroups implements FormulaField<PSBlockBusterData>
	{
		PosCount("PosCount")
		{
			@Override
			public String evaluate(PSBlockBusterData data)
			{
				// Plain count of sorted items in the group, read with a single query.
				final Integer posCount = PersistentFacade.getInstance().get(Integer.class, DbOperations.getPSItemsSortPosCount(data.guid, data.groupId));
				if (posCount != null)
					return posCount + ".0";
				return "0.0";
			}
		},
		FilledPosCount("FilledPosCount")
		{
			@Override
			public String evaluate(PSBlockBusterData data)
			{
				final PSItemsSortMapper mapper = new PSItemsSortMapper(data.guid, data.groupId);
				PersistentFacade.getInstance().execQuery(mapper);
				final ArrayList<PSItemSort> items = mapper.getItems();
				final MerchendisingItemsCollection merchItems = data.doc.getItems();
				int count = 0;
				for (int i = 0, itemsSize = items.size(); i < itemsSize; i++)
				{
					final PSItemSort psItemSort = items.get(i);
					// A replacement item is checked separately, so an item whose replacement and
					// itself both reach the repeat adds two to the count.
					if (psItemSort.getObjIdReplacement() != null)
					{
						final AttributeValue value = merchItems.getValue(new ObjAttributeKey(Attributes.ID.ATTR_PS_FILLED_BLOCK_COUNT, psItemSort.getObjIdReplacement()));
						if (value != null && value.getInteger() >= psItemSort.getRepeat())
							count++;
					}
					final AttributeValue value = merchItems.getValue(new ObjAttributeKey(Attributes.ID.ATTR_PS_FILLED_BLOCK_COUNT, psItemSort.getObjId()));
					if (value != null && value.getInteger() >= psItemSort.getRepeat())
						count++;
				}
				return count + ".0";
			}
		},
		BBCount("BBCount")
		{
			@Override
			public String evaluate(PSBlockBusterData data)
			{
				final PSItemsSortMapper mapper = new PSItemsSortMapper(data.guid, data.groupId);
				PersistentFacade.getInstance().execQuery(mapper);
				final ArrayList<PSItemSort> items = mapper.getItems();
				// Starts at the full size, so when every item is filled the result is the whole
				// list length.
				int count = items.size();
				final MerchendisingItemsCollection merchItems = data.doc.getItems();
				for (int i = 0, itemsSize = items.size(); i < itemsSize; i++)
				{
					final PSItemSort psItemSort = items.get(i);
					// The item counts as filled if either the replacement or the item itself is filled
					final AttributeValue value = psItemSort.getObjIdReplacement() != null
							? merchItems.getValue(new ObjAttributeKey(Attributes.ID.ATTR_PS_FILLED_BLOCK_COUNT, psItemSort.getObjIdReplacement()))
							: null;
					if (value == null || value.getInteger() < psItemSort.getRepeat())
					{
						final AttributeValue value1 = merchItems.getValue(new ObjAttributeKey(Attributes.ID.ATTR_PS_FILLED_BLOCK_COUNT, psItemSort.getObjId()));
						if (value1 == null || value1.getInteger() < psItemSort.getRepeat())
						{
							// Stops at the first unfilled item, so the result is the number of
							// filled items before it; for filled, filled, empty, filled it is 2.
							count = i;
							break;
						}
					}
				}
				return count + ".0";
			}
		},
		Sum("Sum")
		{
			@Override
			public String evaluate(PSBlockBusterData data)
			{
				final PSItemsSortMapper mapper = new PSItemsSortMapper(data.guid, data.groupId);
				PersistentFacade.getInstance().execQuery(mapper);
				final ArrayList<PSItemSort> items = mapper.getItems();

				double count = 0;
				final MerchendisingItemsCollection merchItems = data.doc.getItems();
				for (int i = 0, itemsSize = items.size(); i < itemsSize; i++)
				{
					final PSItemSort psItemSort = items.get(i);
					if (psItemSort.getObjIdReplacement() != null)
					{
						// Sums the attribute given by attrId, which is 0 when the token named no
						// attribute.
						final AttributeValue value = merchItems.getValue(new ObjAttributeKey(data.attrId, psItemSort.getObjIdReplacement()));
						if (value != null)
							count += value.getDouble();
					}
					final AttributeValue value = merchItems.getValue(new ObjAttributeKey(data.attrId, psItemSort.getObjId()));
					if (value != null)
						count += value.getDouble();
				}
				return String.valueOf(count);
			}
		},
		;

		private final String _tag;

		FieldsItemGroups(String tag)
		{
			_tag = tag;
		}

		public String tag()
		{
			return _tag;
		}
	}

	/**
	 * Top-level dispatch on the first token part; a null result makes the caller skip the
	 * criterion's query and store 0.
	 */
	private enum Fields implements FormulaField<PSFormulaData>
	{
		Items("Items")
		{
			@Override
		public String evaluate(PSFormulaData data)
		{
			// Expects four parts: field name, item id, attribute id and value field, as in
			// Items.[5].[7].Number.
			if (data.formulaParams.length == 4)
			{
				final int len = data.formulaParams[1].length();
				final int fieldLen = data.formulaParams[2].length();
				if (len > 2 && fieldLen > 2)
				{
					try
					{
						final int itemId = Integer.parseInt(data.formulaParams[1].substring(1, len - 1));
						final int fieldId = Integer.parseInt(data.formulaParams[2].substring(1, fieldLen - 1));
						// Only items whose ObjId is built with 1 and the parsed id are looked up;
						// a missing value still yields a zero literal through getValue.
						final AttributeValue value = data.doc.getItems().getValue(new ObjAttributeKey(fieldId, new ObjId(1, itemId)));
						return getValue(value, data.formulaParams[3]);
					} catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		},
		Questions("Questions")
		{
			@Override
		public String evaluate(PSFormulaData data)
		{
			// Questions tokens share the Items format and lookup.
			return Items.evaluate(data);
		}
		},

		FaceAttributes("FaceAttributes")
				{
					@Override
					public String evaluate(PSFormulaData data)
					{
						// Three parts: field name, client attribute id and value field; only the
						// client's first value of that attribute is used.
						if (data.formulaParams.length == 3)
						{
							final int len = data.formulaParams[1].length();

							if (len > 2)
							{
								try
								{
									final int attrId = Integer.parseInt(data.formulaParams[1].substring(1, len - 1));
									final AttributeValue value = data.doc.getClient().attributes().getFirstValue(attrId);
									return getValue(value, data.formulaParams[2]);
								} catch(NumberFormatException e)
								{
									e.printStackTrace();
								}
							}
						}
						return null;
					}
		},

		ItemGroups("ItemGroups")
				{
					@Override
			public String evaluate(PSFormulaData data)
			{
				// Three parts use no attribute; four parts put an attribute id in the second
				// position, which only Sum reads.
				if (data.formulaParams.length >= 3)
				{
					final int len = data.formulaParams[1].length();
					if (len > 2)
					{
						int groupId;
						try
						{
							groupId = Integer.parseInt(data.formulaParams[1].substring(1, len - 1));
						} catch(NumberFormatException e)
						{
							e.printStackTrace();
							// Unlike the other fields, a bad id here yields "0.0" instead of
							// failing the formula.
							return "0.0";
						}
						if (data.formulaParams.length == 3)
						{
							for (FieldsItemGroups value : FieldsItemGroups.values())
							{
								if (value.tag().equals(data.formulaParams[2]))
									return value.evaluate(new PSBlockBusterData(data.doc, data.crit.getGuid(), groupId, 0));
							}
						} else if (data.formulaParams.length == 4)
						{
							final int attrLen = data.formulaParams[2].length();
							if (attrLen > 2)
							{
								int attrId;
								try
								{
									attrId = Integer.parseInt(data.formulaParams[2].substring(1, attrLen - 1));
								} catch(NumberFormatException e)
								{
									e.printStackTrace();
									return "0.0";
								}
								for (FieldsItemGroups value : FieldsItemGroups.values())
								{
									if (value.tag().equals(data.formulaParams[3]))
										return value.evaluate(new PSBlockBusterData(data.doc, data.crit.getGuid(), groupId, attrId));
								}
							}
						}
					}
				}
				return "0.0";
			}
		},
		Nodes("Nodes")
		{
			@Override
			public String evaluate(PSFormulaData data)
			{
				for (FieldsNodesValue value : FieldsNodesValue.values())
				{
					// The aggregate name is read from the third part; the second part carries the
					// attribute value id parsed in getQuery.
					if (value.tag().equals(data.formulaParams[2]))
						return value.evaluate(data);
				}
				return null;
			}
		},
		;

		private final String _tag;

		Fields(String tag)
		{
			_tag = tag;
		}

		public String tag()
		{
			return _tag;
		}
		
		/**
		 * Returns null for an unknown value field name, which fails the formula.
		 */
		private static String getValue(AttributeValue value, String field)
		{
			for (FieldsValue value1 : FieldsValue.values())
			{
				if (value1.tag().equals(field))
					return value1.evaluate(value);
			}
			return null;
		}
	}

	/**
	 * Saves through the persistent transaction rather than the temporary table.
	 */
	public static void calculate(Merchandising merch, boolean calcParent, boolean calcGrandParent)
	{
		calculate(merch, calcParent, calcGrandParent, null);
	}

	/**
	 * Parameters of a calculation into tmp_DS_PerfectStore_CalculatedValues, the table the perfect
	 * store screens read while documents are edited. Without arguments only the document's own
	 * node and its children are calculated.
	 */
	public static abstract class TempParams
	{
		private final boolean _calcParent;
		private final boolean _calcGrandParent;

		public TempParams()
		{
			this(false, false);
		}

		public TempParams(boolean calcParent, boolean calcGrandParent)
		{
			_calcParent = calcParent;
			_calcGrandParent = calcGrandParent;
		}

		/**
		 * Checked before each level; a cancelled calculation keeps the levels already saved.
		 */
		public abstract boolean isCancelled();
	}

	/**
	 * Calculates the document as calculate(Merchandising, boolean, boolean) does, but saves the
	 * values into tmp_DS_PerfectStore_CalculatedValues, and the Nodes aggregates read that table.
	 * Only Merchandising documents carry the items the formulas read; others are skipped.
	 */
	public static void calculate(BaseMerchandising doc, TempParams params)
	{
		if (doc instanceof Merchandising)
			calculate((Merchandising) doc, params._calcParent, params._calcGrandParent, params);
	}

	private static void calculate(Merchandising merch, boolean calcParent, boolean calcGrandParent, TempParams temp)
	{
		// The document type's attribute holds the guid of the hierarchy node; without it, or
		// without that node in the tree, nothing is calculated.
		final AttributeValue nodeTypeAttr = merch.type().attributes().getFirstValue(Attributes.ID.ATTR_PS_LINKED_IMAGE_NODE_GUID);
		if (nodeTypeAttr == null)
			return;
		final ProductTreeNode leaf = findLeaf(Products.getProductHierarchy(327).getRootElement(), nodeTypeAttr.getInteger());
		if (leaf == null)
			return;
		final AttributeValue notTypeAttr = merch.getAttributes().getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_TYPE); // Тип узла-заглушки
		// Must be set before any criterion runs, because the Nodes queries read this attribute
		// from the document to filter rows.
		if (notTypeAttr == null)
			merch.getAttributes().setValue(new AttributeKey(Attributes.ID.ATTR_CALCULATED_NODE_TYPE), new AttributeValue(leaf.getParent().getData().id(), ""));
		final AttributeValue nodeNumberAttr = merch.getAttributes().getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_NUM); // Номер узла заглушки
		final int nodeNumber = nodeNumberAttr != null ? nodeNumberAttr.getInteger() : 1;

		final ArrayList<PSCalculationValue> values = new ArrayList<PSCalculationValue>();
		// Children are calculated and saved before the node itself, so Nodes aggregates of the
		// node can read their saved values.
		for (INode<ProductTreeItem> child : leaf.getChildren())
		{
			if (temp != null && temp.isCancelled())
				return;
			values.addAll(calcCriterion(merch, ((ProductTreeNode) child).guid(), nodeNumber, temp));
		}
		// Each save empties the list, so the next level starts with an empty list before addAll.
		saveAndClearCalculatedValues(merch, values, temp);
		if (temp != null && temp.isCancelled())
			return;
		values.addAll(calcCriterion(merch, leaf.guid(), nodeNumber, temp));
		saveAndClearCalculatedValues(merch, values, temp);
		if (!calcParent || temp != null && temp.isCancelled())
			return;
		final ProductTreeNode parent = leaf.getParent();
		values.addAll(calcCriterion(merch, parent.guid(), nodeNumber, temp));
		saveAndClearCalculatedValues(merch, values, temp);
		if (!calcGrandParent || temp != null && temp.isCancelled())
			return;
		// The grandparent level always uses node number 1, not the document's number.
		values.addAll(calcCriterion(merch, parent.getParent().guid(), 1, temp));
		saveAndClearCalculatedValues(merch, values, temp);
	}

	private static ArrayList<PSCalculationValue> calcCriterion(Merchandising merch, int folderId, int nodeNumber, TempParams temp)
	{
		final ArrayList<PSCalculationValue> values = new ArrayList<PSCalculationValue>();
		// One document level may have several criteria; a null collection yields no values and
		// nothing is saved.
		final ArrayList<PSCriterion> criterion = PersistentFacade.getInstance().getCollection(PSCriterion.class, DbOperations.getPSCriterion(folderId));
		if (criterion == null)
			return values;
		for (PSCriterion crit : criterion)
		{
			// Lazy matching takes each brace pair on its own, so "{A.x} + {B.y}" gives two tokens
			// instead of one spanning both.
			final Matcher matcher = Pattern.compile("\\{.*?\\}", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(crit.getFormula());
			final StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT ");
			boolean success = true;
			while (matcher.find())
			{
				final String evaluate = evaluateFormula(crit, matcher.group(0), merch, temp != null);
				if (evaluate == null)
				{
					success = false;
					break;
				}
				// quoteReplacement keeps any dollar sign or backslash in the value from being read
				// as a group reference.
				matcher.appendReplacement(buffer, Matcher.quoteReplacement(evaluate));
			}
			matcher.appendTail(buffer);
			double result = 0;
			if (success)
			{
				final PSFormulaQueryMapper queryMapper = new PSFormulaQueryMapper(buffer.toString());
				PersistentFacade.getInstance().execQuery(queryMapper);
				result = queryMapper.getResult();
			}
			// A value is stored even when a token failed, with result 0.
			final PSCalculationValue value = new PSCalculationValue(merch, crit);
			value.setValue(result);
			value.setNodeNumber(nodeNumber);
			values.add(value);
		}
		return values;
	}

	private static void saveAndClearCalculatedValues(Merchandising merch, ArrayList<PSCalculationValue> values, TempParams temp)
	{
		if (values.size() > 0 && temp != null)
		{
			// Temporary values are kept for deleted documents too; they are not uploaded.
			final PersistentFacade pf = PersistentFacade.getInstance();
			for (PSCalculationValue value : values)
			{
				// Rows are written one by one without a transaction; REPLACE overwrites a row with
				// the same key, so recalculation updates earlier temporary values.
				pf.query(new DbOperation("INSERT OR REPLACE INTO tmp_DS_PerfectStore_CalculatedValues (MasterFid, mFid, ValueDate, NodeNumber, ValueIdNodeType, AttrId, AttrValueId, TreeId, Guid, Dept, Father, GuidPS, Value, MaxValue, ValuesVersionDate, State) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						Persons.getAgentId(), value.getFid(), value.getDate(), value.getNodeNumber(), value.getValueIdNodeType(),
						value.getAttrId(), value.getAttrValueId(), 327, value.getGuid(), value.getDepth(), value.getFather(),
						value.getGuidPS(), value.getValue(), value.getMaxValue(), value.getVersionDate(), 1));
			}
			values.clear();
		}
		else if (values.size() > 0)
		{
			// Values of deleted documents are still saved but not marked for upload.
			final boolean toUpload = !merch.isDeleted();
			final PersistentFacade.Transaction transaction = PersistentFacade.getInstance().beginTransaction();
			for (PSCalculationValue value : values)
			{
				transaction.add(value, toUpload);
			}
			transaction.commit();
			values.clear();
		}
	}

	/**
	 * Depth-first search in child order; a child is matched before its subtree is searched, the
	 * root itself is never matched, and the first match wins.
	 */
	private static ProductTreeNode findLeaf(ProductTreeNode root, int typeId)
	{
		ProductTreeNode result = null;
		List<INode<ProductTreeItem>> children = root.getChildren();
		for (int i = 0, childrenSize = children.size(); i < childrenSize; i++)
		{
			final ProductTreeNode child = (ProductTreeNode) children.get(i);
			if (child.guid() == typeId)
			{
				result = child;
				break;
			}
			result = findLeaf(child, typeId);
			if (result != null)
				break;
		}
		return result;
	}

	/**
	 * Each enum constant pairs the tag matched against a formula part with the code that turns its
	 * data into SQL text.
	 */
	interface FormulaField<T>
	{
		public String evaluate(T data);
		public String tag();
	}

	private static String evaluateFormula(PSCriterion critetion, String formula, Merchandising document, boolean isTemp)
	{
		// Shorter than three characters means the braces hold nothing.
		if (formula.length() <= 2)
			return null;
		// Dots split the token, so a token without a dot has one part and is rejected below.
		final String[] params = formula.substring(1, formula.length() - 1).split("\\.");
		if (params.length > 1)
		{
			for (Fields fields : Fields.values())
			{
				if (fields.tag().equals(params[0]))
				{
					final PSFormulaData data = new PSFormulaData(params, document, critetion);
					data.isTemp = isTemp;
					return fields.evaluate(data);
				}
			}
		}
		return null;
	}

	/**
	 * Возвращает атрибут с типом узла для заколнки на основании типа документа
	 * Если атрибут типа узла для заколнки отсутствует, то берется узел,
	 * находящийся на уровень выше, полученного из документа
	 */
	public static AttributeValue getDocumentNodeType(Document document, int nodeTypeId)
	{
		// Looks up the node whose guid equals nodeTypeId in the same hierarchy used by calculate.
		final ProductTreeNode leaf = findLeaf(Products.getProductHierarchy(327).getRootElement(), nodeTypeId);
		if (leaf == null)
			return null;
		final AttributeValue notTypeAttr = document.getAttributes().getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_TYPE); // Тип узла-заглушки
		if (notTypeAttr == null)
			return new AttributeValue(leaf.getParent().getData().id(), ""); // берем уровнем выше
		else
			return notTypeAttr;
	}

	/**
	 * Возвращает узел иерархии с типом узла для заколнки, найденный по guid
	 */
	public static ProductTreeNode getDocumentNodeType(Person client, EntityAttributesCollection attributes, int nodeTypeId)
	{
		return findLeaf(Products.getProductHierarchy(327).getRootElement(), nodeTypeId);
	}
}
