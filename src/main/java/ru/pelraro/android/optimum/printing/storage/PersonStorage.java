/*
 * Resolves named print-form fields to values about one person, for the printing code, through the
 * IStorage interface. getValue sends a field to the person's numbered attributes when the name
 * contains "Attr". Otherwise it sends it to the Fields constant whose name matches, ignoring case.
 * Each constant reads the person and, for bank data, the person's Account. A few constants build
 * composite text with labels from the Android string resources of the stored Context, and the
 * juridical flag set at construction changes which address the address-based constants use.
 */
package ru.pelraro.android.optimum.printing.storage;

import android.content.Context;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.Account;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Persons;

public class PersonStorage implements IStorage
{
	/**
	 * Routes a field to the attribute branch; the text after its first four characters is parsed
	 * as the attribute id, so "Attr12" reads attribute 12.
	 */
	public static final String	ATTR	= "Attr";

	/**
	 * Passed to every Fields constant, but only Address and AddressRequisite read it.
	 */
	protected boolean			_isJurperson	= false;

	protected Person			_person			= null;
	protected Context			_context		= null;

	PersonStorage(Person person, boolean isJuridical, Context context)
	{
		_person			= person;
		_context		= context;
		_isJurperson	= isJuridical;
	}

	@Override
	public Value getValue(String field, Value.Type type)
	{
		// Without a person or a context no field resolves, so every lookup yields null.
		if (_person == null || _context == null)
			return null;

		if (!field.contains(ATTR))
		{
			// Linear scan of the constants with a case-insensitive name match, so "inn" and "INN"
			// both select INN; an unknown name falls through to null. The type argument is not
			// consulted.
			for(Fields f : Fields.values())
			{
				if(f.name().equalsIgnoreCase(field))
				{
					return f.value(_person, _isJurperson, _context);
				}
			}
		}
		else 
		{
			// A bare "Attr" has no id and yields null.
			if(field.length() > ATTR.length())
			{
				String sId = field.substring(ATTR.length());
				// Any failure here, such as "AttrX" not parsing as an int, is swallowed and the
				// method returns null. A parsed id with no stored attribute still yields a String
				// Value holding null.
				try 
				{ 
					int id = Integer.parseInt(sId); 
					String value = getAttribute(id);
					return new Value(Value.Type.String, value);					
				}
				catch(Exception ex) { }
			}
		}

		return null;
	}

	/**
	 * Returns the text of the first value stored for the id, or null when the person has no
	 * attributes or none for that id.
	 */
	protected String getAttribute(int id)
	{
		PersonAttributes personAttrs = _person.attributes();
		if(personAttrs != null)
		{
			AttributeValue av = personAttrs.getFirstValue(id);
			if(av != null)
				return av.getText();
		}
		return null;
	}


	/**
	 * One constant per printable field; getValue picks a constant by its name, so renaming a
	 * constant changes which form field it answers.
	 */
	public enum Fields
	{
		Name
		{
			public Value value(Person person, boolean isJuridical, Context context)
			{
				return new Value(Value.Type.String, person.name());
			}
		},
		ShortName
		{
			public Value value(Person person, boolean isJuridical, Context context)
			{
				return new Value(Value.Type.String, person.getShortName());
			}
		},
		Address
		{
			public Value value (Person person, boolean isJuridical, Context context)
			{
				// A juridical storage uses the legal address and any other uses the ordinary one,
				// with no fallback between them.
				String Address = isJuridical ?
						person.getJurAddress() : person.getAddress();
				return new Value(Value.Type.String , Address);
			}
		},
		JurAddress
		{
			public Value value (Person person, boolean isJuridical, Context context)
			{
				return new Value(Value.Type.String , person.getJurAddress());
			}
		},
		AddressRequisite
		{
			// Builds name, address, phone and INN, skipping blank parts. With name "Acme", address
			// "Main 1", phone "555" and INN "77/01" the text is " Acme, Main 1, " then the
			// telephone label and " 555, " then the INN label and " 77/01".
			public Value value(Person person, boolean isJuridical, Context context)
			{
				String name = null;
				String phone = person.getPhone();
				Value innValue = INN.value(person, isJuridical, context);
				String inn = innValue != null ? innValue.toString() : null;
				String address = null;
	
				if (isJuridical)
				{
					address = person.getJurAddress();
				}
				else
				{
					address = person.getAddress();
				}
		
				// A blank legal address falls back to the ordinary address.
				if (address == null || address.trim().length() == 0)
				{
					address = person.getAddress();
				}
		
				name = person.name();
		
				if (name != null)
					name = name.trim();
				else
					name = "";
				// A non-empty name becomes " name, " with a leading space and a trailing comma,
				// ahead of whatever follows.
				if (name.length() > 0)
					name = " " + name + ", ";
		
				StringBuilder str = new StringBuilder(name);
		
				// Stays null until an address has been written and decides whether a later part
				// gets a leading ", ".
				String separator = null;
				if (address != null && address.trim().length() > 0)
				{
					str.append(address.trim());
					separator = ", ";
				}
		
				if (phone != null && phone.trim().length() > 0)
				{
					// With no address the phone is written without a leading comma, but it still
					// sets the separator so the INN gets one.
					if (separator != null)
					{
						str.append(separator);
					}
					else
					{
						separator = ", ";
					}
					str.append(context.getString(R.string.printing_telephone))
					.append(" ").append(phone.trim());
				}
		
				if (inn != null && inn.trim().length() > 0)
				{
					// The INN gets its comma and label only after an address or phone; with
					// neither, the trimmed INN is appended bare, right after the name prefix.
					if (separator != null)
					{
						str.append(separator)
						.append(context.getString(R.string.printing_inn))
						.append(" ");
					}
					str.append(inn.trim());
				}
		
				return new Value(Value.Type.String, str.toString());

			}
		},
		BankRequisite
		{
			// Joins account, bank name, BIK and correspondent account with their labels. The first
			// three are joined by single spaces and the correspondent account by ", ", so all four
			// set give account label + " 4070", in label + " Bank", BIK label + " 0445", then ", "
			// and the correspondent label + " 3010". Yields null without an Account and an empty
			// string when all four are blank.
			public Value value (Person person, boolean isJuridical, Context context)
			{
				Account acc = person.getAccount();
				
				if(acc != null)
				{
					StringBuilder str = new StringBuilder();
					String separator = null;

					boolean hasAccount = false;

					String BANK_ACCOUNT = acc.getBankAccount();;
					if (BANK_ACCOUNT != null && BANK_ACCOUNT.trim().length() > 0)
					{
						if (!hasAccount)
							separator = ", ";
						str.append(context.getString(R.string.printing_account_payment))
						.append(" ").append(BANK_ACCOUNT.trim());
					}

					String BANK_NAME = acc.getBankName();
					if (BANK_NAME != null && BANK_NAME.trim().length() > 0)
					{
						// If nothing has been written yet this part starts the text; otherwise a
						// space joins it to the previous part.
						if (separator == null)
							separator = ", ";
						else
							str.append(" ");
						str.append(context.getString(R.string.printing_in)).append(" ")
						.append(BANK_NAME.trim());
					}

					String BIK = acc.getBik();
					if (BIK != null && BIK.trim().length() > 0)
					{
						if (separator == null)
							separator = ", ";
						else
							str.append(" ");
						str.append(context.getString(R.string.printing_bik)).append(" ")
						.append(BIK.trim());
					}

					String CORR_ACCOUNT = acc.getCorrAccount();
					if (CORR_ACCOUNT != null
							&& CORR_ACCOUNT.trim().length() > 0)
					{
						// The correspondent account is preceded by ", " only if an earlier part
						// was written.
						if (separator != null)
							str.append(separator);

						str.append(
								context.getString(R.string.printing_account_correspondent))
								.append(" ").append(CORR_ACCOUNT.trim());
					}
					return new Value(Value.Type.String, str.toString());
				}
				return null;
			}
		},
		BankAccount
		{
			public Value value(Person person, boolean isJuridical, Context context)
			{
				Account acc = person.getAccount();
				return acc != null ? new Value(Value.Type.String, acc.getBankAccount()) : null;
			}
		},
		BankName
		{
			public Value value(Person person, boolean isJuridical, Context context)
			{
				Account acc = person.getAccount();
				return acc != null ? new Value(Value.Type.String, acc.getBankName()) : null;
			}
		},
		BIK		
		{
			public Value value(Person person, boolean isJuridical, Context context)
			{
				Account acc = person.getAccount();
				return acc != null ? new Value(Value.Type.String, acc.getBik()) : null;
			}
		},
		CorrAccount
		{
			public Value value(Person person, boolean isJuridical, Context context)
			{
				Account acc = person.getAccount();
				return acc != null ? new Value(Value.Type.String, acc.getCorrAccount()) : null;
			}
		},
		Phone
		{
			public Value value(Person person, boolean isJuridical, Context context)
			{
				return new Value(Value.Type.String, person.getPhone());
			}
		},
		INN
		{
			public Value value(Person person, boolean isJuridical, Context context)
			{
				// INN, OKONH, OKPO and the bank fields return null, not an empty Value, when the
				// person has no Account.
				Account acc = person.getAccount();
				return acc != null ? new Value(Value.Type.String, acc.getInn()) : null;
			}
		},
		OKONH
		{
			public Value value(Person person, boolean isJuridical, Context context)
			{
				Account acc = person.getAccount();
				return acc != null ? new Value(Value.Type.String, acc.getOkonh()) : null;
			}
		},
		OKPO
		{
			public Value value(Person person, boolean isJuridical, Context context)
			{
				Account acc = person.getAccount();
				return acc != null ? new Value(Value.Type.String, acc.getOkpo()) : null;
			}
		},
		VIP
		{
			public Value value(Person person, boolean isJuridical, Context context)
			{
				return new Value(Value.Type.String, person.getVip());
			}
		},
		/**
		 * Splits the combined INN text at the first '/', so "7701234567/770101001" yields
		 * "7701234567". Text without a slash passes the INN value through unchanged.
		 */
		INNOnly
		{
			public Value value(Person person, boolean isJuridical, Context context)
			{
				Value res = null;
				Value inn = INN.value(person, isJuridical, context);
				if(inn != null)
				{
					String vals = inn.toString();
					int i = vals.indexOf('/');
					if(i != -1)
					{
						res = new Value(Value.Type.String, vals.substring(0, i));
					}
					else
					{
						res = new Value(Value.Type.String, inn);				
					}
				}
				return res;
			}
		},
		KPP
		{
			public Value value(Person person, boolean isJuridical, Context context)
			{
				Value inn = INN.value(person, isJuridical, context);
				if(inn != null)
				{
					String vals = inn.toString();
					int i = vals.indexOf('/');
					int len = vals.length();
					// The part after the first '/' is returned only when it is non-empty, so
					// "7701234567/" and text without a slash both give null.
					if(i != -1 && i + 1 < len)
					{
						return new Value ( Value.Type.String, vals.substring(i + 1));
					}
				}
				return null;
			}
		},
		INNKPP
		{
			public Value value(Person person, boolean isJuridical, Context context)
			{
				// The combined INN text, unsplit, same as INN.
				return INN.value(person, isJuridical, context);	
			}
		},
		FeedbackPhones
		{
			// Concatenates the phone of each firm from Persons.getOwnFirms() in iteration order,
			// with no separator; the given person and flag are not used.
			public Value value(Person person, boolean isJuridical, Context context)
			{
				StringBuilder builder = new StringBuilder();
				for (Person firm : Persons.getOwnFirms())
	            {
					builder.append(firm.getPhone());
	            }
	            return new Value(Value.Type.String, builder.toString());
			}
		};
		
		public abstract Value value(Person person, boolean isJuridical, Context context);
	}
}
