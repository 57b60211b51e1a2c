package ru.pelraro.android.optimum.logic.docs;

import java.io.Serializable;

/**
 * Position and length of a document within a session identified by sessionId.
 */
public class DocumentSessionID implements Serializable
{
    // Blank until a stored session is read: Documents.loadSessionFor takes "" as no session.
    public String sessionId = "";
    public int sessionPos;
    public int sessionLen;

    public DocumentSessionID()
    {
        
    }
    
    public DocumentSessionID(String id, int pos, int len)
    {
        sessionId = id;
        sessionPos = pos;
        sessionLen = len;
    }
}
