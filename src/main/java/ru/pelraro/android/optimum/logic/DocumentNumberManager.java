/*
 * Assigns serial numbers with optional prefixes to documents, and records the numbers issued so
 * later counts continue from them. Settings come from agent attributes once the database is
 * loaded: a uniqueness bit mask, the document types that share one counter, a prefix template that
 * becomes a chain of prefix providers, and a date from which counting starts. When a new number is
 * needed, generate builds a NumberParameters key and takes the higher of the stored maximum and
 * the maximum among documents in the same collection or session, then adds one. When a document is
 * released, its changed number is written back to DS_Doc_Numbers.
 */
package ru.pelraro.android.optimum.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.IDatabaseLoadedListener;
import ru.pelraro.android.optimum.database.persistent.IMapperListener;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocumentNumberManager implements ItemsDocument.PropertyChangeListener, IDatabaseLoadedListener, IMapperListener<Document>
{
	private final String TAG = "DocumentNumberManager";

	/**
	 * Created on the first getInstance call and then reused, so the settings and providers loaded
	 * in OnDatabaseLoaded serve every caller.
	 */
	private static DocumentNumberManager _instance;
	private boolean _merchandisingUsesOwnFirmPrefix = false;
	/**
	 * Lower bound on DateCalc when stored numbers are counted; it stays Invalid.Time unless
	 * evaluateCalculationDate finds a start date.
	 */
	private Date _calculationDate = Invalid.Time;
	/**
	 * Bit mask read against the MASK_ constants; for example, a value of 9 sets MASK_PREFIX and
	 * MASK_PAYMENT, so the prefix and the payment type separate counters but the own firm does
	 * not.
	 */
	private int _numberUniqueType;

	private static final int	MASK_PREFIX		= 1;
	private static final int	MASK_CLIENT		= 2;
	private static final int	MASK_OWNFIRM	= 4;
	private static final int	MASK_PAYMENT	= 8;


	private final String OWNFIRM_PATTERN = "OwnfirmPrefix";
	private final String AGENT_PATTERN = "AgentPrefix";
	private final String DATE_PATTERN = "DateYY";
	private final String DOCATTR_PATTERN = "DocAttrPrefix";
	private final String ALL_PATTERN = "AgentOwnfirmDoctypePaymentPrefix";
	private final String PAYMENT_PATTERN = "PaymentPrefix";
	private final String DOCTYPE_PATTERN = "DocTypePrefix";
	private final String DAY_PATTERN = "DayOfYear";
	/**
	 * Splits the template on either brace, so "{AgentPrefix}-{DateYY}" yields the tokens
	 * AgentPrefix, "-" and DateYY, plus an empty leading token that is skipped.
	 */
	private final String PREFIX_TEMPLATE = "[\\{]|[\\}]";
	/**
	 * Captures an attribute id and a default value, e.g. "#12:7" gives attribute 12 and default 7.
	 */
	private final String DOCATTR_TEMPLATE = "[#]([\\d]+)[:]([\\d]+)";

	/**
	 * Set from the template's DocAttrPrefix token; onChangeAttribute compares against it to decide
	 * whether a change of attribute needs a new number.
	 */
	private int _attributeId = -1;
	private int _defaultValue = 0;
	private String _staticPrefix = "";
	private SQLiteDatabase _db;

	/**
	 * Providers run in template order, and their outputs are joined into the prefix.
	 */
	private ArrayList<IPrefixProvider> _providers = new ArrayList<IPrefixProvider>(6);
	private HashSet<Integer> _commonNumerationDocumentTypes = new HashSet<Integer>();

	/**
	 * Returns {@link DocumentNumberManager} instance
	 */
	public static DocumentNumberManager getInstance()
	{
		if(_instance == null)
			_instance = new DocumentNumberManager();
		return _instance;
	}

	private DocumentNumberManager()
	{
		super();
		try
		{
			// Registering for Document makes the mapper call onMaterializeInstance and
			// onDematerializeInstance, which is where changed numbers get stored.
			PersistentFacade.getInstance().setListener(Document.class, this);
		}
		catch (ClassNotFoundException e)
		{
			Logger.error(TAG, "Can't set listener", e);
		}
	}

	/**
	 * Sets parameter required to generate document numbers
	 */
	@Override
	public void OnDatabaseLoaded(SQLiteDatabase db)
	{
		// This must run before generate is used, because every query and the provider list depend
		// on the state set here; a null database leaves the earlier settings in place.
		_db = db;
		if (_db != null)
		{
			_calculationDate = evaluateCalculationDate();
			_merchandisingUsesOwnFirmPrefix = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_OWNFIRMPREF_MERCHDOC);
			_numberUniqueType = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_DOCNUMBER_UNIMASK);
			parseCommonNumerationDocumentTypes(Persons.getAgentAttributeString(Attributes.ID.ATTR_DOCNUMBER_COMMONNUMS));
			parsePrefixTemplate(Persons.getAgentAttributeString(Attributes.ID.ATTR_DOCNUMBER_TEMPLATE));
			DocumentNumber.setCapacity(Persons.getAgentAttributeInteger(Attributes.ID.OFID_DOC_NUMBER_DIGITS));
		}
	}

	/**
	 * Generate number of specified {@link Document}.
	 * @param document specified document
	 */
	public void generate(Document document)
	{
		// Passing the document's current parameters as the old ones means the number is kept if it
		// exists and still matches.
		generate(document, getParameters(document));
	}

	/**
	 * Called when the payment type is changed.
	 */
	@Override
	public void onChangePayment(ItemsDocument document, int oldPayment)
	{
		// Builds the parameters the number was issued under, using the old payment type; generate
		// compares them with fresh ones and replaces the number only when they differ.
		generate(document, getParameters(document, oldPayment));
	}

	@Override
	public void onChangeJuridicalPerson(Document document, Person juridicalPerson) {}

	/**
	 * Called when the own firm is changed.
	 */
	@Override
	public void onChangeOwnFirm(Document document, Person oldFirm)
	{
		generate(document, getParameters(document, oldFirm));
	}

	/**
	 * Called when the comment is changed.
	 */
	@Override
	public void onChangeComment(Document document, String comment)
	{}

	/**
	 * Called when the shipping date is changed.
	 */
	@Override
	public void onChangeShippingDate(ItemsDocument document, Date shippingDate) {}

	@Override
	public void onChangeShippingDateEnd(ItemsDocument document, Date shippingDateEnd) {}

	@Override
	public void onChangePriceList(ItemsDocument itemsDocument, int oldPriceListId)
	{}

	@Override
	public void onChangeAttribute(Document document, AttributeKey key, AttributeValue oldValue)
	{
		// Passing null parameters never equals the fresh ones, so any change to the template's
		// document attribute always triggers a new number.
		if (_attributeId == key.getAttrId())
			generate(document, null);
	}

	/**
	 * Called when the store is changed.
	 */
	@Override
	public void onChangeStore(ItemsDocument itemsDocument, int oldStoreId)
	{}

	@Override
	public void onChangeState(Document document, int oldState, int newState)
	{}

	@Override
	public void onDematerializeInstance(Document document)
	{
		// The listener is removed before the early returns, so it is detached even when nothing is
		// stored.
		document.removeListener(this);
		
		if (document.isDeleted() || document.getDocumentNumber() == null
				|| !document.getDocumentNumber().isChanged())
		{
			return;
		}

		SQLiteStatement statement = null;
		try
		{
			statement = _db.compileStatement("REPLACE INTO DS_Doc_Numbers" +
					" (fid, DocTypeID, " +
					"Number, NumberDate, " +
					"ptID, DateCalc, " +
					"Prefix, Server) VALUES " +
					"(?, ?, ?, ?, ?, ?, ?, ?)");

			// NumberParameters for the document's current state decide which counter row is
			// written.
			NumberParameters parameters = getParameters(document);

			double now = DateUtils.to(DateUtils.now());
			if (parameters.isCommon)
			{
				// A document in a common numeration group writes its serial under every type in
				// the group, so all of those types continue from the same value; bindings are
				// cleared between rows.
				for (Integer type : _commonNumerationDocumentTypes)
				{
					statement.bindLong(1, parameters.ownFirmId);
					statement.bindLong(2, type);
					statement.bindLong(3, document.getDocumentNumber().serial());
					statement.bindDouble(4, now);
					statement.bindLong(5, parameters.paymentTypeId);
					statement.bindDouble(6, now);
					statement.bindString(7, parameters.prefix);
					statement.bindLong(8, 0);
					statement.execute();
					statement.clearBindings();
				}
			}
			else
			{
				statement.bindLong(1, parameters.ownFirmId);
				statement.bindLong(2, document.getType());
				statement.bindLong(3, document.getDocumentNumber().serial());
				statement.bindDouble(4, now);
				statement.bindLong(5, parameters.paymentTypeId);
				statement.bindDouble(6, now);
				statement.bindString(7, parameters.prefix);
				statement.bindLong(8, 0);
				statement.execute();
			}
		}
		catch (Exception e)
		{
			Logger.error(TAG, "Can't update ds_doc_numbers:", e);
		}
		finally
		{
			if (statement != null)
				statement.close();
		}
	}

	@Override
	public void onMaterializeInstance(Document document)
	{}

	private boolean uniqueByPaymentType()
	{
		return (_numberUniqueType & MASK_PAYMENT) > 0;
	}

	private boolean uniqueByOwnFirm(Document document)
	{
		// Firm uniqueness needs both the mask bit and a document type that uses the own firm
		// prefix.
		return document.type().isOwnFirmPrefixUses()
				&& (_numberUniqueType & MASK_OWNFIRM) > 0;
	}

	private boolean uniqueByPrefix()
	{
		return (_numberUniqueType & MASK_PREFIX) > 0;
	}

	private NumberParameters getParameters(Document document)
	{
		Person ownFirm = document.getOwnFirm();
		// Ownerless documents use -1, which matches the -1 stored when firm uniqueness is off.
		return getParameters(document, ownFirm == null ? -1 : ownFirm.id(),
				getPaymentType(document), null);
	}

	private NumberParameters getParameters(Document document, Person oldFirm)
	{
		// Combines the old firm id with the prefix of the existing number, describing what the
		// current number was issued under.
		int ownFirmId = oldFirm == null ? -1 : oldFirm.id();

		DocumentNumber number = document.getDocumentNumber();
		if (number != null)
			return getParameters(document, ownFirmId, getPaymentType(document),
								number.prefix());
		else
			return getParameters(document, ownFirmId, getPaymentType(document), null);
	}

	private NumberParameters getParameters(Document document, int oldPayment)
	{
		Person ownFirm = document.getOwnFirm();
		int ownFirmId = ownFirm == null ? -1 : ownFirm.id();

		DocumentNumber number = document.getDocumentNumber();
		if (number != null)
			return getParameters(document, ownFirmId, oldPayment,
								number.prefix());
		else
			return getParameters(document, ownFirmId, oldPayment, null);
	}

	/**
	 * The prefix is part of uniqueness only when the MASK_PREFIX bit is set; otherwise it is
	 * forced to "" so documents with different prefixes share one counter (the number itself still
	 * takes the template's prefix).
	 */
	private NumberParameters getParameters(Document document, int ownFirmId, int paymentTypeId, String prefix)
	{
		// When the prefix bit is set and no prefix is given, one is built from the providers.
		if (!uniqueByPrefix())
			prefix = "";
		else if (prefix == null)
			prefix = createPrefix(document);
		// Fields excluded by the mask are set to -1, so documents differing only in them compare
		// as equal and share a counter.
		return new NumberParameters(document.getType(),
									_commonNumerationDocumentTypes.contains(document.getType()),
									uniqueByOwnFirm(document) ? ownFirmId : -1,
									uniqueByPaymentType() ? paymentTypeId : -1,
									prefix);
	}

	private int getPaymentType(Document document)
	{
		// Only ItemsDocument carries a payment type; every other document gets -1.
		if (document instanceof ItemsDocument)
			return ((ItemsDocument)document).getPaymentTypeId();
		return -1;
	}

	private String getPersonAttributeValue(int attributeId, int id)
	{
		String legalPrefix = "";
		Cursor cursor = null;
		try
		{
			// When the attribute's type id equals the bound 1, the joined value name is returned;
			// otherwise the face's own text is returned.
			cursor = DbHelper.query(_db, " SELECT " +
					" CASE WHEN Attributes.AttrTypeId <> ? THEN AttributesFace.AttrText " +
					"ELSE AttributesValues.AttrValueName END AS AttrText " +
					" FROM DS_FacesAttributes as AttributesFace INNER JOIN DS_Attributes as Attributes ON Attributes.AttrId = AttributesFace.AttrId " +
					" LEFT JOIN DS_AttributesValues as AttributesValues ON AttributesValues.AttrId = AttributesFace.AttrId " +
					"AND AttributesValues.AttrValueId = AttributesFace.AttrValueId " +
					"WHERE AttributesFace.fid = ? " +
					"AND AttributesFace.attrid = ?",
					1, id, attributeId);

			if (cursor.moveToFirst())
				legalPrefix = cursor.getString(0);
		}
		catch (Exception e)
		{
			// Failures are printed and the empty string is returned, so a lookup error leaves that
			// part of the prefix empty.
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return legalPrefix;
	}

	private Matcher parseTemplate(String toMatch, String patternString)
	{
		Pattern pattern = Pattern.compile(patternString);
		return pattern.matcher(toMatch);
	}

	private Pair<Integer, Integer> parseDocumentAttributeTemplate(String template)
	{
		Matcher matcher = parseTemplate(template, DOCATTR_TEMPLATE);
		if (matcher.find())
		{
			int attributeId = Convert.toInteger(matcher.group(1));
			int defaultValue = Convert.toInteger(matcher.group(2));
			return new Pair<Integer, Integer>(attributeId, defaultValue);
		}
		return new Pair<Integer, Integer>(-1, 0);
	}

	private void parsePrefixTemplate(String template)
	{
		_providers.clear();
		// Tokens that match no known pattern become literal text, so separators such as "-" pass
		// into the prefix unchanged.
		String[] tokens = template.split(PREFIX_TEMPLATE);
		for (final String token : tokens)
		{
			if (token.length() == 0)
				continue;

			String format = null;
			// Text after a single colon is the default value, e.g. "DocTypePrefix:Z" gives format
			// "Z"; a token with more than one colon gets no format.
			String matches[] = token.split(":");
			if(matches.length == 2)
				format = matches[1];

		    if (token.contains(OWNFIRM_PATTERN))
		    	_providers.add(ownFirm());
		    else if (token.contains(AGENT_PATTERN))
		    	_providers.add(agent());
		    else if (token.contains(DATE_PATTERN))
			    _providers.add(date());
		    else if (token.contains(PAYMENT_PATTERN) && !token.contains(ALL_PATTERN))
		    	_providers.add(paymentType());
		    else if (token.contains(DAY_PATTERN))
				_providers.add(dayOfYear());
		    else if (token.contains(DOCTYPE_PATTERN))
		    	_providers.add(documentTypePrefix(format));
		    else if (token.contains(ALL_PATTERN))
		    	_providers.add(all(format));
		    else if (token.contains(DOCATTR_PATTERN))
		    {
		    	// When the token lacks "#id:default", the pair is (-1, 0), and the provider then
		    	// always returns "0".
		    	Pair<Integer, Integer> data = parseDocumentAttributeTemplate(token);
			    _attributeId = data.first;
			    _defaultValue = data.second;
			    _providers.add(documentAttribute(_attributeId, _defaultValue));
		    }
		    else
		    {
		    	_providers.add(new IPrefixProvider()
			    {
					@Override
					public String prefix(Document document)
					{
						return token;
					}
			    });
		    }
		}
	}

	private void parseCommonNumerationDocumentTypes(String line)
	{
		// Clearing first lets a reload replace the old group instead of adding to it.
		_commonNumerationDocumentTypes.clear();
		StringTokenizer tokens = new StringTokenizer(line, ",");
		while (tokens.hasMoreTokens())
		{
			_commonNumerationDocumentTypes.add(Convert.toInteger(tokens.nextToken()));
		}
	}

	private String createPrefix(Document document)
	{
		// _staticPrefix seeds the builder, and provider outputs are appended after it in template
		// order.
		StringBuilder prefix = new StringBuilder(_staticPrefix);
		for (IPrefixProvider provider : _providers)
		{
			prefix.append(provider.prefix(document));
		}
		return prefix.toString();
	}

	private IPrefixProvider ownFirm()
	{
		return new IPrefixProvider()
		{
			@Override
			public String prefix(Document document)
			{
				if (document.type().isOwnFirmPrefixUses() && document.getOwnFirm() != null)
				{
					// An id of 0 means no firm, and the prefix is empty.
					int id = 0;
					if (document.type().isMerchandising())
					{
						// Merchandising documents use the default firm from Options only when the
						// agent flag is on; otherwise the id stays 0 and no prefix is produced.
						if (_merchandisingUsesOwnFirmPrefix)
							id = Options.getInstance().get(
									"OwnFirmDefault", 0);
					}
					else
						id = document.getOwnFirm().id();

					if (id != 0)
						return getPersonAttributeValue(Attributes.ID.ATTR_DOCNUMBER_PREFIX, id);
				}

				return "";
			}
		};
	}

	private IPrefixProvider agent()
	{
		return new IPrefixProvider()
		{
			@Override
			public String prefix(Document document)
			{
				// Looks up the prefix attribute for the agent that owns the document id.
				return getPersonAttributeValue(Attributes.ID.ATTR_DOCNUMBER_PREFIX, document.getId().agentId());
			}
		};
	}

	private IPrefixProvider paymentType()
	{
		return new IPrefixProvider()
		{
			@Override
			public String prefix(Document document)
			{
				if (document instanceof ItemsDocument)
				{
					PaymentType paymentType = ((ItemsDocument)document).paymentType();
					if (paymentType != null)
					{
						// An ItemsDocument without a payment type, or a payment type without a
						// prefix attribute, produces "".
						AttributeValue value = paymentType.attributes().getFirstValue(Attributes.ID.ATTR_DOCNUMBER_PREFIX);
						if (value != null)
							return value.getText();
					}
				}
				return "";
			}
		};
	}

	private IPrefixProvider documentAttribute(final int attributeId, final int defaultValue)
	{
		return new IPrefixProvider()
		{
			@Override
			public String prefix(Document document)
			{
				AttributeKey key = new AttributeKey(attributeId);
				AttributeValue value = document.getAttributes().getValue(key);
				if (value != null)
					 {
					SQLiteStatement statement = null;
					try
					{
						// The stored text is looked up with fixed attribute and dictionary ids and
						// the id of the document's attribute value.
						statement = _db.compileStatement("SELECT "
								+ "AttrText FROM "
								+ "DS_ObjectsAttributes WHERE "
								+ "AttrId = ? AND "
								+ "DictId = ? AND "
								+ "Id = ?");
						statement.bindLong(1, 102);
						statement.bindLong(2, 5);
						statement.bindLong(3, value.id());
						// Returns from inside the try, so the finally block still closes the
						// statement.
						return statement.simpleQueryForString();
					}
					catch (SQLiteDoneException e)
					{} // No attribute value
					catch (Exception e)
					{
						Logger.warn("OPTIMUM", "Can't obtain attribute value", e);
					}
					finally
					{
						if (statement != null)
							statement.close();
					}
				}

				// Reached when the document lacks the attribute, no row matches, or the query
				// fails.
				return Integer.toString(defaultValue);
			}
		};
	}

	private IPrefixProvider date()
	{
		return new IPrefixProvider()
		{
			@Override
			public String prefix(Document document)
			{
				String date = ToString.date(DateUtils.nowDate());
				// Keeps only the last two characters of the formatted current date; the date is
				// taken when the prefix is built, not from the document.
				return date.substring(date.length() - 2);
			}
		};
	}

	private IPrefixProvider dayOfYear()
	{
		return new IPrefixProvider()
		{
			@Override
			public String prefix(Document document)
			{
				Date acceptDate = document.acceptDate();
				if (acceptDate == null)
				{
					return new String();
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(acceptDate);
				// Padded to three digits, so the 32nd day of the year gives "032"; a document
				// without an accept date gets an empty string.
				return String.format("%03d", calendar.get(Calendar.DAY_OF_YEAR));
			}
		};
	}

	private IPrefixProvider documentTypePrefix(final String defaultValue)
	{
		return new IPrefixProvider()
		{
			@Override
			public String prefix(Document document)
			{
				// The type's own prefix attribute comes before the template default, and "" is
				// returned when both are missing.
				AttributeValue typeAttr = document.type().attributes().getFirstValue(Attributes.ID.ATTR_DOCNUMBER_PREFIX);
				if (typeAttr != null)
					return typeAttr.getText();
				if (defaultValue != null)
					return defaultValue;
				return "";
			}
		};
	}

	private IPrefixProvider all(final String defaultValue)
	{
		return new IPrefixProvider()
		{
			@Override
			public String prefix(Document document)
			{
				SQLiteStatement statement = null;
				try
				{
					String prefix = null;
					statement = _db.compileStatement("SELECT DS_DocNumberPrefixes.Prefix" +
						" FROM DS_DocNumberPrefixes WHERE fId"
						+ " = ? AND DocTypeID = ? AND " +
						"ptID = ?");

					// For items documents, a row for the exact payment type is tried first; if
					// there is none, the bindings are cleared and the search falls back to the row
					// stored with ptID -1.
					if (document instanceof ItemsDocument)
					{
						ItemsDocument itemsDocument = (ItemsDocument) document;

						statement.bindLong(1, document.getId().agentId());
						statement.bindLong(2, document.getType());
						statement.bindLong(3, itemsDocument.getPaymentTypeId());

						try
						{
							prefix = statement.simpleQueryForString();
							return prefix;
						}
						catch (SQLiteDoneException e)
						{
							statement.clearBindings();
						}						
					}

					statement.bindLong(1, document.getId().agentId());
					statement.bindLong(2, document.getType());
					statement.bindLong(3, -1);

					try
					{
						prefix = statement.simpleQueryForString();
					}
					catch (SQLiteDoneException e)
					{
						// When neither row exists, the template default or "" is used.
						if (defaultValue != null)
							prefix = defaultValue;
						else
							prefix = "";
					}

					return prefix;
				}
				catch (Exception e)
				{
					Logger.error(TAG, "Can't handle prefix");
				}
				finally
				{
					if (statement != null)
						statement.close();
				}

				// Reached only after an unexpected exception, which makes the prefix empty.
				return "";
			}
		};
	}

	private void generate(Document document, NumberParameters parameters)
	{
		DocumentNumber number = document.getDocumentNumber();
		NumberParameters generatedParameters = getParameters(document);
		// The number is kept only if it exists and its parameters still match; otherwise a stored
		// number is reused when possible, and a new one is issued if not.
		if (!generatedParameters.equals(parameters) || number == null)
		{
			number = getExistDocumentNumber(document, generatedParameters);
			if (number == null)
			{
				// Combines the stored maximum with the maximum of unsaved documents in the same
				// collection or session, e.g. stored 41 and session 43 give 44.
				int lastNumber = Math.max(lastNumber(generatedParameters),
						sessionLastNumber(document, generatedParameters));
				// Without prefix uniqueness the key's prefix is "", so the visible prefix is built
				// directly from the providers.
				number = new DocumentNumber(uniqueByPrefix() ? generatedParameters.prefix : createPrefix(document),
						lastNumber + 1);
			}
			document.setDocumentNumber(number);
		}
	}

	private int lastNumber(NumberParameters parameters)
	{
		int lastNumber = 0;

		Cursor cursor = null;
		try
		{
			// Takes the highest numeric Number among rows that match every key field and have
			// DateCalc on or after the calculation date; 0 is returned if the query fails.
			cursor = DbHelper.query(_db, "SELECT MAX(CAST(Number AS INT)) from " +
					"DS_Doc_Numbers WHERE Prefix = ? AND " +
					"fId = ? AND ptId" +
					" = ? AND DocTypeID = ? AND " +
					"DateCalc >= ?", parameters.prefix,
					parameters.ownFirmId, parameters.paymentTypeId, parameters.documentTypeId, _calculationDate);

			if (cursor.moveToFirst())
				lastNumber = cursor.getInt(0);
		}
		catch (Exception e)
		{
			Logger.warn(TAG, "Can't obtain maximal document number:", e);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return lastNumber;
	}

	/**
	 * Evaluates the date from which document numbers are counted
	 */
	private Date evaluateCalculationDate()
    {
        // With the begin-this-year flag set, counting starts at the date DateUtils.date builds
        // from the current year, month 0 and day 1.
        boolean continueByYear = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_DOC_NUMBER_BEGIN_THIS_YEAR);

        if (continueByYear)
        {
            return DateUtils.date(DateUtils.now().getYear(), 0, 1);
        }
        else
        {
            AttributeValue value = Persons.getAgentAttribute(Attributes.ID.ATTR_DOC_NUMBER_BEGIN_DATE);

            if(value != null)
            {
                Date date = value.getDate();
                // A configured start date is used only once it has passed; a future date or no
                // value falls back to Invalid.Time.
                if (DateUtils.now().after(date))
                    return date;
            }
        }

        return Invalid.Time;
    }

	/**
	 * Evaluates maximum number in the document's collection or session.
	 * @return maximal number
	 */
	private int sessionLastNumber(Document document, NumberParameters parameters)
	{
		int lastNumber = 0;

		// The collection takes precedence over the session; if neither exists, the result is 0.
		Iterable<Document> documents = document.collection() == null ? document.session() : document.collection();

		if (documents != null)
		{
			for (Document item : documents)
			{
				// Skips the document itself and documents whose type is not a document action, so
				// only those count toward the maximum.
				if (item == document || !item.type().isDocumentAction())
					continue;

				if (parameters.equals(getParameters(item)))
				{
					int number = item.getDocumentNumber().serial();
					if (number > lastNumber)
						lastNumber = number;
				}
			}
		}

		return lastNumber;
	}

	/**
	 * Retrieves already generated order number for requested document
	 * 
	 * @return Stored document number or <code>null</code> if document is new
	 *         one or new record is not exist.
	 */
	private DocumentNumber getExistDocumentNumber(Document document, NumberParameters parameters)
	{
		// New documents have no stored row, so a number is always generated for them.
		if (document.getId().isNew())
			return null;

		Cursor cursor = null;
		try
		{
			cursor = DbHelper.query(_db, "SELECT " + " DS_Orders.fID1" +
					",  DS_Orders.ptID,  DS_Orders.orNumber" +
					" FROM DS_Orders WHERE masterFID" +
					" = ? AND orID = ?", document.getId().agentId(),
					document.getId().id());

			if (cursor.moveToFirst())
			{
				DocumentNumber existNumber = new DocumentNumber(cursor.getString(2));
				// Rebuilds the key from the stored firm, payment type and prefix, so switching a
				// document back to its saved values restores its saved number instead of using a
				// new one.
				NumberParameters existParameters = getParameters(document, cursor.getInt(0), cursor.getInt(1), existNumber.prefix());
				if (existParameters.equals(parameters))
					return existNumber;
			}
		}
		catch (Exception e)
		{}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Constructs unique session identifier in combination with current agent id
	 * 
	 * @return Constructed string.
	 */
	public String generateNewSessionId(Document document)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int agentId = document.getId().agentId();
		// For agent 17 the result is "17+" followed by the current time at seconds precision.
		return Integer.toString(agentId) + "+" + sdf.format(DateUtils.now());
	}

	public void onDocumentRemoved(Document document)
	{
		Iterable<Document> documents = document.collection() == null ? document.session() : document.collection();

		if (documents == null)
			return;

		// Counters are kept per key, so each group is renumbered from its stored maximum plus one;
		// with a stored maximum of 10, three matching documents get 11, 12 and 13.
		HashMap<NumberParameters, Integer> cache = new HashMap<NumberParameters, Integer>();

		for (Document item : documents)
		{
			NumberParameters parameters = getParameters(item);

			Integer lastNumber = cache.get(parameters);
			if (lastNumber == null)
				lastNumber = lastNumber(parameters) + 1;
			else
				++lastNumber;

			cache.put(parameters, lastNumber);
			item.setDocumentNumber(new DocumentNumber(uniqueByPrefix() ? parameters.prefix : createPrefix(item),
					lastNumber));	
		}
	}

	/**
	 * Returns one part of the prefix for a given document and never null in the shown
	 * implementations.
	 */
	private interface IPrefixProvider
	{
		String prefix(Document document);
	}

	/**
	 * Key that decides which documents share a counter, also used as a HashMap key in
	 * onDocumentRemoved.
	 */
	private class NumberParameters
	{
		private final boolean isCommon;
		private final int documentTypeId;
		private final int paymentTypeId;
		private final int ownFirmId;
		private final String prefix;

		NumberParameters(int documentTypeId, boolean isCommon, int ownFirmId, int paymentTypeId,
				String prefix)
		{
			super();

			this.isCommon = isCommon;
			this.documentTypeId = documentTypeId;
			this.paymentTypeId = paymentTypeId;
			this.ownFirmId = ownFirmId;
			this.prefix = prefix;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o == this)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			NumberParameters p = (NumberParameters) o;
			// Document types may differ only when both keys are in the common group; the payment
			// type, firm and prefix must always match.
			return !((documentTypeId != p.documentTypeId && (!isCommon || !p.isCommon))
					|| paymentTypeId != p.paymentTypeId
					|| ownFirmId != p.ownFirmId || !prefix.equals(p.prefix));
		}

		@Override
		public int hashCode()
		{
			// Common numeration types are equal regardless of document type
			return (isCommon ? 0 : documentTypeId) + paymentTypeId + ownFirmId;
		}
	}
}
