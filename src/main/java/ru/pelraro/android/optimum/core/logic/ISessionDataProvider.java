/*
 * Single access point for the current session's document, recommended amounts, items editor,
 * session, client and manager. SessionDataProviderImpl resolves each through the session manager
 * and returns null when a link is missing.
 */
package ru.pelraro.android.optimum.core.logic;

import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.document.IDocumentItemsEditor;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.states.Session;

public interface ISessionDataProvider {

    Document getDocument();

    RecommendedAmounts getRecommendedAmounts();

    IDocumentItemsEditor getEditor();

    Session getSession();

    Person getClient();

    SessionManager getManager();
}
