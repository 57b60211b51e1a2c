/*
 * Keeps a screen list of attachments in step with the item collection of a MerchendisingPhoto
 * document. initState copies the items whose attribute id is not -1; add appends a new item to
 * both the collection and the list. delete removes the item from the list, records it in _deleted
 * and removes the first collection item with the same file name. Each change fires a list change
 * so the screen redraws from _attachments.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.DocumentAttachmentsCollection;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.logic.docs.MerchendisingPhoto;
import ru.pelraro.android.optimum.ui.DocumentAttachmentActivity;
import ru.pelraro.android.optimum.ui.listitems.AttachmentItem;
import ru.pelraro.android.optimum.ui.search.ISearchableItem;
import ru.pelraro.android.optimum.ui.search.SearchableInfo;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class DocumentAttachmentDataController extends DocumentDataController
{
	/**
	 * Positions in this list, not in the document collection, are what getItem and delete take.
	 */
	private ArrayList<DocumentAttachment> _attachments = new ArrayList<DocumentAttachment>();

	@Override
	protected void initState(DataContainer data)
	{
		super.initState(data);

		DocumentAttachmentsCollection collection = getDocument().getItems();

		for(DocumentAttachment attachment : collection)
			if(attachment.getAttrID() != -1)
				_attachments.add(attachment);
	}

	@Override
	protected Class<? extends Activity> activityClass()
	{
		return DocumentAttachmentActivity.class;
	}

	public void add(String filename)
	{
		if(filename != null)
		{
			// The new item takes the collection's next free id, the current time and a count of 1.
			int itemID = getDocument().getItems().getNextFreeID();

			DocumentAttachment attachment = new DocumentAttachment(itemID, filename, DateUtil.now(), 823);
			attachment.setCount(1);

			getDocument().getItems().set(attachment);

			_attachments.add(attachment);
			fireListChanged();
		}
	}

	public void delete(int index)
	{
		DocumentAttachment attachment = _attachments.get(index);

		// Recorded in the inherited _deleted list before the item is dropped from both lists.
		_deleted.add(attachment);

		MerchendisingPhoto doc = getDocument();
		DocumentAttachmentsCollection collection = doc.getItems();

		_attachments.remove(index);

		for(int i=0;i < collection.size();i++)
		{
			DocumentAttachment attachmentDoc = collection.getAt(i);

			// Null slots are skipped and matching is by file name, so only the first item with
			// that name is removed.
			if(attachmentDoc != null && attachmentDoc.getFileName().equals(attachment.getFileName()))
			{
				collection.remove(doc.getState(), i);
				break;
			}
		}

		fireListChanged();
	}

	@Override
	public AttachmentItem getItem(int position)
	{
		DocumentAttachment attach = _attachments.get(position);
		return new AttachmentItem(attach.getFileName(), attach.getFileDate());
	}

	@Override
	public List<ISearchableItem> getSearchableItems()
	{
		List<ISearchableItem> list = new ArrayList<ISearchableItem>();
		
		for(DocumentAttachment attachment : _attachments)
			list.add(new SearchableInfo("", "", attachment.getItemID()));
		
		return list;
	}

	@Override
	public MerchendisingPhoto getDocument()
	{
		// Throws ClassCastException if the inherited document is not a MerchendisingPhoto.
		return (MerchendisingPhoto)super.getDocument();
	}

	public IAttachmentNameFormat getFormat()
	{
		return getDocument().getAttachmentFormat();
	}
}
