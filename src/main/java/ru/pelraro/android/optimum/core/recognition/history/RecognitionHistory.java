package ru.pelraro.android.optimum.core.recognition.history;

import java.util.ArrayList;

/**
 * Stores history of user actions made on a realogram page
 * and allows them to be undone and redone.
 */
public class RecognitionHistory {
		
	private ArrayList<RecognitionHistoryItem> items = 
			new ArrayList<RecognitionHistoryItem>();
	
	/**
	 * Index of the last applied item; -1 means nothing is applied. Items above it are the redo
	 * stack.
	 */
	private int currentIndex = -1;
	
	public RecognitionHistory() {}
	
	public void Undo() {
		if (!canUndo())
			return;
		
		RecognitionHistoryItem item = items.get(currentIndex);
		item.Undo();

		currentIndex -= 1;
	}
	
	public void Redo() {
		if (!canRedo())
			return;

		currentIndex += 1;
		RecognitionHistoryItem item = items.get(currentIndex);
		item.Redo();
	}
	
	/**
	 * Adds the action performed by user and applies it
	 * 
	 * Once new action is added the redo actions stored are erased
	 */
	public void Add(RecognitionHistoryItem item) {
		// Drops the redo tail first so the new item lands right after the current one and Redo
		// applies exactly it.
		cutOffHistory();
		
		items.add(item);
		Redo();
	}
	
	private boolean canUndo() {
		return currentIndex >= 0;
	}

	private boolean canRedo() {
		return items.size() > 0 && currentIndex < items.size() - 1;
	}
	
	private void cutOffHistory() {
		// True when at least one item lies above currentIndex, e.g. index 1 with 4 items clears
		// items 2 and 3.
		if (currentIndex + 2 <= items.size())
			items.subList(currentIndex + 1, items.size()).clear();
	}
}
