/*
 * Plain data for one message history row, read by MessageHistoryAdapter.
 */
package ru.pelraro.android.optimum.ui.listitems;

import java.util.Date;

public class MessageHistoryItem implements Item {
	public int id;
	public Date dateTime;
	public String status;
	public String text;
}
