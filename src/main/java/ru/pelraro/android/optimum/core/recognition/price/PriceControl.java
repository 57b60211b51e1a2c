/*
 * Builds and saves a planned event that lists the unprocessed price-control or planogram actions
 * of a realogram. createEvent takes the current page's actions and falls back to the actions of
 * all pages. It turns them into text with prepareText, then fills, assigns and saves the event. It
 * returns null when there are no actions, when every action is filtered out of the text, or when
 * saving fails.
 */
package ru.pelraro.android.optimum.core.recognition.price;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;
import ru.pelraro.android.optimum.logic.recognition.PriceControlAction;
import ru.pelraro.android.optimum.logic.recognition.Realogram;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PriceControl {

    public static Event createEvent(Context context, Realogram realogram) {
        ArrayList<PriceControlAction> actions = realogram.getData().getControlActions();
        // An empty current page is not enough to give up. Only when every page has no actions is
        // there no event.
        if (actions.isEmpty()) {
            actions = realogram.getData().getControlActionsForAllPages();
            if (actions.isEmpty()) {
                return null;
            }
        }


        boolean isPlanogram = realogram.type().isPlanogram();

        String text = prepareText(context, actions, isPlanogram);
        // The text is empty when every action is skipped, for example when all points already have
        // a non-zero state.
        if (text.isEmpty()) {
            return null;
        }

        String subject;
        int type;
        // The realogram type decides both the subject text and the event type code. The planogram
        // subject also includes the type's caption.
        if (isPlanogram) {
            subject = context.getString(R.string.planogram_action_event_subject, realogram.type().getCaption());
            type = 16000077;
        } else {
            subject = context.getString(R.string.price_control_event_subject);
            type = 16000076;
        }

        Event event = Events.createEvent(realogram.getClient());
        event.setSubject(subject);
        event.setStatus(Attributes.Value.ATTRV_EVENT_STATE_PLANNED);
        event.setType(type);
        // The current agent is added as responsible, passing the event itself as the owner
        // argument.
        event.getResponsibles().add(event, Persons.getAgent());
        Date startDate = DateUtils.nowDate();
        event.setStartDate(startDate);
        // The event ends at the end of the day after it starts, so it stays open for roughly a day
        // and a half.
        event.setEndDate(DateUtils.dateEnd(DateUtils.addDays(startDate, 1)));
        event.setText(text);

        // A save failure is only printed and yields null, which callers cannot tell apart from
        // having no actions.
        try {
            Events.updateEvent(event, context);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return event;
    }

    private static String prepareText(Context context, ArrayList<PriceControlAction> actions, boolean planogram) {
        StringBuilder text = new StringBuilder();
        for (PriceControlAction action : actions) {
            // only visible, non-empty actions whose point is still unprocessed
            if (!action.isVisible() || action.isEmpty() ||
                    action.getPoint() == null || action.getPoint().getState() != 0) {
                continue;
            }
            // Each kept action starts with its point's text on its own line. Planogram actions add
            // just a blank line, while price actions add an instruction and a blank line.
            text.append(action.getPoint().getText()).append('\n');
            if (planogram) {
                text.append("\n");
            } else {
                double neededPrice = action.getPoint().getNeededPrice();
                // Example: neededPrice 12.5 with no price tag gives the "set price" message with
                // "12.5", and with a tag gives "change price". A neededPrice of 0 or below uses
                // the matching "no price" variant.
                if (neededPrice > 0) {
                    if (action.getPriceTag() == null) {
                        text.append(context.getString(R.string.price_control_event_set_price, Double.toString(neededPrice)));
                    } else {
                        text.append(context.getString(R.string.price_control_event_change_price, Double.toString(neededPrice)));
                    }
                } else {
                    if (action.getPriceTag() == null) {
                        text.append(context.getString(R.string.price_control_event_set_price_no_price));
                    } else {
                        text.append(context.getString(R.string.price_control_event_change_price_no_price));
                    }
                }
                text.append("\n\n");
            }
        }

        return text.toString();
    }
}
