/*
 * Holds six display switches for a shelf-analysis report and decides where each starts from. When
 * isConfigure is true, init reads each saved value from the shared Options store, falls back to
 * document-type or agent attributes when none is stored, and every setter writes the new value
 * back. When isConfigure is false, init takes these four from the attributes alone and setters
 * change only memory. The POSM and unknown switches are read from Options in both cases. update
 * copies all six values from another instance without writing to Options.
 */
package ru.pelraro.android.optimum.logic.recognition.realogram

import java.io.Serializable

import ru.pelraro.android.optimum.common.options.OptionValue
import ru.pelraro.android.optimum.logic.DocumentType
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.common.Options

/**
 * Настройки отображения отчета анализа полки.
 *
 */
class RealogramViewSettings(docType: DocumentType) : Serializable {

	enum class FacesShape {
		Circles, Rectangles
	}

	/**
	 * The setter and init use ordinal, not type, so Stacks is saved as 1, not 3.
	 */
	enum class ProductsType(val type: Int) {
		Faces(1),
		Stacks(3)
	}

	val isConfigure = docType.getAttributeValueBoolean(16000264)

	private var _isShowShelves = true
	private var _isShowPOSMs = true
	private var _shapeFaces = FacesShape.Circles
	private var _typeProducts = ProductsType.Faces
	private var _isShowUnknown = true
	private var _isShowIndexes = false


	var isShowShelves: Boolean
		get() = _isShowShelves
		set(value) {
			_isShowShelves = value
			// Persisted only when isConfigure. Booleans are saved as "1" or "0", and init treats
			// any saved value above zero as true.
			if (isConfigure)
				Options.getInstance().set(SHOW_SHELVES, OptionValue(if (value) "1" else "0"))
		}


	var isShowPOSMs: Boolean
		get() = _isShowPOSMs
		set(value) {
			_isShowPOSMs = value
			if (isConfigure)
				Options.getInstance().set(SHOW_POSMS, OptionValue(if (value) "1" else "0"))
		}


	var isShowIndexes: Boolean
		get() = _isShowIndexes
		set(value) {
			_isShowIndexes = value
			if (isConfigure)
				Options.getInstance().set(SHOW_INDEXES, OptionValue(if (value) "1" else "0"))
		}


	var shapeFaces: FacesShape
		get() = _shapeFaces
		set(value) {
			_shapeFaces = value
			if (isConfigure)
				// The ordinal is stored, so reordering the enum constants changes what already
				// saved values mean.
				Options.getInstance().set(SHAPE_FACES, value.ordinal)
		}


	var typeProducts: ProductsType
		get() = _typeProducts
		set(value) {
			_typeProducts = value
			if (isConfigure)
				Options.getInstance().set(TYPE_PRODUCTS, value.ordinal)
		}


	var isShowUnknown: Boolean
		get() = _isShowUnknown
		set(value) {
			_isShowUnknown = value
			if (isConfigure)
				Options.getInstance().set(SHOW_UNKNOWN, OptionValue(if (value) "1" else "0"))
		}


	/**
	 * init treats a negative result as nothing stored, which is why the default is -1 and not 0 (0
	 * means a saved false).
	 */
	private fun getSavedValue(name: String, defaultValue: Int = -1): Int =
		Options.getInstance().get(name, OptionValue(defaultValue)).integer


	init {
		if (isConfigure) {
			var value = getSavedValue(SHOW_SHELVES)
			// A saved 1 gives true and a saved 0 gives false. Only a negative value falls back to
			// the negated document-type attribute.
			_isShowShelves = when {
				value < 0 -> !docType.getAttributeValueBoolean(16000228)
				else -> value > 0
			}

			value = getSavedValue(SHOW_INDEXES)
			_isShowIndexes = when {
				value < 0 -> docType.getAttributeValueBoolean(16000186)
				else -> value > 0
			}

			_shapeFaces = getSavedValue(SHAPE_FACES).let { selection ->
				FacesShape.values().getOrNull(selection) ?: when {
					Persons.getAgentAttributeBoolean(16000157, false) -> FacesShape.Rectangles
					else -> FacesShape.Circles
				}
			}

			_typeProducts = getSavedValue(TYPE_PRODUCTS).let { selection ->
				ProductsType.values().getOrNull(selection) ?: when {
					Persons.getAgentAttributeBoolean(16000265, false) -> ProductsType.Stacks
					else -> ProductsType.Faces
				}
			}
		} else {
			_isShowShelves = !docType.getAttributeValueBoolean(16000228)
			_isShowIndexes = docType.getAttributeValueBoolean(16000186)
			_shapeFaces = if (Persons.getAgentAttributeBoolean(16000157, false)) FacesShape.Rectangles else FacesShape.Circles
			_typeProducts = if (Persons.getAgentAttributeBoolean(16000265, false)) ProductsType.Stacks else ProductsType.Faces
		}
		// This runs after both branches, so it ignores isConfigure. With nothing saved, POSMs
		// start hidden (-1 is not above zero), and unknowns start shown because of the default 1.
		_isShowPOSMs = getSavedValue(SHOW_POSMS) > 0
		_isShowUnknown = getSavedValue(SHOW_UNKNOWN, 1) > 0
	}


	/**
	 * Assigns the backing fields directly, bypassing the setters, so nothing is persisted. Another
	 * instance's private fields are reachable because they belong to the same class.
	 */
	fun update(settings: RealogramViewSettings) {
		_isShowShelves = settings._isShowShelves
		_isShowIndexes = settings._isShowIndexes
		_shapeFaces = settings._shapeFaces
		_typeProducts = settings._typeProducts
		_isShowPOSMs = settings._isShowPOSMs
		_isShowUnknown = settings._isShowUnknown
	}

	companion object {

		private const val PREFIX = "RealogramViewSettings"

		private const val SHOW_SHELVES = "$PREFIX:ShowShelves"
		private const val SHOW_POSMS = "$PREFIX:ShowPOSMs"
		private const val SHAPE_FACES = "$PREFIX:FacesShape"
		private const val TYPE_PRODUCTS = "$PREFIX:ProductsType"
		private const val SHOW_UNKNOWN = "$PREFIX:ShowUnknown"
		private const val SHOW_INDEXES = "$PREFIX:ShowIndexes"

	}
}
