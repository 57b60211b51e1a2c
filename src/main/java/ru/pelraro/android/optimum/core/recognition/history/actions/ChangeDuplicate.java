/*
 * Records a change of the selected pin's duplicate flag as an undoable history step. Redo saves
 * the pin's current flag, applies the new one, sets fill to its inverse and marks the pin edited.
 * Undo restores the saved flag and reverts that edit mark, so Redo must run before Undo.
 */
package ru.pelraro.android.optimum.core.recognition.history.actions;

import ru.pelraro.android.optimum.core.recognition.history.RecognitionHistoryItem;
import ru.pelraro.android.optimum.core.recognition.ui.RealogramPageData;
import ru.pelraro.android.optimum.logic.recognition.RealogramPoint;

public class ChangeDuplicate extends RecognitionHistoryItem {

    private final RealogramPoint point;
    private final boolean isDuplicate;
    private boolean isDuplicateOld;

    public ChangeDuplicate(RealogramPageData pageData, boolean isDuplicate) {
        super();

        this.point = pageData.getSelectedPin();
        this.isDuplicate = isDuplicate;
    }

    @Override
    public void Undo() {
        point.setIsDuplicate(isDuplicateOld);
        point.setFill(!point.isDuplicate());
        point.undoEditedOptional();
    }

    @Override
    public void Redo() {
        // The old value is captured here rather than in the constructor, so each Redo remembers
        // the flag it overwrote. Before the first Redo the field is false.
        isDuplicateOld = point.isDuplicate();

        point.setIsDuplicate(isDuplicate);
        point.setFill(!point.isDuplicate());
        point.setEditedOptional();

    }
}
