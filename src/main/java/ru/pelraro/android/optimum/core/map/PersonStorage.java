/*
 * Gives a Storage its named fields, such as "Person.Address" or "Person.Visit.Result", each of
 * which turns one person's data into text. All evaluations share the single InputDataPerson built
 * in the constructor. createParams writes the supplied params into that object and returns it, so
 * each field sees the params of the most recent call.
 */
package ru.pelraro.android.optimum.core.map;

import java.util.ArrayList;
import java.util.Collection;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.infostring.Storage;

public class PersonStorage extends Storage<InputDataPerson> {
	private InputDataPerson _data = null;
	
	private static enum Fields implements Storage.EvaluableField<InputDataPerson>	{
		/**
		 * Address, Name, ResponsibleAgent and Attribute read data.person without a null check, so
		 * the person must be non-null; the visit fields accept a null visit and return null.
		 */
		Address("Person.Address") {
			public String evaluate(InputDataPerson data) {
				return data.person.getAddress();
			}
		},
		
		ResponsibleAgent("Person.Responsible.Name") {
			public String evaluate(InputDataPerson data) {
				String text = "";
				
				// Names are joined with ", " and no trailing separator, e.g. "A, B"; a null list
				// gives an empty string.
				ArrayList<Person> persons = data.person.getResponsibleAgents(data.selectedAgents);
				if (persons != null)
                    for (int i = 0; i < persons.size(); ++i) {
                        text += persons.get(i).name();

                        if (i != persons.size() - 1) {
                            text += ", ";
                        }
                    }
				
				return text;
			}	
		},
		
		Attribute("Person.Attribute") {
			public String evaluate(InputDataPerson data) {
				String text = null;
				
				if (data.params != null && data.params.length > 0) {
					try {
						// Only params[0] is used, as the attribute id. For params {"15"} the
						// result is the text of the first value of attribute 15, or null if there
						// is none; a missing or non-numeric id is logged and gives null.
						int id = Integer.parseInt(data.params[0]);
						
						PersonAttributes pa=data.person.attributes();						
						if(pa != null)
						{
							AttributeValue value = pa.getFirstValue(id);
							if(value != null)
								text = value.getText();
						}				
					} catch (NumberFormatException exc) {
						Logger.warn("PersonStorage", String.format("Person.Attribute could not parse Attribute id. Supplied valie is \"%s\"", data.params[0]));
					}
				} else {
					Logger.warn("PersonStorage", "Person.Attribute variable requires Attribute to be supplied");
				}
				
				return text;
			}	
		},
		
		VisitStart("Person.Visit.Begin") {
			public String evaluate(InputDataPerson data) {
				return data.visit != null ? ToString.dateTimeShort(data.visit.getDateBegin()) : null;
			}
		},
		
		VisitEnd("Person.Visit.End") {
			public String evaluate(InputDataPerson data) {
				return data.visit != null ? ToString.dateTimeShort(data.visit.getDateEnd()) : null;
			}
		},
		
		VisitResult("Person.Visit.Result") {
			public String evaluate(InputDataPerson data) {
				return data.visit != null ? data.visit.result() : null;
			}
		},
		
		Name("Person.Name") {
			public String evaluate(InputDataPerson data) {
				return data.person.name();
			}
		};

		/**
		 * Without an explicit tag, the constant's own name is used; every constant here passes a
		 * tag.
		 */
		private Fields() {
			_tag = this.name();
		}

		private Fields(String tag) {
			_tag = tag;
		}

		@Override
		public String tag() {
			return _tag;
		}

		private final String _tag;
	}
	
	public PersonStorage(Person person, Visit visit, Collection<Integer> selectedAgents) {
		super();
		_data = new InputDataPerson(person, visit, selectedAgents);
	}
	
	@Override
	protected Storage.EvaluableField<InputDataPerson>[] createItems() {
		// values() returns the constants in declaration order.
		return Fields.values();
	}

	@Override
	protected InputDataPerson createParams(String[] params) {
		_data.params = params;
		return _data;
	}
}
