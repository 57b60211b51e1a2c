/*
 * Builds, for one merchandising document, the list of fields that must be filled for a product,
 * and reports which of them are still empty. The constructor parses the document type's
 * obligatory-conditions attribute into condition items and resolves square-bracket placeholders
 * from the client's attributes once. After that, check resolves curly-brace placeholders from the
 * document's item values for a single product and runs the resulting SQL through
 * ConditionQueryMapper.
 */
package ru.pelraro.android.optimum.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ObligatoryConditionManager {

	private ArrayList<ConditionItem> _conditions = new ArrayList<ConditionItem>();
	private Merchandising _merch;

	public ObligatoryConditionManager(Merchandising merchandising) {
		_merch = merchandising;
		Person person = merchandising.getClient();

		// Obligatory condition attribute of the document type
		AttributeValue attributeValue = merchandising.type().attributes().getFirstValue(Attributes.ID.ATTR_OBLIGATORY_CONDITIONS);

		if (attributeValue != null) {
			// The text is a semicolon-separated list of "attributeId:productAttrValueId:condition"
			// entries. Missing trailing parts keep their defaults, so an entry of just "5" means
			// attribute 5 must always be filled.
			String[] tmp = attributeValue.getText().split(";");
			for (String conditions : tmp) {
				String[] conditionss = conditions.split(":");
				ConditionItem cond = new ConditionItem();
				for (int i = 0; i < conditionss.length; i++) {
					switch (i) {
					case 0:
						cond.attr = Attribute.create(Convert.toInteger(
								conditionss[i], -1));
						break;
					case 1:
						cond.productAttrValueId = Convert.toInteger(
								conditionss[i], -1);
						break;
					case 2:
						cond.condition = conditionss[i];
						if (cond.condition != null
								&& cond.condition.length() == 0) {
							// An empty third part is treated like a missing one, which turns the
							// entry into a plain must-be-filled rule.
							cond.condition = null;
						}
						break;
					}
				}
				// Entries whose attribute resolves to null are dropped.
				if (cond.attr != null) {
					if (cond.condition != null) {
						Pattern p = Pattern.compile("\\[.*?\\]",
								Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
						Matcher m = p.matcher(cond.condition);
						// Take the condition "[7] > 0 AND {9} = 0" where client attribute 7 holds
						// 3. It is stored as "SELECT 3 > 0 AND {9} = 0". An empty "[]", an id that
						// is not a number or a client without the value gives 0 instead.
						StringBuffer sb = new StringBuffer("SELECT ");
						while (m.find()) {
							String match = m.group(0);
							String repl = "0";
							if (match.length() > 2) {
								int attrID = Convert.toInteger(
										match.substring(1, match.length() - 1),
										-1);
								if (attrID != -1) {
									AttributeValue attrPerson = person
											.attributes().getFirstValue(attrID);
									if (attrPerson != null) {
										repl = "" + attrPerson.getInteger();
									}
								}
							}

							m.appendReplacement(sb, repl);
						}

						m.appendTail(sb);
						cond.condition = sb.toString();
					}
					_conditions.add(cond);
				}
			}
		}
	}

	/**
	 * One parsed rule holds the attribute to require, a product attribute value id, and an
	 * optional SQL condition. A value id of -1 means the rule applies to every product.
	 */
	private class ConditionItem {
		Attribute attr = null;
		int productAttrValueId = -1;
		String condition = null;
	}

	public ArrayList<ConditionItem> getConditions() {
		return _conditions;
	}

	/**
	 * A rule is skipped when the field cannot be edited for the item, or when the product lacks
	 * the rule's attribute value id.
	 */
	public ArrayList<Attribute> check(ProductTreeItem item) {
		ArrayList<Attribute> attributes = new ArrayList<Attribute>();
		MerchendisingItemsCollection items = _merch.getItems();
		for (ConditionItem cond : getConditions()) {
			if (_merch.canEditMerchField(cond.attr, item)) {
				if (cond.productAttrValueId == -1
						|| (cond.productAttrValueId != -1 && item.attributes()
								.containsValueId(cond.productAttrValueId))) {

					AttributeValue val = items.getFirstValue(cond.attr.id(),
							item.objectId());

					// Without a condition, the attribute is required whenever it has no value.
					if (cond.condition == null) {
						if (val == null) {
							attributes.add(cond.attr);
						}
					} else {
						// "{null}" in any letter case becomes 0, and so does an id with no stored
						// value. Attribute types 2, 3 and 8 give the value's integer, type 1 gives
						// the value's id, and any other type gives 1. With no value for 9, the
						// example above runs as "SELECT 3 > 0 AND 0 = 0".
						Pattern p = Pattern.compile("\\{.*?\\}", Pattern.CASE_INSENSITIVE
								| Pattern.UNICODE_CASE);
						Matcher m = p.matcher(cond.condition);
						StringBuffer sb = new StringBuffer();
						while (m.find()) {
							String match = m.group(0);
							String repl = "0";
							if (match.length() > 2) {
								String attr = match.substring(1, match.length() - 1);
								if (attr.length() > 0 && attr.equalsIgnoreCase("null")) {
									repl = "0";
								} else {
									int attrID = Convert.toInteger(
											attr, -1);
									if (attrID != -1) {
										AttributeValue attrPerson = items.getFirstValue(attrID, item.objectId());
										final Attribute attribute = Attribute.create(attrID);
										if (attrPerson != null && attribute != null) {
											switch (attribute.getType()) {
											case 2:
											case 3:
											case 8:
												repl = "" + attrPerson.getInteger();
												break;
											case 1:
												repl = "" + attrPerson.id();
												break;
											default:
												repl = "1";
											}
										} else {
											repl = "0";
										}
									}
								}
							}
							m.appendReplacement(sb, repl);
						}
						m.appendTail(sb);
						ConditionQueryMapper mapper = new ConditionQueryMapper(
								sb.toString());
						PersistentFacade.getInstance().execQuery(mapper);
						// A result above zero means the condition holds; even then, the attribute
						// is reported only if it is still empty.
						if (mapper.getResult() > 0) {
							if (val == null) {
								attributes.add(cond.attr);
							}
						}
					}
				}
			}
		}
		return attributes;
	}

	/**
	 * Runs one SQL statement and keeps column 0 of the handled record as a double. The result
	 * stays 0 when no record is handled.
	 */
	class ConditionQueryMapper extends QueryMapper {
		private String _sql;
		private double _result = 0;

		public ConditionQueryMapper(String sql) {
			_sql = sql;
		}

		@Override
		protected DbOperation getQuery() {
			return new DbOperation(_sql);
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			_result = cursor.getDouble(0);
			return true;
		}

		public double getResult() {
			return _result;
		}
	}
}
