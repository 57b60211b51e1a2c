/*
 * Evaluates functions called from print form templates. Each constant implements evaluate on
 * parameter texts that are already evaluated, and parseParams splits the argument text of a call
 * and evaluates each part through the Form. Words for each language live in the private Language
 * enum, chosen by name with a fallback, and both InWords and getMonth use it. Numbers are spelled
 * by groups of three digits: slavic handles RU and UA, turkic handles KZ and AZ, and MD has its
 * own routine.
 */
package ru.pelraro.android.optimum.printing.printing.form;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Functions of the print form language, written in a template as Name(param, ...): Form.fillFunctions
 * puts the result in place of the call. Texts depend on the form's language (Form.Languages).
 */
public enum Functions {
	/**
	 * InWords(number): the number in words; a fraction is added as hundredths, "... 45/100".
	 */
	InWords {
		@Override
		public String evaluate(String[] params, String language) {
			if (params == null || params.length == 0 || params[0] == null)
				return null;
			BigDecimal number;
			try {
				// Commas become points and spaces are removed, so "1 234,5" parses as 1234.5.
				number = new BigDecimal(params[0].trim().replace(',', '.').replace(" ", ""));
			} catch (NumberFormatException e) {
				// not a number: the call is left to its parameter text
				return null;
			}
			// Rounding half up to two places comes first, so 2.999 becomes 3.00 and is spelled
			// without a fraction.
			number = number.setScale(2, RoundingMode.HALF_UP);
			boolean negative = number.signum() < 0;
			number = number.abs();
			// longValue drops the fraction: for 1234.56, whole is 1234 and hundredths is 56.
			long whole = number.longValue();
			int hundredths = number.subtract(new BigDecimal(whole)).movePointRight(2).intValue();

			StringBuilder result = new StringBuilder();
			// A negative amount gets the minus word before its absolute value, so -3.5 in RU gives
			// "минус три 50/100".
			if (negative)
				result.append(Language.of(language).minus).append(' ');
			result.append(Language.of(language).inWords(whole));
			// Zero hundredths adds nothing, and 5 hundredths is shown as "05/100".
			if (hundredths != 0)
				result.append(' ').append(String.format("%02d", hundredths)).append("/100");
			return result.toString();
		}
	};

	/**
	 * A comma splits parameters wherever it stands, because no quoting is handled.
	 */
	private static final String STOP = ",";

	/**
	 * @param params - values of the parameters, in the order written.
	 * @param language - name of a Form.Languages value.
	 * @return the text to put in place of the call, or null to keep the parameter text.
	 */
	public abstract String evaluate(String[] params, String language);

	/**
	 * Wraps a single parameter in a one-element array.
	 */
	public String evaluate(String param, String language) {
		return evaluate(new String[] { param }, language);
	}

	/**
	 * Splits the text between the braces of a call at commas and evaluates each parameter in the
	 * form (variables and arithmetic).
	 */
	public String[] parseParams(Form form, String params) {
		if (params == null || params.length() == 0)
			return new String[0];
		// split drops trailing empty strings, so "a,b," gives two parameters.
		String[] result = params.split(STOP);
		for (int i = 0; i < result.length; i++) {
			String param = result[i].trim();
			// A parameter the form cannot evaluate, which gives null, keeps its trimmed text.
			String value = form.evaluateExpression(param);
			result[i] = value != null ? value : param;
		}
		return result;
	}

	/**
	 * Name of a month as it stands in a date ("5 марта 2020").
	 * @param month - month index, 0 to 11 as Calendar.MONTH gives it.
	 * @param language - name of a Form.Languages value; unknown or null gives Russian.
	 * @return the name, or an empty string for an index out of range.
	 */
	public static String getMonth(int month, String language) {
		// getMonth(2, "UA") gives "березня".
		String[] months = Language.of(language).months;
		if (month < 0 || month >= months.length)
			return "";
		return months[month];
	}

	/**
	 * Words of the form languages.
	 */
	private enum Language {
		/**
		 * Each constant carries its own word tables and inWords, while minus and months come
		 * through the constructor.
		 */
		RU("минус",
				new String[] { "января", "февраля", "марта", "апреля", "мая", "июня", "июля",
						"августа", "сентября", "октября", "ноября", "декабря" }) {
			// Index 0 is empty, so a zero digit adds no word, because append skips empty strings.
			private final String[] ONES = { "", "один", "два", "три", "четыре", "пять", "шесть",
					"семь", "восемь", "девять" };
			// These female forms are used for the thousands group: "одна тысяча", "две тысячи".
			private final String[] ONES_FEMALE = { "", "одна", "две", "три", "четыре", "пять",
					"шесть", "семь", "восемь", "девять" };
			// Indexed by rest - 10 for values from 10 to 19.
			private final String[] TEENS = { "десять", "одиннадцать", "двенадцать", "тринадцать",
					"четырнадцать", "пятнадцать", "шестнадцать", "семнадцать", "восемнадцать",
					"девятнадцать" };
			// Indexes 0 and 1 are empty because 10 to 19 come from TEENS.
			private final String[] TENS = { "", "", "двадцать", "тридцать", "сорок", "пятьдесят",
					"шестьдесят", "семьдесят", "восемьдесят", "девяносто" };
			private final String[] HUNDREDS = { "", "сто", "двести", "триста", "четыреста",
					"пятьсот", "шестьсот", "семьсот", "восемьсот", "девятьсот" };
			// The rows are thousand, million and billion. The columns are the forms slavic picks:
			// for 1, for 2 to 4, and for 5 to 9, 0 and the teens.
			private final String[][] SCALES = { { "тысяча", "тысячи", "тысяч" },
					{ "миллион", "миллиона", "миллионов" }, { "миллиард", "миллиарда", "миллиардов" } };

			@Override
			String inWords(long number) {
				return slavic(number, "ноль", ONES, ONES_FEMALE, TEENS, TENS, HUNDREDS, SCALES);
			}
		},
		UA("мінус",
				new String[] { "січня", "лютого", "березня", "квітня", "травня", "червня", "липня",
						"серпня", "вересня", "жовтня", "листопада", "грудня" }) {
			private final String[] ONES = { "", "один", "два", "три", "чотири", "п'ять", "шість",
					"сім", "вісім", "дев'ять" };
			private final String[] ONES_FEMALE = { "", "одна", "дві", "три", "чотири", "п'ять",
					"шість", "сім", "вісім", "дев'ять" };
			private final String[] TEENS = { "десять", "одинадцять", "дванадцять", "тринадцять",
					"чотирнадцять", "п'ятнадцять", "шістнадцять", "сімнадцять", "вісімнадцять",
					"дев'ятнадцять" };
			private final String[] TENS = { "", "", "двадцять", "тридцять", "сорок", "п'ятдесят",
					"шістдесят", "сімдесят", "вісімдесят", "дев'яносто" };
			private final String[] HUNDREDS = { "", "сто", "двісті", "триста", "чотириста",
					"п'ятсот", "шістсот", "сімсот", "вісімсот", "дев'ятсот" };
			private final String[][] SCALES = { { "тисяча", "тисячі", "тисяч" },
					{ "мільйон", "мільйони", "мільйонів" }, { "мільярд", "мільярди", "мільярдів" } };

			@Override
			String inWords(long number) {
				return slavic(number, "нуль", ONES, ONES_FEMALE, TEENS, TENS, HUNDREDS, SCALES);
			}
		},
		KZ("минус",
				new String[] { "қаңтар", "ақпан", "наурыз", "сәуір", "мамыр", "маусым", "шілде",
						"тамыз", "қыркүйек", "қазан", "қараша", "желтоқсан" }) {
			private final String[] ONES = { "", "бір", "екі", "үш", "төрт", "бес", "алты", "жеті",
					"сегіз", "тоғыз" };
			// TENS[1] holds ten, because turkic spells 10 to 19 as ten followed by a unit.
			private final String[] TENS = { "", "он", "жиырма", "отыз", "қырық", "елу", "алпыс",
					"жетпіс", "сексен", "тоқсан" };

			@Override
			String inWords(long number) {
				return turkic(number, "нөл", ONES, TENS, "жүз", new String[] { "мың", "миллион", "миллиард" }, true);
			}
		},
		AZ("mənfi",
				new String[] { "yanvar", "fevral", "mart", "aprel", "may", "iyun", "iyul", "avqust",
						"sentyabr", "oktyabr", "noyabr", "dekabr" }) {
			private final String[] ONES = { "", "bir", "iki", "üç", "dörd", "beş", "altı", "yeddi",
					"səkkiz", "doqquz" };
			// As in KZ, index 1 is ten, so 15 is "on beş".
			private final String[] TENS = { "", "on", "iyirmi", "otuz", "qırx", "əlli", "altmış",
					"yetmiş", "səksən", "doxsan" };

			@Override
			String inWords(long number) {
				return turkic(number, "sıfır", ONES, TENS, "yüz", new String[] { "min", "milyon", "milyard" }, false);
			}
		},
		MD("minus",
				new String[] { "ianuarie", "februarie", "martie", "aprilie", "mai", "iunie", "iulie",
						"august", "septembrie", "octombrie", "noiembrie", "decembrie" }) {
			private final String[] ONES = { "", "unu", "doi", "trei", "patru", "cinci", "șase",
					"șapte", "opt", "nouă" };
			// The female forms serve both hundreds ("două sute") and groups before a scale word
			// ("două mii").
			private final String[] ONES_FEMALE = { "", "una", "două", "trei", "patru", "cinci",
					"șase", "șapte", "opt", "nouă" };
			private final String[] TEENS = { "zece", "unsprezece", "doisprezece", "treisprezece",
					"paisprezece", "cincisprezece", "șaisprezece", "șaptesprezece", "optsprezece",
					"nouăsprezece" };
			private final String[] TENS = { "", "", "douăzeci", "treizeci", "patruzeci", "cincizeci",
					"șaizeci", "șaptezeci", "optzeci", "nouăzeci" };
			// one, several, "de" form (from 20 on); "o mie", "un milion"
			private final String[][] SCALES = { { "o mie", "mii" }, { "un milion", "milioane" },
					{ "un miliard", "miliarde" } };

			@Override
			String inWords(long number) {
				// Nonzero groups are spelled highest first. The lowest group is spelled alone. A
				// higher group of exactly 1 takes the singular scale with no number. Other groups
				// take the female number, then "de" when their last two digits are 0 or at least
				// 20, then the plural, so 25000 gives "douăzeci și cinci de mii".
				if (number == 0)
					return "zero";
				StringBuilder result = new StringBuilder();
				long[] groups = groups(number);
				for (int g = groups.length - 1; g >= 0; g--) {
					int group = (int) groups[g];
					if (group == 0)
						continue;
					if (g == 0) {
						append(result, triple(group, false));
					} else if (group == 1) {
						append(result, SCALES[g - 1][0]);
					} else {
						append(result, triple(group, true));
						if (group % 100 >= 20 || group % 100 == 0)
							append(result, "de");
						append(result, SCALES[g - 1][1]);
					}
				}
				return result.toString();
			}

			private String triple(int number, boolean female) {
				StringBuilder result = new StringBuilder();
				int hundreds = number / 100;
				int rest = number % 100;
				// One hundred is "o sută"; the others use the female unit plus "sute", so 200 is
				// "două sute".
				if (hundreds == 1)
					append(result, "o sută");
				else if (hundreds > 1)
					append(result, ONES_FEMALE[hundreds] + " sute");
				String[] ones = female ? ONES_FEMALE : ONES;
				// From 20 up, tens and unit are joined by "și": 21 gives "douăzeci și unu", or
				// "una" in the female form.
				if (rest >= 20) {
					append(result, TENS[rest / 10]);
					if (rest % 10 != 0)
						append(result, "și " + ones[rest % 10]);
				} else if (rest >= 10) {
					append(result, TEENS[rest - 10]);
				} else if (rest > 0) {
					append(result, ones[rest]);
				}
				return result.toString();
			}
		};

		/**
		 * minus is the word before negative amounts in InWords; months are indexed 0 to 11 for
		 * getMonth.
		 */
		final String minus;
		final String[] months;

		Language(String minus, String[] months) {
			this.minus = minus;
			this.months = months;
		}

		abstract String inWords(long number);

		static Language of(String language) {
			if (language != null) {
				for (Language item : values()) {
					// The constant name is matched ignoring case, so "ua" and "UA" both pick UA.
					if (item.name().equalsIgnoreCase(language))
						return item;
				}
			}
			// Russian is the form's default language
			return RU;
		}

		/**
		 * Groups of three digits, lowest first: 1234567 gives {567, 234, 1}.
		 */
		static long[] groups(long number) {
			// Groups are counted first to size the array, and 0 still gets one group.
			int count = 1;
			for (long n = number / 1000; n > 0; n /= 1000)
				count++;
			long[] result = new long[count];
			for (int i = 0; i < count; i++) {
				result[i] = number % 1000;
				number /= 1000;
			}
			return result;
		}

		/**
		 * Empty words are skipped and one space goes between words, so empty table entries leave
		 * no double spaces.
		 */
		static void append(StringBuilder builder, String word) {
			if (word == null || word.length() == 0)
				return;
			if (builder.length() > 0)
				builder.append(' ');
			builder.append(word);
		}

		/**
		 * Russian and Ukrainian: thousands are female, the scale word agrees with the number
		 * (1 тысяча, 2 тысячи, 5 тысяч).
		 */
		static String slavic(long number, String zero, String[] ones, String[] onesFemale,
				String[] teens, String[] tens, String[] hundreds, String[][] scales) {
			if (number == 0)
				return zero;
			StringBuilder result = new StringBuilder();
			long[] groups = groups(number);
			for (int g = groups.length - 1; g >= 0; g--) {
				int group = (int) groups[g];
				if (group == 0)
					continue;
				// Only group 1, the thousands, uses female units; millions and billions keep the
				// male ones.
				String[] units = g == 1 ? onesFemale : ones;
				append(result, hundreds[group / 100]);
				int rest = group % 100;
				if (rest >= 10 && rest < 20) {
					append(result, teens[rest - 10]);
				} else {
					append(result, tens[rest / 10]);
					append(result, units[rest % 10]);
				}
				// A scale word is added only to groups above the units that have a table row; g -
				// 1 indexes thousand, million and billion.
				if (g > 0 && g - 1 < scales.length) {
					int form;
					// 21 takes form 0 ("двадцать одна тысяча"), 22 takes form 1 ("двадцать две
					// тысячи"), and 11, 25 and 100 take form 2 ("тысяч").
					if (rest >= 10 && rest < 20 || rest % 10 == 0 || rest % 10 >= 5)
						form = 2;
					else if (rest % 10 == 1)
						form = 0;
					else
						form = 1;
					append(result, scales[g - 1][form]);
				}
			}
			return result.toString();
		}

		/**
		 * Kazakh and Azerbaijani: words follow each other without agreement; oneBeforeScale puts
		 * "one" before a hundred or a thousand (Kazakh "бір мың").
		 */
		static String turkic(long number, String zero, String[] ones, String[] tens,
				String hundred, String[] scales, boolean oneBeforeScale) {
			if (number == 0)
				return zero;
			StringBuilder result = new StringBuilder();
			long[] groups = groups(number);
			for (int g = groups.length - 1; g >= 0; g--) {
				int group = (int) groups[g];
				if (group == 0)
					continue;
				int h = group / 100;
				int rest = group % 100;
				// The hundreds digit is spoken above one, and for one only when oneBeforeScale is
				// set: 100 is "бір жүз" in KZ but "yüz" in AZ.
				if (h > 1 || (h == 1 && oneBeforeScale))
					append(result, ones[h]);
				if (h > 0)
					append(result, hundred);
				// Tens and unit simply follow each other, so KZ 15 is "он бес" without a teens
				// table.
				append(result, tens[rest / 10]);
				// A thousands group of exactly 1 drops its "one" when oneBeforeScale is false, so
				// AZ 1000 gives "min". Millions keep it, so AZ 1000000 gives "bir milyon".
				boolean onlyOne = group == 1 && g >= 1;
				if (!(onlyOne && g == 1 && !oneBeforeScale))
					append(result, ones[rest % 10]);
				if (g > 0 && g - 1 < scales.length)
					append(result, scales[g - 1]);
			}
			return result.toString();
		}
	}
}
