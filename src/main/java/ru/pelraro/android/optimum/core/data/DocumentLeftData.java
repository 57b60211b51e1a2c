/*
 * Gathers, for one screen, the session's documents, the active script's actions and the enabled
 * sale actions. init takes the session manager from Services, keeps the current document and
 * initializes sale actions for it. If there is no manager it returns early and leaves every field
 * null. Position-based queries read the script or session again on each call, so they reflect
 * changes made after init.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.logic.DocumentNumber;
import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.scripts.ScriptAction;
import ru.pelraro.android.optimum.logic.DocumentTypes2;

public class DocumentLeftData extends InitableImpl {
	private Document _currentDocument;
	private SessionManager _editingManager;
	private SaleActionsManager _saleActionsManager;
	
	@Override
	public void init(Bundle args) {
		_editingManager = Services.getSessionManager();
		
		if (_editingManager == null)
			return;
		
		_currentDocument = _editingManager.getSession().getCurrentDocument();
		
        _saleActionsManager = _editingManager.getSession().getSaleActionsManager();

        if (_saleActionsManager != null)
        {
            _saleActionsManager.initSaleActions(_currentDocument);
        }
	}
		
	public Document getCurrentDocument()
	{
		return _currentDocument;
	}

	/**
	 * Returns a new list on each call, empty when there is no sale actions manager.
	 */
	public List<SaleActionsManager.ActionCompleteness> getActionsList() {
		List<SaleActionsManager.ActionCompleteness> actionList = new ArrayList<>();
		
		if (_saleActionsManager != null)
			actionList.addAll(_saleActionsManager.getEnabledActions());

		return actionList;
	}
	
	public boolean isActionsAvailable()
	{
		// Builds a new list only to test that it is not empty.
		return _saleActionsManager != null && getActionsList().size() > 0;
	}

    public boolean isScriptAvailable()
    {
        return _editingManager.isScriptSupported();
    }

	/**
	 * Offered when another document can be created or the session already holds more than one
	 * document.
	 */
	public boolean isSessionAvailable()
	{
		return isAddToSessionAvailable() ||
				_editingManager.getSession().size() > 1;
	}

    public boolean isAddToSessionAvailable()
    {
        return _editingManager.canCreateDocument();
    }

	/**
	 * Zero when no script is active.
	 */
	public int getScriptCount()
	{
		Script script = _editingManager.getScript();
		
		if(script == null)
			return 0;
		
		return script.actions().size();
	}

    public enum ScriptItemType {
       Empty, Normal, Event
    }

	/**
	 * Without a script every position is Empty; otherwise the position indexes script.actions().
	 */
	public ScriptItemType getScriptItemType(int position)
	{
		Script script = _editingManager.getScript();
		
		if(script == null)
			return ScriptItemType.Empty;
		
		ScriptAction action = script.actions().get(position);
		
		// 1620 is the scheduler event document type
		if(action.documentType().id() == DocumentTypes2.EventEdit)
			return ScriptItemType.Event;
		else
			return ScriptItemType.Normal;
	}
	
	public String getScriptItemName(int position)
	{		
		ScriptAction action = _editingManager.getScript().actions().get(position);
		
		return action.name();
	}

	public boolean isDocumentComplete(int position)
	{
		return _editingManager.isDocumentComplete(position);
	}
	
	/**
	 * Without a script every position counts as required.
	 */
	public boolean isDocumentRequired(int position)
	{
		Script script = _editingManager.getScript();
		
		if(script == null)
			return true;
		
		ScriptAction action = script.actions().get(position);
		
		return action.isRequired();
	}

	public boolean isDocumentEnabled(int position)
	{
		return _editingManager.isSessionEnabled(position);
	}
	
	/**
	 * True when any of the three sections, script, sale actions or session, has content.
	 */
	public boolean isLeftDataExists()
	{
		return isScriptAvailable() || isActionsAvailable() || isSessionAvailable();
	}
	
	/**
	 * Compares with the manager's index, whereas isDocumentCurrentInSession compares with the
	 * session's own index.
	 */
	public boolean isDocumentCurrent(int position)
	{
		return _editingManager.getCurrentDocumentIndex() == position;
	}
	
	public boolean isDocumentCurrentInSession(int position)
	{
		return _editingManager.getSession().getCurrentDocumentIndex() == position;	
	}
	
	public boolean canDeleteDocumentInSession(int position)
	{
		Document document =  _editingManager.getSession().getDocumentAt(position);	
		
		return _editingManager.canDeleteDocument(document);
	}
	
	public int getSessionCount()
	{
		return _editingManager.getSession().size();
	}
	
	/**
	 * Returns an empty string when the document has no number.
	 */
	public String getSessionItemName(int position)
	{
		DocumentNumber num =  _editingManager.getSession().getDocumentAt(position).getDocumentNumber();
		
		String str = "";
		
		if(num != null)
			str = num.toString();
		
		return str;
	}
}
