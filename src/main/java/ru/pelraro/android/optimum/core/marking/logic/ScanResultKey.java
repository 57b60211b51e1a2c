package ru.pelraro.android.optimum.core.marking.logic;

/**
 * Identifies the document position whose marking changed after a scan.
 */
public class ScanResultKey {

	/**
	 * Идентификатор продукта
	 */
	private int productId;
	/**
	 * Идентификатор документа
	 */
	private int docID;

	/**
	 * Конструктор
	 */
	public ScanResultKey(int productId, int docID) {
		this.productId = productId;
		this.docID = docID;
	}

	/**
	 * Функция вернёт идентификатор продукта
	 * */
	public int getProductId() {
		return productId;
	}

	/**
	 * Функция вернёт идентификатор документа
	 * */
	public int getDocID() {
		return docID;
	}
}
