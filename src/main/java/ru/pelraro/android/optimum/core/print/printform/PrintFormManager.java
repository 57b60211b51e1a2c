package ru.pelraro.android.optimum.core.print.printform;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.print.printform.printforms.PrintFormKind;
import ru.pelraro.android.optimum.core.print.printform.printforms.PrintFormKindAvailabilityRule;
import ru.pelraro.android.optimum.core.print.printform.printforms.PrintFormType;
import ru.pelraro.android.optimum.core.print.printform.printforms.PrintFormTypeAvailabilityRule;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Works out which print form types and kinds can be printed for a document, from database rules
 * plus built-in checks for invoices.
 */
public class PrintFormManager {
	private static final String TAG = "PrintFormManager";
	
	/**
	 * печатные формы для торговых операций
	 */
	private ArrayList<PrintFormTypeAvailabilityRule> _typesConditions;
	private ArrayList<PrintFormKindAvailabilityRule> _kindsConditions;
	private HashSet<Integer> _dependentPrintFormTypes;

	/**
	 * Both rule lists are loaded once, and the order the queries return them in matters, because
	 * the priority scans below stop on a priority drop.
	 */
	public PrintFormManager() {
		_typesConditions = PersistentFacade.getInstance().getCollection(
				PrintFormTypeAvailabilityRule.class,
				DbOperations.getTradeConditions(PROFILE_ID));
		_kindsConditions = PersistentFacade.getInstance().getCollection(
				PrintFormKindAvailabilityRule.class,
				DbOperations.getTradeConditions(OPERATION_ID));

	}

	public HashMap<PrintFormType, List<PrintFormKind>> printFormsFor(Document document) {
		// The map returned here is changed in place below, so it must be a fresh map on every
		// call.
		final HashMap<PrintFormType, List<PrintFormKind>> forms = dependentPrintFormsFor(document);
		final Invoice invoice = Invoice.cast(document);
		if (invoice == null)
			return checkForTemplates(forms);
		final Payment payment = Documents.paymentFor(invoice);
		SparseArray<IPredicate<Invoice>> iconds = internalConditionsForInvoice(payment);
		HashMap<PrintFormType, List<PrintFormKind>> indForms = independentPrintForms();
		Set<PrintFormType> types = forms.keySet();
		//удаляем записи из всех доступных на настройках, которые не удовлетворяют нашим внутренним правилам проверки
		for (Iterator<PrintFormType> it = types.iterator(); it.hasNext();) {
			PrintFormType node = it.next();
			//не интересуемся пользовательскими типа печатных форм
			if (!node.isStandard())
				continue;
			//а стандартных формы, которые не привязаны к правилу нам тоже не интересны
			if (!isOrfan(node))
				continue;
			IPredicate<Invoice> pred = iconds.get(node.id());
			if (pred == null)
				continue;
			//редактируем список загруженных позиций в формы
			indForms.remove(node);
			//удаляем запрещенные формы
			if (!pred.match(invoice))
				it.remove();
		}
		//добавляем записи, которые удовлетворяют нашим внутренним условиям
		//в оригинальный список и которых там еще нет
		Set<Entry<PrintFormType, List<PrintFormKind>>> nodes = indForms
				.entrySet();
		// Adds standard independent forms that are missing from forms, unless their built-in
		// predicate rejects the invoice.
		for (Entry<PrintFormType, List<PrintFormKind>> node : nodes) {
			PrintFormType type = node.getKey();
			IPredicate<Invoice> pred = iconds.get(type.id());
			if (pred != null && !pred.match(invoice)){
				continue;
			}
			//не интересуемся пользовательскими типа печатных форм
			if (!type.isStandard())
				continue;
			if (forms.containsKey(type))
				continue;
			forms.put(type, node.getValue());
		}
		return checkForTemplates(forms);
	}

	/**
	 * Проверка доступности шаблона для печатных форм
	 * @param forms печатные формы найденные по правилам, но не 
	 * отфильтрованные по наличию записи в печатной форме
	 * @return тоже самое, но отфильтрованные
	 */
	private HashMap<PrintFormType, List<PrintFormKind>> checkForTemplates(
			HashMap<PrintFormType, List<PrintFormKind>> forms) {
		HashMap<PrintFormType, List<PrintFormKind>> loaded = loadedPrintForms();
		Set<PrintFormType> xs = forms.keySet();
		Set<PrintFormType> ys = loaded.keySet();
		// Changing the key set of forms also removes those entries from the map, so forms is
		// filtered in place to types that have loaded templates.
		xs.retainAll(ys);
		Set<Entry<PrintFormType,List<PrintFormKind>>> nodes = forms.entrySet();
		for(Entry<PrintFormType, List<PrintFormKind>> node : nodes){
			List<PrintFormKind> kinds = loaded.get(node.getKey());
			List<PrintFormKind> values = node.getValue();
			// After retainAll on the keys, every remaining key is in loaded, so kinds is never
			// null here.
			values.retainAll(kinds);
		}
		return forms;
	}

	/**
	 * определение списка печатных форм для документа средствами БД.
	 * на выходе получаем только набор типов печатных форм
	 */
	private Set<PrintFormType> printFormTypesFor(Document document) {
		// Rules are scanned in order; once a type has matched, scanning stops at the first rule
		// whose priority is lower than the one before it.
		int p = 0;
		Set<PrintFormType> types = new HashSet<PrintFormType>();
		for (PrintFormTypeAvailabilityRule node : _typesConditions) {
			if (!types.isEmpty() && p > node.priority())
				break;
			boolean result = node.check(document);
			if (result) {
				PrintFormType type = node.type();
				if (type != null)
					types.add(type);
				else {
					Logger.warn(TAG,
							"There is no print form type associated with rule %s id %d",
							node.name(), node.id());
				}
			}
			p = node.priority();
		}
		return types;
	}

	private HashMap<PrintFormType, List<PrintFormKind>> dependentPrintFormsFor(
			Document document) {
		int p = 0;
		HashMap<PrintFormType, Set<PrintFormKind>> buffer = new HashMap<PrintFormType, Set<PrintFormKind>>();
		//получаем типы печатных форм для документа средствами БД
		Set<PrintFormType> types = printFormTypesFor(document);
		//все, что здесь окажется, больше обрабатывать не будем
		Set<PrintFormType> markedAsExcludedTypes = new HashSet<PrintFormType>();
		//для каждого зависимого предиката
		for (PrintFormKindAvailabilityRule node : _kindsConditions) {
			//если предикат дал добро
			if (node.check(document)) {
				//получаем тип печатной формы
				PrintFormType type = node.type();
				// правила без типа формы пропускаем
				if (type != null) {
					// если fullset и мы такой тип формы уже добавляли
					// удаляем из результатов
					if (buffer.containsKey(type) && p > node.priority()) {
						// удаляем тип формы
						types.remove(type);
						markedAsExcludedTypes.add(type);
					}
					boolean ok = true;
					//если форма задокументирована как зависимая
					if (isOrfan(type)) {
						//если  форма встречалась ранее как не попадающая в
						//результат, скипаем на новую итерацию
						if (markedAsExcludedTypes.contains(type)) {
							ok = false;
							//в противном случае продолжаем
						}
						//если форма не зависимая и не попала в результат, скипаем
					} else {
						if (!types.contains(type)) {
							ok = false;
						}
					}
					if (ok) {
						Set<PrintFormKind> kinds = buffer.get(type);
						//если виды для текущей формы еще не загружали
						//продолжам дальше
						if (kinds == null) {
							// The rule's own kind set is stored and later grown with addAll, so
							// node.kinds() must be a mutable set, and it is changed by this.
							buffer.put(type, node.kinds());
						} else {
							//в противном случае вставляем их в список
							kinds.addAll(node.kinds());
						}
					}
				}
			}
			p = node.priority();
		}
		HashMap<PrintFormType, List<PrintFormKind>> res = new HashMap<PrintFormType, List<PrintFormKind>>();
		Set<Entry<PrintFormType, Set<PrintFormKind>>> nodes = buffer.entrySet();
		for (Entry<PrintFormType, Set<PrintFormKind>> node : nodes) {
			res.put(node.getKey(), new ArrayList<PrintFormKind>(node.getValue()));
		}
		//получаем список печатных форм операции
		types.removeAll(res.keySet());
		for (PrintFormType type : types) {
			ArrayList<PrintFormKind> kinds = kindsFor(type);
			if (kinds.isEmpty())
				continue;
			res.put(type, kinds);
		}
		return res;
	}

	/**
	 * получение ТТН
	 */
	public HashMap<PrintFormType, List<PrintFormKind>> getTtnPrintForms() {
		HashMap<PrintFormType, List<PrintFormKind>> forms = new HashMap<PrintFormType, List<PrintFormKind>>();
		PrintFormType t = null;
		Set<PrintFormType> types = loadedPrintForms().keySet();
		for (PrintFormType it : types ){
			// Only the type with id 1033 is returned; the result is empty if no template for it is
			// loaded.
			if (it.id() != 1033)
				continue;
			t = it;
			break;
		}
		if (t != null) {
			forms.put(t, kindsFor(t));
		}
		return forms;
	}

	/**
	 * загрузка печатных форм из базы.
	 * разбиваем на карту с типом дока и видом
	 */
	private HashMap<PrintFormType, List<PrintFormKind>> loadedPrintForms() {
		PrintFormsPropertiesMapper mapper = new PrintFormsPropertiesMapper(
				DbOperations.getLoadedPrintForms());
		PersistentFacade.getInstance().execQuery(mapper);
		return mapper.forms;
	}

	/**
	 * загрузка "независимых" печатных форм - где тип печатной формы определяется операцией исполнения
	 */
	private HashMap<PrintFormType, List<PrintFormKind>> independentPrintForms() {
		PrintFormsPropertiesMapper mapper = new PrintFormsPropertiesMapper(
				DbOperations.getAvailablePrintForms(10, 5, OPERATION_ID));
		PersistentFacade.getInstance().execQuery(mapper);
		return mapper.forms;
	}

	/**
	 * класс, который шаманит с результатом запроса печатных форм
	 * раскладывает запись в карте где ключ -- тип документа
	 */
	private class PrintFormsPropertiesMapper extends QueryMapper {
		// печатные формы
		private final HashMap<PrintFormType, List<PrintFormKind>> forms;
		private final DbOperation _query;

		PrintFormsPropertiesMapper(DbOperation query) {
			forms = new HashMap<PrintFormType, List<PrintFormKind>>();
			_query = query;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			// Columns: 0 type id, 1 type name, 2 kind id, 3 kind name. Rows with the same type are
			// grouped by the equality of PrintFormType.
			PrintFormType type = new PrintFormType(cursor.getInt(0), cursor
					.getString(1));
			PrintFormKind kind = new PrintFormKind(cursor.getInt(2), cursor
					.getString(3));
			List<PrintFormKind> kinds = forms.get(type);
			if (kinds == null) {
				kinds = new ArrayList<PrintFormKind>();
				forms.put(type, kinds);
			}
			kinds.add(kind);
			return true;
		}

		@Override
		protected DbOperation getQuery() {
			return _query;
		}

	}

	/** идентификатор типа основной операции */
	private static final int OPERATION_ID = 40000112;
	/** идентификатор типа контрактного профиля */
	private static final int PROFILE_ID = 40000111;
	private static final int PREDICATE_OPERATOR = 5;

	/**
	 * Проверяет, что тип формы address не привязан ни к одному правилу типов печатных форм
	 */
	private boolean isOrfan(PrintFormType address) {
		// Built lazily on the first call from _typesConditions and cached; rules that have no type
		// are logged and skipped.
		if (_dependentPrintFormTypes == null) {
			_dependentPrintFormTypes = new HashSet<Integer>();
			for (PrintFormTypeAvailabilityRule node : _typesConditions) {
				PrintFormType type = node.type();
				if (type != null)
					_dependentPrintFormTypes.add(type.id());
				else {
					Logger.warn(TAG,
							"There is no print form type associated with rule %s id %d",
							node.name(), node.id());
				}
			}
		}
		Integer id = address.id();
		return !_dependentPrintFormTypes.contains(id);
	}

	/**
	 * Список доступных видов печатной формы для типа form.
	 */
	private ArrayList<PrintFormKind> kindsFor(PrintFormType type) {
		return PersistentFacade.getInstance().getCollection(PrintFormKind.class,
				DbOperations.getPrintFormKindsForType(PREDICATE_OPERATOR, type.id()));
	};

	//INTERNAL PREDICATE IMPLEMENTATIONS
	private IPredicate<Invoice> fakturaTypeCondition() {
		// Each factory returns a new predicate, keyed in internalConditionsForInvoice by print
		// form type id.
		return new IPredicate<Invoice>() {

			@Override
			public boolean match(Invoice document) {
				return document.isFiscal();
			}
		};
	}

	private IPredicate<Invoice> billTypeCondition() {
		return new IPredicate<Invoice>() {

			@Override
			public boolean match(Invoice document) {
				// Agent attribute values 40000001 and 40000002 allow the form only for cash
				// payment, 40000003 always allows it, and any other value blocks it.
				int tag = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_IS_PRINT_BILL);
				switch (tag) {
					case Attributes.Value.kCashPaymentBillForm1:
					case Attributes.Value.kCashPaymentBillForm2: {
						PaymentType paymentType = document.paymentType();
						return paymentType != null && paymentType.isCash();
					}
					case Attributes.Value.kAnyPaymentBillForm1: {
						return true;
					}
				}
				return false;
			}
		};
	};

	private IPredicate<Invoice> pkoTypeCondition(final Payment payment) {
		return new IPredicate<Invoice>() {
			@Override
			public boolean match(Invoice document) {
				PaymentType paymentType = document.paymentType();
				// Also needs a payment for the invoice; payment is captured when the predicate is
				// built.
				return document.isFiscal() && paymentType != null &&
						paymentType.isCash() && payment != null;
			}
		};
	}

	private IPredicate<Invoice> torg12TypeCondition() {
		return new IPredicate<Invoice>() {
			@Override
			public boolean match(Invoice inv) {
				PaymentType pt = inv.paymentType();
				// A non-fiscal invoice also needs credit-cash payment and agent attribute 1082 to
				// be set before attribute 1081 is checked.
				if (! inv.isFiscal()) {
					if(pt == null || ! pt.isCreditCash())
						return false;
					boolean tnFlag =
							Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_PRINT_TORG12_NOT_FISCAL_DOCS);
					if (!tnFlag) {
						return false;
					}
				}

				return Persons.getAgentEnumerableAttributeValueId(
						Attributes.ID.ATTR_PRINT_TYPE_TORG12) != 0;
			}
		};
	}

	private IPredicate<Invoice> invoiceBlackTypeCondition() {
		return new IPredicate<Invoice>() {
			@Override
			public boolean match(Invoice inv) {
				PaymentType pt = inv.paymentType();
				// This is the opposite case to torg12: it applies only to non-fiscal invoices that
				// fail the torg12 pre-checks, and a fiscal invoice always gets false.
				if (! inv.isFiscal() && (pt == null || ! pt.isCreditCash()
						|| ! Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_PRINT_TORG12_NOT_FISCAL_DOCS))) {
					return Persons.getAgentEnumerableAttributeValueId(
							Attributes.ID.OFID_BLACKINVOICEPRINTTYPE) != 0;
				}

				return false;
			}
		};
	};

	private SparseArray<IPredicate<Invoice>> internalConditionsForInvoice(Payment payment) {
		// Keys are print form type ids; types without an entry are not filtered by the built-in
		// checks.
		SparseArray<IPredicate<Invoice>> conds = new SparseArray<IPredicate<Invoice>>(5);
		conds.put(186, fakturaTypeCondition());
		conds.put(195, pkoTypeCondition(payment));
		conds.put(1026, billTypeCondition());
		conds.put(1081, torg12TypeCondition());
		conds.put(149, invoiceBlackTypeCondition());

		return conds;
	}

}
