/*
 * Holds one Document in two ways: as a strong field and through a SoftReference to the same
 * instance.
 */
package ru.pelraro.android.optimum.common;

import java.lang.ref.SoftReference;

import ru.pelraro.android.optimum.logic.docs.Document;

public class DependDocument{
	
	public Document doc = null;
	public SoftReference<Document> docReference = null;
	
	public DependDocument() { }
	
	public DependDocument(Document dt) {
		doc = dt;
		docReference = new SoftReference<Document>(dt);
	}	
}
