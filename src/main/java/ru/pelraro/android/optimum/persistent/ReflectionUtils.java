/*
 * Builds binders between database columns and class members by reading annotations on a class and
 * on each of its superclasses. mapClass puts the DatabaseField binders first, then the
 * PersistentObjectMethod binders grouped by descending priority. A column bound by both a field
 * and a method is rejected. Helpers return the table name, the LinkedByPrimaryKey fields, the
 * first generic type argument of a subclass, and static int constants.
 */
package ru.pelraro.android.optimum.persistent;

import java.io.InvalidClassException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import ru.pelraro.android.optimum.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.persistent.reflect.LinkedByPrimaryKey;
import ru.pelraro.android.optimum.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.persistent.reflect.PersistentObjectMethod;

public class ReflectionUtils {

	/**
	 * Использует аннотации у db и bo для мэпинга по данным из различных источников
	 */
	public static DataBinder[] mapClass(Class<?> c, String stateColumn) {
		// Fields are mapped first because mapMethods checks each method column against them for
		// collisions.
		HashMap<String, DataBinder> fields = mapFields(c);
		List<DataBinder> methods = mapMethods(c, fields);

		// Field binders go ahead of method binders, but their order among themselves follows
		// HashMap iteration.
		methods.addAll(0, fields.values());
		DataBinder[] result = new DataBinder[methods.size()];
		methods.toArray(result);

		return result;
	}

	// Связывает аннотированные методы; списки упорядочены по убыванию приоритета
	private static List<DataBinder> mapMethods(
			Class<?> c, HashMap<String, DataBinder> fields) {
		int count = 0;
		HashMap<String, MethodDataBinder> tmpMap = new HashMap<String, MethodDataBinder>();
		// The reversed comparator makes keySet iterate from highest priority down, e.g. priorities
		// 5 and 1 give 5 then 1.
		TreeMap<Integer, List<DataBinder>> tmpList = new TreeMap<Integer, List<DataBinder>>(new Comparator<Integer>(){

			@Override
			public int compare(Integer object0, Integer object1) {
				return object1 - object0;
			}});
		// The walk starts at c and climbs superclasses, so subclass declarations are seen first.
		do {
			for (Method m : c.getDeclaredMethods()) {
				PersistentObjectMethod pom = m
						.getAnnotation(PersistentObjectMethod.class);
				if (pom != null) {
					DataBinder invoker = fields.get(pom.column());
					if (invoker != null) {
						throw new RuntimeException("Data binding collision in "
								+ c.getName() + " : field " + invoker
								+ ", method " + m.getName());
					}
					// A getter and setter for the same column share one binder. Its priority slot
					// is taken from the first method met.
					MethodDataBinder method = tmpMap.get(pom.column());
					if (method == null) {
						method = new MethodDataBinder(pom.column(), pom
								.type());
						List<DataBinder> l = tmpList.get(pom.priority());
						if (l == null) {
							l = new ArrayList<DataBinder>();
							tmpList.put(pom.priority(), l);
						}
						l.add(method);
						++count;
					}
					// A method that is neither getter nor setter still creates a binder, just
					// without an accessor.
					if (isSetter(m))
						method.setSetter(m);
					if (isGetter(m))
						method.setGetter(m);
					tmpMap.put(pom.column(), method);
				}
			}
		} while ((c = c.getSuperclass()) != null);
		// The priority groups are flattened into one list in descending order.
		List<DataBinder> methods = new ArrayList<DataBinder>(count);
		if (count > 0) {
			tmpMap.clear();
			for (Integer p: tmpList.keySet())
				methods.addAll(tmpList.get(p));
			tmpList.clear();
		}

		return methods;
	}

	// Создаёт список полей прривязки класса.
	private static HashMap<String, DataBinder> mapFields(Class<?> c) {
		HashMap<String, DataBinder> fields = new HashMap<String, DataBinder>();

		do {
			for (Field f : c.getDeclaredFields()) {
				DatabaseField dbf = f.getAnnotation(DatabaseField.class);
				if (dbf != null) {
					DataBinder method = fields.get(dbf.name());
					// The first field with a given column name wins, so a subclass field hides a
					// same-named superclass field.
					if (method == null) {
						Class<?> type = dbf.type();
						// The NULL marker class means the Java field's own declared type is used.
						if (type == DatabaseField.NULL.class) {
							type = f.getType();
						}
						method = new FieldDataBinder(dbf.name(), type,
								f);
						fields.put(method.name(), method);
					}
				}
			}
		} while ((c = c.getSuperclass()) != null);

		return fields;
	}

	// Определяет первичные ключи для связи по primary key
	public static DataBinder[] mapLinkedFields(Class<?> c) {
		ArrayList<DataBinder> fields = new ArrayList<DataBinder>(2);

		do {
			for (Field f : c.getDeclaredFields()) {
				LinkedByPrimaryKey annotation = f
						.getAnnotation(LinkedByPrimaryKey.class);
				if (annotation != null) {
					// Linked binders carry only the field, with null name and type.
					fields.add(new FieldDataBinder(null, null, f));
				}
			}
		} while ((c = c.getSuperclass()) != null);

		DataBinder[] result = new DataBinder[fields.size()];
		fields.toArray(result);

		return result;
	}

	static <C> String getTable(Class<C> c) throws InvalidClassException {
		PersistentObject ro = c
				.getAnnotation(PersistentObject.class);
		// A class without PersistentObject cannot be mapped to a table.
		if (ro == null) {
			throw new InvalidClassException(c.getName());
		}
		return ro.table();
	}

	// Определяет get-методы маппинга
	static boolean isGetter(Method method) {
		// getName() returning String qualifies. getName(int) or a void getName() does not.
		return (method.getName().startsWith("get")
				&& method.getParameterTypes().length == 0 && !void.class
					.equals(method.getReturnType()));
	}

	// Определяет set-методы маппинга
	static boolean isSetter(Method method) {
		return (method.getName().startsWith("set") && method
				.getParameterTypes().length == 1);
	}

	// тип данных, для параметризованного класса. Используется при закачке
	// примитивов, строк и т.п.
	@SuppressWarnings("rawtypes")
	public static Class<?> getGenericParameterClass(Class<?> mapper) {
		// For StringMapper extending PrimitiveTypeMapper<String> this gives String.class. A
		// non-parameterized direct superclass throws ClassCastException.
		ParameterizedType pt = (ParameterizedType)mapper.getGenericSuperclass(); 
		return (Class) pt.getActualTypeArguments()[0];
	}
	
	public static Class<?> getGenericParameterClass(Object object) {
		return getGenericParameterClass(object.getClass());
	}
	
    public static int getStaticFieldIntValue(Class<?> c, String fieldName) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
    	Field f = c.getDeclaredField(fieldName);
    	int value = 0;
    	// A non-static field is not read, and 0 is returned.
    	if (Modifier.isStatic(f.getModifiers()))
    		value = f.getInt(null);
    	return value;
    }

}
