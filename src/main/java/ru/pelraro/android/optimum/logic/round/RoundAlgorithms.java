/*
 * Builds the rounding chain for a document. A base rounder is chosen by an agent attribute, then
 * optionally wrapped by third-unit rounding and finally by shipment-multiplicity rounding. The
 * class also maps an algorithm to a user-facing restriction message.
 */
package ru.pelraro.android.optimum.logic.round;

import android.content.Context;

import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class RoundAlgorithms {

    public static IRoundAlgorithm getAlgorithm(ItemsDocument doc) {
        IRoundAlgorithm aAlg = null;
        // 0 rounds to whole numbers, 1 keeps quantities as entered, and 2 rounds to whole
        // multiples of the passed unit's rate.
        switch (Persons.getAgentAttributeInteger(Attributes.ID.OFID_FLOATAMOUNT)) {
            case 0:
                aAlg = new SimplyRound();
                break;
            case 1:
                aAlg = new EmptyRound();
                break;
            case 2:
                aAlg = new UnitRound();
                break;
        }

        // Third-unit rounding wraps the base, so it works on the base's result; documents of type
        // 12 never get it.
        if (doc.getType() != 12
                && Persons.getAgentAttributeBoolean(Attributes.ID.OFID_ROUNDAMOUNT)) {
            aAlg = new ThirdUnitsRound(aAlg, doc.getUnitsCache());
        }

        // Multiplicity wraps whatever was built above, so it is applied last, to the already
        // rounded value.
        if (doc.type().getAttributeValueBoolean(Attributes.ID.ATTR_DOCTYPE_MULTIPLICITY_CHECKING)) {
            return new ShipmentMultiplicity(aAlg);
        }

        return aAlg;
    }

    /**
     * Only the outermost algorithm is checked, so a chain topped by ShipmentMultiplicity reports
     * just the multiplicity message. EmptyRound and unknown types give null, and unit is read only
     * for UnitRound.
     */
    public static String description(Context context, IRoundAlgorithm algorithm, Unit unit) {
        if (algorithm instanceof UnitRound) {
            return context
                    .getString(R.string.MSG_UNIT_ROUND_RECTRICTION, unit.signature());
        }

        if (algorithm instanceof SimplyRound) {
            return context.getString(R.string.MSG_SIMPLY_ROUND_RECTRICTION);
        }

        if (algorithm instanceof ThirdUnitsRound) {
            return context
                    .getString(R.string.MSG_THIRD_UNIT_ROUND_RECTRICTION);
        }

        if (algorithm instanceof ShipmentMultiplicity) {
            return context.getString(R.string.MSG_SHIPMENT_MULTIPLICITY_APPLIED);
        }

        return null;
    }

    private RoundAlgorithms() {
    }
}
