/*
 * Supplies the text for the person placeholders, such as "Person.Address" or "Person.Attribute",
 * each evaluated against one shared InputDataPerson that holds the person, visit and selected
 * agents. The base Storage gets the evaluable fields from createItems and the argument holder from
 * createParams. Each field then reads what it needs from that holder. Fields that need a visit
 * yield null when none was given.
 */
package ru.pelraro.android.optimum.infostring;

import java.util.ArrayList;
import java.util.Collection;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.infostring.Storage;

public class PersonStorage extends Storage<InputDataPerson>{
	/**
	 * One instance is built in the constructor and reused, so every createParams call overwrites
	 * the params left by the previous one.
	 */
	private InputDataPerson _data = null;
	public PersonStorage(Person person,Visit visit, Collection <Integer> selectedAgents){
		_data = new InputDataPerson(person,visit,selectedAgents);
	}
	@SuppressWarnings("unchecked")
	@Override
	protected EvaluableField<InputDataPerson>[] createItems() {
		return Fields.values();
	}
	@Override
	protected InputDataPerson createParams(String[] params) {
		// The placeholder's arguments are attached to the shared holder rather than to a copy,
		// because Attribute reads data.params during evaluation.
		_data.params = params;
		return _data;
	}
	/**
	 * Each constant pairs a tag string with an evaluation over InputDataPerson; values() serves
	 * directly as the item array.
	 */
	private enum Fields implements EvaluableField<InputDataPerson>{
		Address("Person.Address"){
			@Override
			public String evaluate(InputDataPerson data) {
				return data.person.getAddress();
			}
		},
		ResponsibleAgent("Person.Responsible.Name"){
			@Override
			public String evaluate(InputDataPerson data) {
				// Names are joined with ", " and no trailing separator, e.g. three agents A, B, C
				// give "A, B, C"; a null list yields "".
				String result="";
				ArrayList<Person> persons = data.person.getResponsibleAgents(data.selectedAgents);
				if (persons != null)
					for(int i=0; i<persons.size(); i++) {
						result+=persons.get(i).name();
						if(i!=persons.size()-1)
							result+=", ";
					}
				return result;
			}			
		},
		Attribute("Person.Attribute"){
			@Override
			public String evaluate(InputDataPerson data) {
				String value = null;
				// The first argument must be an integer attribute id, e.g. "Person.Attribute" with
				// params {"12"} returns the text of the first value of attribute 12. A missing
				// argument, a non-numeric id, missing attributes or no value all return null, and
				// the first two also log a warning.
				if(data.params!=null && data.params.length>0){
					try{
						int attrId = Integer.parseInt(data.params[0]);
						PersonAttributes attributes = data.person.attributes();
						if(attributes!=null){
							AttributeValue attrValue = attributes.getFirstValue(attrId);
							value  = attrValue != null?attrValue.getText():null;
						}
					} catch (NumberFormatException e) {
						Logger.warn("PersonStorage", String.format("Person.Attribute could not parse Attribute id. Supplied valie is \"%s\"", data.params[0]));
					} 
				}else{
					Logger.warn("PersonStorage", "Person.Attribute variable requires Attribute to be supplied");
				}
				return value;
				
			}			
		},
		VisitStart("Person.Visit.Begin"){
			@Override
			public String evaluate(InputDataPerson data) {
				String result = null;
				if(data.visit!=null)
					result = ToString.dateShortTime(data.visit.getDateBegin());
				return result;
			}},
		VisitEnd("Person.Visit.End"){
			@Override
			public String evaluate(InputDataPerson data) {
				String result = null;
				if(data.visit!=null)
					result = ToString.dateShortTime(data.visit.getDateEnd());
				return result;
			}},
		VisitResult("Person.Visit.Result"){
			@Override
			public String evaluate(InputDataPerson data) {
				String result = null;
				if(data.visit!=null)
					result = data.visit.result();
				return result;
			}},
		Name("Person.Name"){
			@Override
			public String evaluate(InputDataPerson data) {
				return data.person.name();
			}
		};
		
		/**
		 * Key that the placeholder lookup matches; the no-argument constructor falls back to the
		 * constant's own name.
		 */
		private final String _tag;
		
		private Fields(){
			_tag = name();
		}

		private Fields(String tag){
			_tag = tag;
		}

		@Override
		public String tag() {
			return _tag;
		}
	}
}
