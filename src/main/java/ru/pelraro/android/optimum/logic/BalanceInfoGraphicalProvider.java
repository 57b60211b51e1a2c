/*
 * Chooses a warning colour for a client balance row: red when the client is blocked, null
 * otherwise, with no bold, italic or icons. The constructor reads two agent attributes once. The
 * stop-list flag, when 1 or 2, makes the defer date decide; otherwise the debtor mark selects the
 * limit check, the debt check or both.
 */
package ru.pelraro.android.optimum.logic;

import android.content.Context;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class BalanceInfoGraphicalProvider implements IGraphicalAttributesProvider<BalanceInfo> {
    private final boolean _stopList;
    private final DeptorMarks _mark;
    private Context _context;

    /**
     * Maps the agent's debtor-mark number to the checks to apply: 1 limit only, 2 debt only, 0
     * both.
     */
    private enum DeptorMarks {
        LIMIT(1),
        DEBT(2),
        LIMIT_DEBT(0);

        public final int value;

        private DeptorMarks(int value) {
            this.value = value;
        }

        public static DeptorMarks toEnum(int value) {
            for (DeptorMarks e : DeptorMarks.values()) {
                if (e.value == value) {
                    return e;
                }
            }
            // Unknown numbers give null.
            return null;
        }
    }

    public BalanceInfoGraphicalProvider(Context context) {
        int flags = Persons.getAgentAttributeInteger(Attributes.ID.OFID_USE_STOP_LIST);
        _mark = DeptorMarks.toEnum(Persons.getAgentAttributeInteger(Attributes.ID.OFID_DEBTOR_MARK));
        _stopList = (flags == 1 || flags == 2);
        _context = context;
    }

    @Override
    public Integer colorFor(BalanceInfo bi) {
        boolean isEnabled;
        if (_stopList) {
            int deferDays = bi.getDeferDays();
            // The day count is multiplied as a long, so large defer values do not overflow int;
            // example: 10 defer days add 864000000 ms to the balance date.
            Date forbiddenDate = new Date(bi.getDate().getTime()
                    + deferDays * 86400000L);
            // A DeferDays of -1 always blocks, zero or a negative value never blocks, and a
            // positive value blocks only once now is after the balance date plus that many days.
            isEnabled = deferDays != -1
                    && (deferDays <= 0 || !forbiddenDate.before(DateUtils.now()));
        } else {
            switch (_mark) {
                case DEBT:
                    isEnabled = checkDebt(bi);
                    break;
                case LIMIT:
                    isEnabled = checkLimit(bi);
                    break;
                case LIMIT_DEBT:
                    isEnabled = checkLimit(bi) && checkDebt(bi);
                    break;
                default:
                    isEnabled = true;
            }
        }
        // null means the default colour is kept.
        return isEnabled? null: _context.getResources().getColor(R.color.red_dark);
    }

    private boolean checkLimit(BalanceInfo bi) {
        // Passes when the balance does not exceed the limit; example: balance 150 with limit 100
        // fails.
        return !(bi.getBalance() > bi.getLimit());
    }

    private boolean checkDebt(BalanceInfo bi) {
        // Passes when there is no positive debt or days are still left, so debt 50 with DaysLeft
        // -1 fails.
        return !(bi.getDebt() > 0) || bi.getDaysLeft() >= 0;
    }

    @Override
    public boolean boldStyleFor(BalanceInfo element) {
        return false;
    }

    @Override
    public int[] iconsFor(BalanceInfo element) {
        return null;
    }

    @Override
    public boolean italicStyleFor(BalanceInfo element) {
        return false;
    }

}
