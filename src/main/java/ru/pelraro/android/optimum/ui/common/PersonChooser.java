package ru.pelraro.android.optimum.ui.common;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.logic.Person;

/**
 * When a person is chosen, writes that person's short name into the bound property; the rest of
 * the choosing is done by ValueChooser.
 */
public class PersonChooser extends ValueChooser<Person>
{
	public PersonChooser(String caption, ArrayList<Person> items,
			Person selected, PropertiesItem prop)
	{
		super(caption, items, selected, prop);
	}

	@Override
	protected void setPropertiesValue(Person item)
	{
		_property.setValue(item.getShortName());
	}
}
