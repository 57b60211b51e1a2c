/*
 * Wraps the current session's document, cast to MerchendisingPhoto, for an attachment screen. init
 * must run before the other methods, since it sets the document, and a missing session manager or
 * document leaves it null. The list holds only attachments whose attribute id is not -1. add and
 * delete act on the document directly, so getList reflects those changes only after the next init.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.logic.docs.MerchendisingPhoto;

public class DocumentAttachmentData extends InitableImpl {
	private MerchendisingPhoto _document;
	private ArrayList<DocumentAttachment> _attachments;
	private int _currentNextFreeID = -1;
	private SessionManager _editingManager;

	public DocumentAttachmentData(Context context) {
		super();
	}

	@Override
	public void init(Bundle bundle) {
		_attachments = new ArrayList<DocumentAttachment>();
		_editingManager = Services.getSessionManager();
		// With no session manager the document stays null and init returns early.
		_document = (_editingManager == null) ? null : (MerchendisingPhoto) _editingManager.getSession().getCurrentDocument();
		if (_document == null)
			return;

		for (DocumentAttachment attach: _document.getItems()) {
			// Attachments with attribute id -1 are left out of the list.
			if (attach.getAttrID() != -1)
				_attachments.add(attach);
		}
	}

	public boolean isUsePhotoViewAfterPanorama() {
		return false;
	}

	public void add(String fileName) {
		_document.addAttachment(fileName);
	}

	public void delete(DocumentAttachment attach) {
		_document.removeAttachment(attach);
	}

	public ArrayList<DocumentAttachment> getList() {
		return _attachments;
	}

	public IAttachmentNameFormat getFormat() {
		return _document.getAttachmentFormat();
	}

	/**
	 * With no session manager the data is treated as read-only.
	 */
	public boolean isReadOnly() {
		 return _editingManager == null || _editingManager.isCurrentSessionReadOnly();
	}

	/**
	 * Records the document's next free attachment id; resetCurrentMaxAttachmentId puts it back to
	 * -1, meaning nothing is recorded.
	 */
	public void saveCurrentMaxAttachmentId() {
		// Запоминаем следующий свободный идентификатор вложения
		_currentNextFreeID = _document.getItems().getNextFreeID();
	}

	public void resetCurrentMaxAttachmentId() {
		_currentNextFreeID = -1;
	}
}
