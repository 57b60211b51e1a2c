package ru.pelraro.android.optimum.persistent;

/**
 * По дизайну, любой мэппер, задействованный в DbContext'е должен работать с DbObject-объектами.
 * Чтобы не объявлять класс-обертку для строк и примитивных типов, производится такая обертка внутри мэппера.
 */
public class StringMapper  extends PrimitiveTypeMapper<String>{
}
