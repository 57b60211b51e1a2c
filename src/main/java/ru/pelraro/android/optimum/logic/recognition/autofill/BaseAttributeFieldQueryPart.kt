package ru.pelraro.android.optimum.logic.recognition.autofill

/**
 * Базовая имплементация части поля запроса на заполнение, содержащая идентификатор атрибута и значение.
 */
internal abstract class BaseAttributeFieldQueryPart(
		val data: FieldData,
		val prefix: String,
		val attrId: String = data.id.substring(1, data.id.length - 1)
) : BaseFieldQueryPart() {

	/**
	 * Title is prefix plus the trimmed id, e.g. "Doc" and id "[12]" give "Doc12"; it serves as the
	 * SQL table alias, so it must be unique per field in one query.
	 */
	override val title: String = prefix + attrId

	override fun value(): String {
		// Builds the column expression from the alias and, for Number only, replaces a missing row
		// with 0.0.
		return data.type.maybeWrapNull(data.type.sql(title))
	}

	/**
	 * Тип значения поля формы.
	 */
	enum class ValueType {
		/**
		 * Десятичное число.
		 */
		Number {
			override fun sql(title: String): String {
				return "CAST($title.AttrText AS FLOAT)"
			}

			override fun maybeWrapNull(value: String): String {
				// LEFT JOIN leaves the column null when no attribute row exists; 0.0 keeps numeric
				// results defined.
				return "IFNULL($value, 0.0)"
			}
		},
		/**
		 * Строка.
		 */
		String {
			override fun sql(title: String): String {
				return "$title.AttrText"
			}
		},
		/**
		 * Идентификатор значения.
		 */
		ValueId {
			override fun sql(title: String): String {
				return "$title.AttrValueID"
			}
		};

		/**
		 * Получаем код SQL требуемый для получения значения в зависимости от типа.
		 *
		 * @param title Заголовок поля.
		 * @return Код запроса.
		 */
		abstract fun sql(title: String): String

		/**
		 * В случае, если значение может принимать значение [null], возвращает замещающий [null] код.
		 *
		 * @param value Код запроса.
		 * @return Код запроса.
		 */
		open fun maybeWrapNull(value: String): String {
			return value
		}

		companion object {
			/**
			 * Находим значение [ValueType] по имени.
			 *
			 * @param name Имя значения.
			 * @return Значение типа.
			 */
			fun find(name: String): ValueType? {
				val nameLowered = name.lowercase()
				// Matching ignores case, so "number" and "NUMBER" both give Number; an unknown
				// name gives null.
				return values().firstOrNull { it.name.lowercase() == nameLowered }
			}
		}
	}
}
