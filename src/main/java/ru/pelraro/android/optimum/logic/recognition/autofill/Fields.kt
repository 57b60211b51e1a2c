package ru.pelraro.android.optimum.logic.recognition.autofill

/**
 * Типы полей формы. Используются для определения, где искать данные.
 */
internal enum class Fields {
	/**
	 * Поле с атрибутом клиента.
	 * @see FaceAttributeFieldQueryPart
	 */
	FaceAttributes {
		// Each constant maps a field kind to the query part that knows which table holds its
		// attribute.
		override fun evaluate(data: FieldData): BaseAttributeFieldQueryPart {
			return FaceAttributeFieldQueryPart(data)
		}
	},

	/**
	 * Поле с атрибутом позиции.
	 * @see ItemAttributeFieldQueryPart
	 */
	ItemAttributes {
		override fun evaluate(data: FieldData): BaseAttributeFieldQueryPart {
			return ItemAttributeFieldQueryPart(data)
		}
	},

	/**
	 * Поле с атрибутом документа.
	 * @see DocumentAttributeFieldQueryPart
	 */
	DocAttributes {
		override fun evaluate(data: FieldData): BaseAttributeFieldQueryPart {
			return DocumentAttributeFieldQueryPart(data)
		}
	};

	/**
	 * Получаем требуемую имплементация для текущего типа данного поля.
	 *
	 * @param data Данные поля формы распознавания, которые необходимы для заполнения значения.
	 * @return Имплементация.
	 */
	abstract fun evaluate(data: FieldData): BaseFieldQueryPart

	companion object {
		/**
		 * Находим значение [Fields] по имени.
		 *
		 * @param name Имя значения.
		 * @return Значение типа.
		 */
		fun find(name: String): Fields? {
			val nameLowered = name.lowercase()
			// Lookup ignores case, so "itemattributes" finds ItemAttributes; unknown names give
			// null.
			return values().firstOrNull { it.name.lowercase() == nameLowered }
		}
	}
}
