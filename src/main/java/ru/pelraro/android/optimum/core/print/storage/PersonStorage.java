/*
 * Resolves print-form field names against one Person and turns them into string Values for the
 * printing engine. getValue treats a name carrying the "Attr" marker as a numeric attribute id,
 * which it looks up through getAttribute. Any other name is matched case-insensitively against the
 * Fields constants, each of which reads its text from the person and, for composite fields, from
 * its Account and from localized labels in the Context. The jurPerson flag set at construction
 * only changes which address AddressRequisite prefers. A storage with no person or no context
 * answers every field with null.
 */
package ru.pelraro.android.optimum.core.print.storage;

import android.content.Context;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.Account;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.printing.printing.storage.IStorage;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.printing.storage.Value.Type;

public class PersonStorage implements IStorage {

	/**
	 * Marker for attribute fields. The part after its first four characters must parse as an int
	 * attribute id, so "Attr12" reads attribute 12.
	 */
	public static final String ATTR = "Attr";
	
	protected boolean _isJurperson = false;
	protected Person _person = null;
	protected Context _context = null;
	
	/**
	 * Package-private, so instances come from this package; StorageFactory builds them and decides
	 * the jurperson flag for each role.
	 */
	PersonStorage(Person person, boolean isJurperson, Context context)
	{
		_person = person;
		_context = context;
		_isJurperson = isJurperson;
	}
	
	@Override
	public Value getValue(String fieldName, Value.Type type) {
		// Without both a person and a context no field can be built, so every lookup yields null
		// rather than failing.
		if (_person == null || _context == null) {
			return null;
		}
		if (fieldName.contains(ATTR)) {
			// A bare "Attr" with no id falls through to the final null. A non-numeric suffix such
			// as "Attrx" makes parseInt throw, which also returns null.
			if (fieldName.length() > ATTR.length()) {
				String attrId = fieldName.substring(ATTR.length());
				try {
					int id = Integer.parseInt(attrId);
					return new Value(Type.String, getAttribute(id));
				} catch (Exception e) {
					return null;
				}
			}
		} else {
			// Enum names are matched ignoring case, so "name" and "NAME" both reach Fields.Name.
			// An unknown name leaves the loop and returns null.
			for (Fields field : Fields.values()) {
				if (!field.name().equalsIgnoreCase(fieldName))
					continue;

				return field.value(_person, _isJurperson, _context);
			}
		}
		return null;
	}
	
	/**
	 * Returns the text of the first value stored for the attribute id. It returns null when the
	 * person has no attributes or none for that id, and getValue still wraps that null in a String
	 * Value.
	 */
	protected String getAttribute(int id)
	{
		PersonAttributes attrs = _person.attributes();
		if (attrs != null) {
			AttributeValue value = attrs.getFirstValue(id); 
			if (value != null) {
				return value.getText();
			}
		}
		return null;
	}

	/**
	 * One constant per printable person field, each computing its own Value from the person.
	 * INNOnly, KPP, INNKPP and AddressRequisite all reuse INN, so the INN/KPP text comes from one
	 * place.
	 */
	public enum Fields {
		Name {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				return new Value(Type.String, person.getFullName());
			}
		},
		ShortName {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				return new Value(Type.String, person.getShortName());
			}
		},
		Address {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				return new Value(Type.String, person.getAddress());
			}
		},
		JurAddress {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				return new Value(Type.String, person.getJurAddress());
			}
		},
		/**
		 * Builds one line from a leading space, the name, the address, the labelled phone and the
		 * labelled INN, joined by ", ". With name "Acme", address "Street 1", phone "123" and INN
		 * "77/01" it gives " Acme, Street 1, <telephone> 123, <INN> 77/01". Parts that are null or
		 * blank are skipped.
		 */
		AddressRequisite {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				String phone = person.getPhone();
				Value innValue = Fields.INN.value(person, jurPerson, context);
				String inn = innValue != null ? innValue.toString() : null;
				String jurAddress = null;
				// A legal entity prefers its juridical address, anyone else the plain address.
				// Either way, a blank result falls back to the plain address.
				if (jurPerson) {
					jurAddress = person.getJurAddress();
				} else {
					jurAddress = person.getAddress();
				}
				if (jurAddress == null || jurAddress.trim().length() == 0) {
					jurAddress = person.getAddress();
				}
				
				String name = person.getFullName();
				if (name != null) {
					name = name.trim();
				} else {
					name = "";
				}
				// A non-empty name carries its own trailing ", ", so the address that follows
				// needs no separator.
				if (name.length() > 0) {
					name = " " + name + ", ";
				} 
				StringBuilder sb = new StringBuilder(name);
				String separator = null;
				if (jurAddress != null && jurAddress.trim().length() > 0) {
					sb.append(jurAddress.trim());
					separator = ", ";
				}
				// When no address came before, the phone is written without a separator but still
				// sets one. A following INN therefore always gets its ", " and label.
				if (phone != null && phone.trim().length() > 0) {
					if (separator != null) {
						sb.append(separator);
					} else {
						separator = ", ";
					}
					sb.append(context.getString(R.string.printing_telephone));
					sb.append(" ");
					sb.append(phone.trim());
				}
				// The INN label is written only when an address or phone preceded it. On its own
				// the INN appears bare, e.g. " Acme, 77/01".
				if (inn != null && inn.trim().length() > 0) {
					if (separator != null) {
						sb.append(separator);
						sb.append(context.getString(R.string.printing_inn));
						sb.append(" ");
					}
					sb.append(inn.trim());
				}
				return new Value(Type.String, sb.toString());
			}
		},
		/**
		 * Joins payment account, bank, BIK and correspondent account with their labels. The first
		 * three are separated by spaces and only the correspondent account by ", ", so all four
		 * give "<account> A <in> B <bik> C, <corr> D". No account gives null, while an account
		 * whose parts are all blank gives an empty string.
		 */
		BankRequisite {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				Account acc = person.getAccount();
				if (acc != null) {
					StringBuilder sb = new StringBuilder();
					String separator = null;
					String account = acc.getBankAccount();
					if (account != null && account.trim().length() > 0) {
						separator = ", ";
						sb.append(context.getString(R.string.printing_account_payment));
						sb.append(" ");
						sb.append(account.trim());
					} 
					String bank = acc.getBankName();
					if (bank != null && bank.trim().length() > 0) {
						if (separator == null) {
							separator = ", ";
						} else {
							sb.append(" ");
						}
						sb.append(context.getString(R.string.printing_in));
						sb.append(" ");
						sb.append(bank.trim());
					}
					String bik = acc.getBik();
					if (bik != null && bik.trim().length() > 0) {
						if (separator == null) {
							separator = ", ";
						} else {
							sb.append(" ");
						}
						sb.append(context.getString(R.string.printing_bik));
						sb.append(" ");
						sb.append(bik.trim());
					}
					String corrAccount = acc.getCorrAccount();
					// The separator is set only once one of the earlier parts was written, so a
					// lone correspondent account starts directly with its label.
					if (corrAccount != null && corrAccount.trim().length() > 0) {
						if (separator != null) {
							sb.append(separator);
						} 
						sb.append(context.getString(R.string.printing_account_correspondent));
						sb.append(" ");
						sb.append(corrAccount.trim());
					}
					return new Value(Type.String, sb.toString());
				}
				return null;
				
			}
		},
		BankAccount {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				Account acc = person.getAccount();
				if (acc != null) {
					return new Value(Type.String, acc.getBankAccount());
				}
				return null;
			}
		},
		BankName {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				Account acc = person.getAccount();
				if (acc != null) {
					return new Value(Type.String, acc.getBankName());
				}
				return null;
			}
		},
		BIK {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				Account acc = person.getAccount();
				if (acc != null) {
					return new Value(Type.String, acc.getBik());
				}
				return null;
			}
		},
		CorrAccount {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				Account acc = person.getAccount();
				if (acc != null) {
					return new Value(Type.String, acc.getCorrAccount());
				}
				return null;
			}
		},
		Phone {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				return new Value(Type.String, person.getPhone());
			}
		},
		INN {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				Account acc = person.getAccount();
				if (acc != null) {
					return new Value(Type.String, acc.getInn());
				}
				return null;
			}
		},
		OKONH {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				Account acc = person.getAccount();
				if (acc != null) {
					return new Value(Type.String, acc.getOkonh());
				}
				return null;
			}
		},
		OKPO {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				Account acc = person.getAccount();
				if (acc != null) {
					return new Value(Type.String, acc.getOkpo());
				}
				return null;
			}
		},
		VIP {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				return new Value(Type.String, person.getVip());
			}
		},
		/**
		 * Returns the text before the first '/' of the combined INN, e.g. "7701/7702" gives
		 * "7701". Without a slash the INN Value is wrapped as it is.
		 */
		INNOnly {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				Value value = Fields.INN.value(person, jurPerson, context);
				if (value != null) {
					String str = value.toString();
					int index = str.indexOf('/');
					if (index != -1) {
						return new Value(Type.String, str.substring(0, index));
					}
					return new Value(Type.String, value);
				}
				return null;
			}
		},
		/**
		 * Returns the text after the first '/', e.g. "7701/7702" gives "7702". It returns null
		 * when there is no slash or the slash is the last character.
		 */
		KPP {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				Value value = Fields.INN.value(person, jurPerson, context);
				if (value != null) {
					String str = value.toString();
					int index = str.indexOf('/');
					int len = str.length();
					if (index != -1) {
						index++;
						if (index < len) {
							return new Value(Type.String, str.substring(index));
						}
					}
				}
				return null;
			}
		}, INNKPP {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				return Fields.INN.value(person, jurPerson, context);
			}
		}, FeedbackPhones {
			@Override
			public Value value(Person person, boolean jurPerson, Context context) {
				StringBuilder sb = new StringBuilder();
				
				for (Person firm : Persons.getOwnFirms()) {
					sb.append(firm.getPhone());
				}
				
				return new Value(Type.String, sb.toString());
			}
			
		};

		/**
		 * Called by getValue with the storage's person and flag. Account-based constants return
		 * null when the person has no Account.
		 */
		public abstract Value value(Person person, boolean jurPerson, Context context);
	}
}
