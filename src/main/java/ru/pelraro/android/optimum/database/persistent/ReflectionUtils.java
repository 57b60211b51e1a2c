/*
 * Builds, by reflection, the DataBinder objects that tie a class's annotated fields and methods to
 * named columns, walking the given class and then each superclass. mapClass joins the field
 * binders from mapFields with the method binders from mapMethods. The field map is passed into
 * mapMethods so that a column claimed by both a field and a method stops mapping with a
 * RuntimeException. mapLinkedFields separately gathers fields marked LinkedByPrimaryKey, and
 * getTable reads the table name from PersistentObject. The remaining helpers classify getters and
 * setters and read a generic argument or a static int.
 */
package ru.pelraro.android.optimum.database.persistent;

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

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.LinkedByPrimaryKey;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;

public class ReflectionUtils {
	/**
	 * All field binders come before all method binders in the result. Field binders follow HashMap
	 * iteration order, which is unspecified. Method binders are ordered by descending priority.
	 */
	public static DataBinder [] mapClass(Class<?> clas, String colPrefix){
		/*
		 * FIELD MAPPING 
		 */
		
		HashMap<String, DataBinder> 
			dataBinders = mapFields(clas);
		
		/*
		 * METHOD MAPPING
		 * 
		 * We need to make sure, that methods will be executed
		 * in the proper order, which is defined for this
		 * method as the 'priority' parameter
		 */
		List<DataBinder> dBList = mapMethods(clas, dataBinders);
		
		//we prefer to set fields first
		dBList.addAll(0, dataBinders.values());
		
		DataBinder[] resultDBs = new DataBinder[dBList.size()];
		dBList.toArray(resultDBs);
		return resultDBs;
	}
	
	/**
	 * Gathers one MethodDataBinder per column, so a getter and a setter annotated with the same
	 * column share one binder. The class itself is scanned before its superclasses, so the first
	 * method met for a column fixes that binder's type and priority bucket.
	 */
	private static List<DataBinder> mapMethods(Class<?> clas, HashMap<String, DataBinder> alreadyMappedColumns){
		HashMap<String, MethodDataBinder> methodDataBinders
			= new HashMap<>();
		int countMethodDataBinders = 0;
		// higher priority first
		TreeMap<Integer, List<MethodDataBinder>> methodDataBindersByPriority 
			= new TreeMap<>(new Comparator<Integer>(){
				@Override
				public int compare(Integer lhs, Integer rhs) {
					return rhs - lhs;
				}});
		do{			
			Method methods[] =
				clas.getDeclaredMethods();
			for(Method method : methods){
				PersistentObjectMethod 
					idBinder = method
						.getAnnotation(PersistentObjectMethod.class);
				if(idBinder != null){
					MethodDataBinder methodDataBinder;
					// A column already bound by a field may not also be bound by a method, even
					// when the method comes from a superclass.
					if(alreadyMappedColumns.get(idBinder.column()) != null){
						throw new RuntimeException("Data binding collision "
								+ "in " + clas.getName()
								+ " : field "
									+ alreadyMappedColumns.get(idBinder.column())
								+ ", method "
									+ method.getName());
					}
					// A binder is created and placed in its priority bucket only on the first
					// method for that column, so each column appears in exactly one bucket.
					if( (methodDataBinder = methodDataBinders.get(idBinder.column())) 
							== null){
						methodDataBinder =
							new MethodDataBinder(idBinder.column(),
									idBinder.type());					
						List<MethodDataBinder> listMDBs;
						List<MethodDataBinder> priorityMDBList =
							methodDataBindersByPriority.get(idBinder.priority());
						if(priorityMDBList != null){
							listMDBs = priorityMDBList;
						}else{
							listMDBs = new ArrayList<>();
							methodDataBindersByPriority.put(idBinder.priority(),
									listMDBs);
						}
						listMDBs.add(methodDataBinder);
						countMethodDataBinders++;
					}					
					// The name prefixes differ, so a method is at most one of getter or setter. An
					// annotated method that is neither still creates the binder but attaches
					// nothing to it.
					if(isSetter(method))
						methodDataBinder.setSetter(method);
					if(isGetter(method))
						methodDataBinder.setGetter(method);
					methodDataBinders.put(idBinder.column(), methodDataBinder);
				}
			}
		}while((clas = clas.getSuperclass()) != null);
		
		List<DataBinder> methodDataBindersList =
			new ArrayList<>(countMethodDataBinders);
		
		// Flattens the buckets in descending priority; within one priority the order is the order
		// the methods were found.
		if(countMethodDataBinders > 0){
			methodDataBinders.clear();
			for(Integer key : methodDataBindersByPriority.keySet())				
				methodDataBindersList.addAll(methodDataBindersByPriority.get(key));
			methodDataBindersByPriority.clear();
		}
		return methodDataBindersList;
	}
	
    /**
     * A field binder's name comes from the annotation, not the Java field name. The first field
     * found with a name wins, so a subclass field hides a superclass field mapped to the same
     * column.
     */
    private static HashMap<String,DataBinder> mapFields(Class<?> clas) {
        HashMap<String,DataBinder> dataBinders = new HashMap<>();

        do {
            Field[] fields = clas.getDeclaredFields();

            for (Field field : fields) {
                DatabaseField idBinder = field.getAnnotation(DatabaseField.class);
                if (idBinder != null) {
                    DataBinder dataBinder = dataBinders.get(idBinder.name());
                    if (dataBinder == null) {
                        Class<?> type = idBinder.type();
                        // The NULL sentinel means no type was given, so the declared type is used:
                        // @DatabaseField(name="id") on a long field yields long.class.
                        if (type == DatabaseField.NULL.class) {
                            type = field.getType();
                        }
                        dataBinder = new FieldDataBinder(
                                idBinder.name(), type, field);
                        dataBinders.put(dataBinder.name(), dataBinder);
                    }
                }
            }
            clas = clas.getSuperclass();
        } while (clas != null);

        return dataBinders;
    }
	
    /**
     * Each binder holds only the Field, with null name and null type. Subclass fields come before
     * inherited ones.
     */
    public static DataBinder[] mapLinkedFields(Class<?> clas) {
        ArrayList<FieldDataBinder> recordsDataBinders = new ArrayList<>(2);

        do {
            Field[] fields = clas.getDeclaredFields();

            for (Field field : fields) {
                LinkedByPrimaryKey morphRecordsField
                        = field.getAnnotation(LinkedByPrimaryKey.class);
                if (morphRecordsField != null) {
                    recordsDataBinders.add(
                            new FieldDataBinder(null, null, field));
                }
            }

            clas = clas.getSuperclass();
        } while(clas != null);

        DataBinder[] result = new DataBinder[recordsDataBinders.size()];
        recordsDataBinders.toArray(result);
        return result;
    }
	
    static <C> String getTable(Class<C> clas) throws InvalidClassException {
        PersistentObject persistentObject = clas
                .getAnnotation(PersistentObject.class);
        if (persistentObject == null) {
            throw new InvalidClassException(clas.getName());
        }
        return persistentObject.table();
    }
	
    /**
     * Requires a "get" prefix, no parameters and a non-void return; a method named just "get" that
     * returns a value also passes.
     */
    static boolean isGetter(Method method) {
        if (!method.getName().startsWith("get")) {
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
     * Only the "set" prefix and exactly one parameter are checked; the return type may be
     * anything.
     */
    static boolean isSetter(Method method) {
        if (!method.getName().startsWith("set")) {
            return false;
        }
        return method.getParameterTypes().length == 1;
    }
    /**
     * Generic stuff 
     */
	
    /**
     * Returns class of first generic parameter of
     * given class object e.g. T for
     * ParentClass extends DataBaseInitializer<T>
     * true parent class is to be passed.
     */
    public static Class<?> getGenericParameterClass(Class<?> clas){
        // For class A extends B<String> this returns String.class. A superclass without type
        // arguments, or a first argument that is a type variable or a parameterized type, fails
        // with ClassCastException.
        ParameterizedType type =
                (ParameterizedType)clas.getGenericSuperclass();
        return (Class<?>)type.getActualTypeArguments()[0];
    }
	
    /**
     * Uses the object's runtime class, so that class's direct superclass must be the parameterized
     * one.
     */
    public static Class<?> getGenericParameterClass(Object object){
        return getGenericParameterClass(object.getClass());
    }

    public static int getStaticFieldIntValue(Class<?> clas, String fieldName) throws SecurityException,
            NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // Only fields declared on clas itself are found, not inherited ones. A non-static field
        // yields 0 instead of an error.
        Field field = clas.getDeclaredField(fieldName);
        return Modifier.isStatic(field.getModifiers()) ? field.getInt(null)
                : 0;
    }
}
