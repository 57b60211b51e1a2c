/*
 * Builds binders from a class's annotations by walking the class and then each superclass,
 * subclass first. mapClass joins the field binders from mapFields with the method binders from
 * mapMethods, which receives the field map so a method and a field cannot share one name.
 * mapIncludes and mapInit make the same upward walk for DatabaseInclude fields and for the first
 * DatabaseInit method.
 */
package ru.pelraro.android.optimum.database.persistent.reflect;

import java.io.InvalidClassException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.pelraro.android.optimum.database.persistent.reflect.binders.DataBinder;
import ru.pelraro.android.optimum.database.persistent.reflect.binders.FieldDataBinder;
import ru.pelraro.android.optimum.database.persistent.reflect.binders.MethodDataBinder;

public class ReflectionUtils {

	/**
	 * Maps each primitive class to its wrapper for isSameType; void is absent, so it maps to null.
	 */
	private static final Map<Class<?>, Class<?>> map = new HashMap<Class<?>, Class<?>>();
	
	static {
		map.put(boolean.class, Boolean.class);
		map.put(byte.class, Byte.class);
		map.put(short.class, Short.class);
		map.put(char.class, Character.class);
		map.put(int.class, Integer.class);
		map.put(long.class, Long.class);
		map.put(float.class, Float.class);
		map.put(double.class, Double.class);
	}
	
	/**
	 * Result order: all field binders first, in hash map order, then method binders by descending
	 * priority.
	 */
	public static DataBinder[] mapClass(Class<?> c) {
		HashMap<String, DataBinder> fields = mapFields(c);
		List<DataBinder> methods = mapMethods(c, fields);
		methods.addAll(0, fields.values());
		
		return methods.toArray(new DataBinder[] {});
	}

	/**
	 * Adds every DatabaseInclude field, with no deduplication; each binder is named by the
	 * annotation prefix and typed by the field.
	 */
	public static DataBinder[] mapIncludes(Class<?> c) {
		List<DataBinder> fields = new ArrayList<DataBinder>();
		
		while (true) {
			Field[] ff = c.getDeclaredFields();
			
			for (Field f : ff) {
				DatabaseInclude dif = 
						f.getAnnotation(DatabaseInclude.class);

				if (dif != null) {
					FieldDataBinder binder = new FieldDataBinder(
							dif.prefix(),
							f.getType(),
							f);

					fields.add(binder);
				}
			}
			
			c = c.getSuperclass();
			if (c == null)
				break;
		}
		
		return fields.toArray(new DataBinder[fields.size()]);
	}

	/**
	 * Returns the first DatabaseInit method found, subclass before superclasses, or null if none;
	 * exceptions while reading a class are ignored.
	 */
	public static MethodDataBinder mapInit(Class<?> cur) {
		MethodDataBinder dm = null;

		do {
			try {
				Method[] methods = cur.getDeclaredMethods();

				for (Method method : methods) {
					DatabaseInit di = method
							.getAnnotation(DatabaseInit.class);
		
					if (di != null) {
						dm = new MethodDataBinder(null, null);
						dm.setInit(method);
						return dm;
					}
				}

			} catch (Throwable t) {
			}

			cur = cur.getSuperclass();
		} while (cur != null);

		return null;
	}

	/**
	 * The direct superclass must be parameterized with a class first argument, or a cast throws;
	 * for A extends Base<User> this returns User.
	 */
	static Class<?> getGenericParameterClass(Class<?> clazz) {
		Type superclass = clazz.getGenericSuperclass();
		ParameterizedType type = (ParameterizedType) superclass;
		return (Class<?>) type.getActualTypeArguments()[0];
	}
	public static Class<?> getGenericParameterClass(Object crudContract) {
		return getGenericParameterClass(crudContract.getClass());
	}

	/**
	 * Sees only fields declared on this class itself; a missing name throws NoSuchFieldException,
	 * and a non-static field yields 0.
	 */
	public static int getStaticFieldIntValue(Class<?> clazz, String fieldName)
			throws SecurityException,
			NoSuchFieldException, IllegalArgumentException,
			IllegalAccessException {
		Field f = clazz.getDeclaredField(fieldName);
		if (Modifier.isStatic(f.getModifiers())) {
			return f.getInt(null);
		}

		return 0;
	}

	public static <C> String getTable(Class<C> crudClass)
			throws InvalidClassException {

		DatabaseTable dt = crudClass.getAnnotation(DatabaseTable.class);
		
		return dt != null ? dt.name() : null;
	}
	
	/**
	 * Boxes primitives first, so int and Integer match; void, absent from the map, matches
	 * nothing.
	 */
	public static boolean isSameType(Class<?> t1, Class<?> t2) {
		Class<?> cls1 = t1.isPrimitive() ? map.get(t1) : t1;
		Class<?> cls2 = t2.isPrimitive() ? map.get(t2) : t2;

		if (cls1 == null || cls2 == null)
			return false;

		return cls1.equals(cls2);
	}

	/**
	 * Merges methods that share a name into one binder, so a getter and setter fill the same
	 * binder, ordered by its first method's priority.
	 */
	private static List<DataBinder> mapMethods(Class<?> clazz, HashMap<String, DataBinder> fields) {
		HashMap<String, DataBinder> map = new HashMap<String, DataBinder>();
		TreeMap<Integer, List<DataBinder>> tree = 
				new TreeMap<Integer, List<DataBinder>>(new Comparator<Integer>() {
					// Priorities 5, 0 and -2 come out as 5, 0, -2; equal priorities share one list
					// in discovery order.
					@Override
					public int compare(Integer object1, Integer object2) {
						// by descending
						return object2 - object1;
					}
				});
		
		int methodCount = 0;
		
		do{
			try {
				Method[] methods = clazz.getDeclaredMethods();

				// ищем методы с анотацией DatabaseMethod
				for (Method method : methods) {
					DatabaseMethod dm = method
							.getAnnotation(DatabaseMethod.class);

					if (dm != null) {
						// A name already taken by a field is rejected with IllegalStateException.
						DataBinder binder = fields.get(dm.name());
						// нельзя использовать одно имя и для метода, и для поля!
						if (binder != null)
							throw new IllegalStateException("Data binding collision in "
									+ clazz.getName() + " : field " + binder
									+ ", method " + method.getName());

						// The first method seen for a name fixes the binder's type and priority;
						// later ones only attach a getter or setter.
						MethodDataBinder db = (MethodDataBinder) map.get(dm.name());
						if (db == null) {
							db = new MethodDataBinder(dm.name(), dm.type());
							List<DataBinder> list = tree.get(dm.priority());
							if (list == null) {
								list = new ArrayList<DataBinder>();
								tree.put(dm.priority(), list);
							}
							
							list.add(db);

							++methodCount;
						}

						if (isSetter(method)) {
							db.setSetter(method);
						}

						if (isGetter(method)) {
							db.setGetter(method);
						}

						map.put(dm.name(), db);
					}
				}
			} catch (IllegalStateException e) {
				// Rethrown so a collision escapes the catch-all below, which otherwise skips a
				// class that fails to reflect.
				throw e;
			} catch (Throwable e) {
			}

			clazz = clazz.getSuperclass();
		} while (clazz != null);

		// собираем методы в порядке приоритета
		List<DataBinder> list = new ArrayList<DataBinder>(methodCount);
		
		if (methodCount > 0) {
			map.clear();
			for (Integer key : tree.keySet()) {
				list.addAll(tree.get(key));
			}
			
			tree.clear();
		}
		
		return list;
	}
	
	/**
	 * Maps names to field binders; an already mapped name is skipped, so a subclass field hides a
	 * superclass field with that name.
	 */
	private static HashMap<String, DataBinder> mapFields(Class<?> clazz) {
		HashMap<String, DataBinder> map = new HashMap<String, DataBinder>();

		do {
			Field[] fields = clazz.getDeclaredFields();

			for (Field f : fields) {
				DatabaseField dba = f.getAnnotation(DatabaseField.class);

				if (dba != null && map.get(dba.name()) == null) {
					Class<?> type = dba.type();

					// The NULL marker class means the field's declared type is used instead.
					if (type == DatabaseField.NULL.class) {
						type = f.getType();
					}

					FieldDataBinder binder = 
							new FieldDataBinder(dba.name(), type, dba.pk(), 
							dba.insert(), dba.update(), f);
					DateField df = f.getAnnotation(DateField.class);
					if (df != null) {
						binder.setTimeZone(df.timeZone());
					}
					
					map.put(binder.name(), binder);
				}
			}

			clazz = clazz.getSuperclass();
		} while (clazz != null);

		return map;
	}
	
	/**
	 * Getter shape: the name starts with get, it takes no parameters and it returns a non-void
	 * value.
	 */
	private static boolean isGetter(Method method) {
		String name = method.getName();

		// проверяем по очереди признаки геттера
		if (!name.startsWith("get")) {
			return false;
		}

		if (method.getParameterTypes().length != 0) {
			return false;
		}

		if (void.class.equals(method.getReturnType())) {
			return false;
		}

		return true;
	}

	/**
	 * Setter shape: the name starts with set and it takes exactly one parameter; the return type
	 * is not checked.
	 */
	private static boolean isSetter(Method method) {
		String name = method.getName();

		// можно ещё добавить check return type - все сеттеры возращают void
		if (!name.startsWith("set")) {
			return false;
		}

		if (method.getParameterTypes().length != 1) {
			return false;
		}

		return true;
	}
}
