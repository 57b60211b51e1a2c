package ru.pelraro.android.optimum.baseui.search;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.ISearchable;

/**
 * Case-insensitive word matching: an element matches when every query word appears somewhere in
 * its search text.
 */
public class MatchFinder {

	/**
	 * Разделяет на слова. Слова формируют новый массив, приводятся к
	 * нижнему регистру.
	 * 
	 */
	public static ArrayList<String> splitQuery(String query) {
		ArrayList<String> words = new ArrayList<>();
		// Splits on single spaces only, so runs of spaces give empty parts, and those are dropped
		// below.
		String[] src = query.split(" ");
		for (String string : src) {
			string = string.trim();
			if(string.length() > 0)
				words.add(string.toLowerCase());
		}
		
		return words;
	}
	
	/**
	 * Проверяет каждое слово на наличие в исходной строке. true - если все слова найдены.
	 */
	public static final boolean check(String src, ArrayList<String> words) {
		// Words from splitQuery are already lower-case, so only the source is lowered here. An
		// empty word list matches everything.
		src = src.toLowerCase();
		for (String word : words)
			if(!src.contains(word))
				return false;
		
		return true;
	}

	public static final boolean check(ISearchable element, ArrayList<String> words) {
		return check(element.getSearchData().toLowerCase(), words);
	}
}
