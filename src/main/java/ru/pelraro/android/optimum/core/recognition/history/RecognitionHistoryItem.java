/*
 * One undoable edit: Redo applies or reapplies it, Undo reverts it.
 */
package ru.pelraro.android.optimum.core.recognition.history;

public abstract class RecognitionHistoryItem {
	public abstract void Undo();
	public abstract void Redo();
}
