/*
 * Keeps document links in insertion order and finds the first one whose child matches a document
 * id. getList returns the internal list itself.
 */
package ru.pelraro.android.optimum.logic.recognition;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.docs.Document;

public class DocLinksCollection {
	private ArrayList<DocsLink> _links;

	public DocLinksCollection() {
		_links = new ArrayList<DocsLink>();
	}

	public void add(DocsLink link) {
		_links.add(link);
	}

	public ArrayList<DocsLink> getList() {
		return _links;
	}

	public DocsLink findChild(Document.ID docId) {
		for (DocsLink link : _links) {
			// Only the numeric document id is compared, and the first matching link wins.
			if (link.isChild(docId)) {
				return link;
			}
		}
		return null;
	}
}
