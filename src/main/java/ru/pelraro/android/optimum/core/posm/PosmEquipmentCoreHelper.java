/*
 * Builds the dialog that lists a point's POSM documents still waiting to be allowed, done or
 * confirmed, and records which point the dialog was last handled for. showPosmEquipmentDialog
 * first asks isNeedShow, which compares a stored "time#pointId" value in Options with the current
 * time and the given point. It then collects the three document groups, sets each item's status
 * from its group label, and joins the labels into one message. If every group is empty it calls
 * setShown and returns null. Otherwise it returns a dialog fragment that has not been shown yet
 * and has not been recorded by setShown.
 */
package ru.pelraro.android.optimum.core.posm;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.posm.PosmDocumentDialogItem;
import ru.pelraro.android.optimum.logic.posm.PosmEquipmentHelper;

public class PosmEquipmentCoreHelper {
    /**
     * The Options value under this key has the form "<milliseconds>#<pointId>", written by
     * setShown and parsed by isNeedShow.
     */
    private static final String KEY_SHOWN_POINT = "PosmLastShownPoint";

    public static DialogFragment showPosmEquipmentDialog(Context context, int pointId) {
        // Returns null with no other effect when isNeedShow finds that the stored time and point
        // match the current ones.
        if (!isNeedShow(pointId)) {
            return null;
        }

        ArrayList<String> listDocNamesLocal = new ArrayList<>();
        ArrayList<PosmDocumentDialogItem> listDocs = new ArrayList<>();

        // The groups are gathered in the fixed order allow, done, confirm, which sets both the
        // order of rows in the list and the order of labels in the message.
        ArrayList<PosmDocumentDialogItem> listDocsToAllow = PosmEquipmentHelper.getDocsToAllow(pointId);
        if (listDocsToAllow.size() > 0) {
            String str = context.getString(R.string.posm_docs_allow);
            listDocNamesLocal.add(str);
            for (PosmDocumentDialogItem item : listDocsToAllow) {
                // Each item's status is the shared "waiting for" text filled with its group's
                // label, so all items of one group get the same status.
                item.setStatus(context.getString(R.string.posm_status_waiting_for, str));
            }
            listDocs.addAll(listDocsToAllow);
        }

        ArrayList<PosmDocumentDialogItem> listDocsToDone = PosmEquipmentHelper.getDocsToDone(pointId);
        if (listDocsToDone.size() > 0) {
            String str = context.getString(R.string.posm_docs_done);
            listDocNamesLocal.add(str);
            for (PosmDocumentDialogItem item : listDocsToDone) {
                item.setStatus(context.getString(R.string.posm_status_waiting_for, str));
            }
            listDocs.addAll(listDocsToDone);
        }

        ArrayList<PosmDocumentDialogItem> listDocsToConfirm = PosmEquipmentHelper.getDocsToConfirm(pointId);
        if (listDocsToConfirm.size() > 0) {
            String str = context.getString(R.string.posm_docs_confirm);
            listDocNamesLocal.add(str);
            for (PosmDocumentDialogItem item : listDocsToConfirm) {
                item.setStatus(context.getString(R.string.posm_status_waiting_for, str));
            }
            listDocs.addAll(listDocsToConfirm);
        }

        // Recording the point here means a call that finds nothing to show is stored the same way
        // as a shown dialog.
        if (listDocs.size() == 0) {
            setShown(pointId);
            return null;
        }

        StringBuilder docs = new StringBuilder();
        // The labels are joined as the first unchanged, the middle ones through concat_base and
        // the last through concat_last. For labels A, B and C this gives A + base(B) + last(C).
        // For A and B it gives A + last(B). A single label is checked at index 0 first, so it
        // never gets the last-label format.
        for (int index = 0; index < listDocNamesLocal.size(); index++) {
            if (index == 0) {
                docs.append(listDocNamesLocal.get(index));
            } else if (index == listDocNamesLocal.size() - 1) {
                docs.append(context.getString(R.string.posm_docs_concat_last, listDocNamesLocal.get(index)));
            } else {
                docs.append(context.getString(R.string.posm_docs_concat_base, listDocNamesLocal.get(index)));
            }
        }

        Bundle args = new Bundle();
        args.putString("message",
                context.getString(R.string.posm_docs_message, docs.toString()));
        // The whole item list, with the statuses just set, goes into the arguments bundle, and the
        // fragment reads it back in parseArguments.
        args.putSerializable(PosmEquipmentListDialogFragment.KEY_DOCUMENTS_INFO, listDocs);

        return PosmEquipmentListDialogFragment.newInstance(args);
    }

    /**
     * Stores the current time in milliseconds, joined by "#" with the point id, replacing any
     * earlier value.
     */
    public static void setShown(int pointId) {
        long timeNow = DateUtils.nowDate().getTime();
        Options.getInstance().set(KEY_SHOWN_POINT, timeNow + "#" + pointId);
    }

    /**
     * Returns true when nothing is stored, when the value does not split into exactly two parts,
     * or when the time part is not a number. Otherwise it returns true when either the time or the
     * point differs from the current one. It returns false only when both match.
     */
    private static boolean isNeedShow(int pointId) {
        String pars = Options.getInstance().get(KEY_SHOWN_POINT, "");
        if (pars.length() == 0) {
            return true;
        }
        String[] parsList = pars.split("#");
        if (parsList.length != 2) {
            return true;
        }
        float time;
        try {
            // The time is parsed as a float and compared with the long from DateUtils.nowDate(),
            // so the comparison below is made in float.
            time = Float.parseFloat(parsList[0]);
        } catch (NumberFormatException e) {
            return true;
        }
        int pointLocal = Convert.toInteger(parsList[1], 0);

        long timeNow = DateUtils.nowDate().getTime();
        if (timeNow != time || pointLocal != pointId) {
            return true;
        }

        return false;
    }
}
