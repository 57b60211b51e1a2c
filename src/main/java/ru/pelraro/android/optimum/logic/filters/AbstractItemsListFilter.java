package ru.pelraro.android.optimum.logic.filters;

import java.util.List;

import ru.pelraro.android.optimum.common.IValue;

/**
 * Base for item list filters built from several sub-filters; Parameters gathers the captions and
 * value lists they need.
 */
public abstract class AbstractItemsListFilter extends CompositeFilter implements IItemsListFilter {

    /**
     * Параметры для конструктора
     */
    public static class Parameters {
        /** Параметры фильтра по атрибутам */
        public AttributesFilter.Parameters attrFilterParams;
        /** Общее наименование фильтра */
        public String commonCaption;
        /** Наименование фильтра по МНН */
        public String mmlCaption;
        /** значения для фильтра по МНН */
        public String[] mmlValues;
        /** Наименование фильтра по остаткам */
        public String storeCaption;
        /** значения для фильтра по остаткам */
        public List<? extends IValue> storeValues;
        /** значения фильтра по количеству в документе */
        public String[] amountValues;
        /** значения фильтра по ценам */
        public List<? extends IValue> priceValues;
        /** параметры фильтра */
        public ItemsFilter.Parameters itemsFilterParameters;
    }
}
