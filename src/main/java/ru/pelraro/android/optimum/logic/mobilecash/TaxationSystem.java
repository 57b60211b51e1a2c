/*
 * Maps the taxation system stored on the invoice's own firm to the numeric code the cash register
 * request expects. Each constant pairs that request code with the attribute value id used in the
 * firm's attributes. getForInvoice reads the firm and fromAttributes looks up the value; every
 * unresolved case falls back to DEFAULT.
 */
package ru.pelraro.android.optimum.logic.mobilecash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.common.Attributes;

enum TaxationSystem {

    /** Использование значения по умолчанию */
    DEFAULT(0, Attributes.Value.ATTR_TAXATION_DEFAULT),

    /** Общий */
    COMMON(1, Attributes.Value.ATTR_TAXATION_COMMON),

    /** Упрощенная, доходы */
    SIMPLIFIED_INCOME(2, Attributes.Value.ATTR_TAXATION_SIMPLIFIED_INCOME),

    /** Упрощенная, доходы минус расходы */
    SIMPLIFIED_PROFIT(3, Attributes.Value.ATTR_TAXATION_SIMPLIFIED_PROFIT),

    /** Единый налог на вмененный доход */
    UNIFIED_IMPUTED(4, Attributes.Value.ATTR_TAXATION_UNIFIED_IMPUTED),

    /** Единый сельскохозяйственный налог */
    UNIFIED_AGRICULTURAL(5, Attributes.Value.ATTR_TAXATION_UNIFIED_AGRICULTURAL),

    /** Патентная система налогообложения */
    PATENT(6, Attributes.Value.ATTR_TAXATION_PATENT);

    /**
     * Request code sent as taxID, from 0 for DEFAULT to 6 for PATENT.
     */
    private final int _id;
    /**
     * Attribute value id matched against the firm's taxation attribute.
     */
    private final int _attrValueId;

    TaxationSystem(int msTypeId, int attrValueId) {
        _id = msTypeId;
        _attrValueId = attrValueId;
    }

    int id() { return _id; }

    @Override
    public String toString() { return String.valueOf(_id); }

    @NonNull
    static TaxationSystem getForInvoice(@NonNull Invoice invoice) {
        Person firm = invoice.getOwnFirm();
        PersonAttributes attributes = firm != null ? firm.attributes() : null;
        return fromAttributes(attributes);
    }

    @NonNull
    private static TaxationSystem fromAttributes(@Nullable PersonAttributes attributes) {
        if (attributes == null) {
            return DEFAULT;
        }

        AttributeValue value = attributes.getFirstValue(Attributes.ID.ATTR_TAXATION_SYSTEM);

        if (value == null) {
            return DEFAULT;
        }

        for (TaxationSystem system : values()) {
            if (system._attrValueId == value.id()) {
                return system;
            }
        }

        Logger.warn(TaxationSystem.class.getSimpleName(), "Unknown taxation system AttrValueID (" + value.id() + "). Used default value");
        return DEFAULT;
    }

}
