package ru.pelraro.android.optimum.core.keyboard;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Фильтр ввода для числовых значений с заданным шаблоном:<br>
 * 1. Целая часть - 8 разрядов<br>
 * 2. Дробная часть - 3 разряда<br>
 * 3. Разделитель целой части и дробной - точка<br>
 * 4. Знак отрицания (только один, только спереди)<br>
 * 
 * Пробельные символы из источника изменений удаляются.
 * При нарушении шаблона изменение отклоняется: вставка не выполняется, а при удалении удаляемая часть сохраняется.
 */
public class AmountInputFilter implements InputFilter {
	private Pattern _pattern;

	public AmountInputFilter() {
		// Two alternatives: a bare 0 with up to 3 decimals, or an optional minus and 1 to 8
		// integer digits with up to 3 decimals. The second also matches "" and "-" so partial
		// input can be typed. For example, "12345678.123" passes and "123456789" fails.
		_pattern = Pattern.compile("(^0(\\.\\d{0,3})?$|^-?([0-9]{1,8}(\\.\\d{0,3})?)?$)");
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String newSource = source.subSequence(start, end).toString();
		// Whitespace is stripped before validation, so a pasted "1 000" is checked as "1000".
		newSource = newSource.replaceAll("\\s+", "");
		
		// Builds the text as it would look after the edit.
		String result = (dest.subSequence(0, dstart) + newSource + dest.subSequence(dend, dest.length()));
		if (result.isEmpty() || _pattern.matcher(result).matches())
			return newSource;
		
		// An empty source means a deletion, so returning the deleted span keeps the text
		// unchanged.
		return source.length() > 0 ? "" : dest.subSequence(dstart,  dend).toString();
	}
}
