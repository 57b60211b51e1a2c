/*
 * Answers each query by walking fresh from Services.getSessionManager() to the session and then to
 * its parts, holding no state of its own. Every call therefore sees the current manager and
 * session. A null at any link makes the result null instead of throwing.
 */
package ru.pelraro.android.optimum.core.logic;

import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.document.IDocumentItemsEditor;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.states.Session;

public class SessionDataProviderImpl implements ISessionDataProvider {

    public Document getDocument() {
        // The session is fetched again on each call, so replacing it in the manager is seen at
        // once.
        final Session session = getSession();
        return session != null ? session.getCurrentDocument() : null;
    }

    public RecommendedAmounts getRecommendedAmounts() {
        final Session session = getSession();
        return session != null ? session.getCurrentRecommendedAmounts() : null;
    }

    @Override
    public IDocumentItemsEditor getEditor() {
        final Session session = getSession();
        return session != null ? session.getEditor() : null;
    }

    public Session getSession() {
        final SessionManager manager = Services.getSessionManager();
        return manager != null ? manager.getSession() : null;
    }

    public Person getClient() {
        // The client comes straight from the manager rather than the session, so it can be
        // non-null while getSession() returns null.
        final SessionManager manager = Services.getSessionManager();
        return manager != null ? manager.getClient() : null;
    }

    public SessionManager getManager() {
        // May return null; callers must check it before use.
        return Services.getSessionManager();
    }

}
