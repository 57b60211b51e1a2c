/*
 * Plain data for one message row, read by MessagesListAdapter.
 */
package ru.pelraro.android.optimum.ui.listitems;

import java.util.Date;

public class MessageItem implements Item {

	public int id;
	public Date dateTime;
	public String text;
	public String status;
	public String type;
	public String client;
	
}
