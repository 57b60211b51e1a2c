/*
 * Loads the unread messages once in init, ignoring the arguments, and serves that list;
 * clearUnreadMessages clears them in Messages only.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.Messages;

/**
 * New (unread) messages viewer data
 */
public class NewMessagesListData extends InitableImpl
{
	/**
	 * Null until init runs.
	 */
	private ArrayList<Message> _list;

	@Override
	public void init(Bundle arguments)
	{
		_list = Messages.getUnreadMessages();
	}

	public ArrayList<Message> getList()
	{
		return _list;
	}

	public void clearUnreadMessages()
	{
		Messages.clearUnreadMessages();
	}
}
