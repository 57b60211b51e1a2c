/*
 * Mutable bean filled through setters. A few getters derive their values: the agent id comes from
 * the document id, and the shipped state comes from an int. The ISearchable methods turn the
 * number, client and type into the lowercase text the list filters on.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Date;

import ru.pelraro.android.optimum.logic.common.ISearchable;
import ru.pelraro.android.optimum.logic.docs.Document;

/**
 * A row of a documents list: the header values of a document as read by DocumentsInfoMapper,
 * and the display flags the list sets on it.
 */
public class DocumentInfo implements ISearchable {

    /**
     * The document's id, which also carries the agent id; it is null until setID is called, and
     * until then the id-based getters return -1.
     */
    private Document.ID _id;
    private String _numberDoc;
    private Date _date;
    private double _summ;
    private int _statusDoc;
    private String _typeDoc;
    private String _client;
    private String _address;
    private String _agent;
    /**
     * A numeric type id, kept apart from the type name that the search uses.
     */
    private int _docTypeId;
    private Date _shippingDate;
    private String _masterDocNumber;
    private Date _shippingDateEnd;
    /**
     * Stored as an int and read as a flag by isShippedOrder.
     */
    private int _shippedOrder;
    private int _promotionId;
    private String _promotionName;

    /**
     * Display flags, all false until the list sets them.
     */
    private boolean _showAgent;
    private boolean _showShipmentDate;
    private boolean _masterDocVisible;
    /**
     * Whether this is a contract document; it is set from outside and only reported back through
     * isContractDocument.
     */
    private boolean _contractDocument;

    public Document.ID getId() {
        return _id;
    }

    public void setID(Document.ID id) {
        _id = id;
    }

    /**
     * The id of the agent the document belongs to.
     */
    public int getAgentID() {
        // With no id set, this returns -1 instead of failing.
        return _id != null ? _id.agentId() : -1;
    }

    public String getNumberDoc() {
        return _numberDoc;
    }

    public void setNumberDoc(String numberDoc) {
        _numberDoc = numberDoc;
    }

    public Date getDate() {
        return _date;
    }

    public void setDate(Date date) {
        _date = date;
    }

    public double getSumm() {
        return _summ;
    }

    public void setSumm(double summ) {
        _summ = summ;
    }

    public int getStatusDoc() {
        return _statusDoc;
    }

    public void setStatusDoc(int statusDoc) {
        _statusDoc = statusDoc;
    }

    /**
     * The name of the document's type.
     */
    public String getTypeDoc() {
        return _typeDoc;
    }

    public void setTypeDoc(String typeDoc) {
        _typeDoc = typeDoc;
    }

    /**
     * The client's name.
     */
    public String getClient() {
        return _client;
    }

    public void setClient(String client) {
        _client = client;
    }

    public String getAddress() {
        return _address;
    }

    public void setAddress(String address) {
        _address = address;
    }

    /**
     * The agent's name.
     */
    public String getAgent() {
        return _agent;
    }

    public void setAgent(String agent) {
        _agent = agent;
    }

    public int getDocTypeId() {
        return _docTypeId;
    }

    public void setDocTypeId(int docTypeId) {
        _docTypeId = docTypeId;
    }

    public Date getShippingDate() {
        return _shippingDate;
    }

    public void setShippingDate(Date shippingDate) {
        _shippingDate = shippingDate;
    }

    public String getMasterDocNumber() {
        return _masterDocNumber;
    }

    public void setMasterDocNumber(String masterDocNumber) {
        _masterDocNumber = masterDocNumber;
    }

    public void setShippingDateEnd(Date shippingDateEnd) {
        _shippingDateEnd = shippingDateEnd;
    }

    public boolean isShippedOrder() {
        // Any nonzero value counts as shipped, for example 1 or 2.
        return _shippedOrder != 0;
    }

    public void setShippedOrder(int shippedOrder) {
        _shippedOrder = shippedOrder;
    }

    public int getPromotionId() {
        return _promotionId;
    }

    public void setPromotionId(int promotionId) {
        _promotionId = promotionId;
    }

    public String getPromotionName() {
        return _promotionName;
    }

    public void setPromotionName(String promotionName) {
        _promotionName = promotionName;
    }

    public boolean isAgentNameVisible() {
        return _showAgent;
    }

    public void setShowAgent(boolean show) {
        _showAgent = show;
    }

    public boolean isShipmentDateVisible() {
        return _showShipmentDate;
    }

    public void setShowShipmentDate(boolean show) {
        _showShipmentDate = show;
    }

    public boolean isMasterDocVisible() {
        return _masterDocVisible;
    }

    public void setMasterDocVisible(boolean visible) {
        _masterDocVisible = visible;
    }

    public boolean isContractDocument() {
        return _contractDocument;
    }

    public void setContractDocument(boolean contract) {
        _contractDocument = contract;
    }

    @Override
    public int searchId() {
        // The document id taken from the composite id, or -1 when there is none.
        return _id != null ? _id.id() : -1;
    }

    @Override
    public String searchName() {
        // Empty, never null, so getSearchData can lower-case it without a check.
        return _numberDoc != null ? _numberDoc : "";
    }

    @Override
    public String searchComment() {
        // An absent client also gives an empty string.
        return _client != null ? _client : "";
    }

    /**
     * The number, client and type of the document, in lower case, for the list's text search.
     */
    @Override
    public String getSearchData() {
        StringBuilder searchData = new StringBuilder();
        // For number A-12, client Shop and type Order the text is "a-12 shop order". With no type
        // it is "a-12 shop", and with nothing set it is a single space.
        searchData.append(searchName().toLowerCase());
        searchData.append(" ");
        searchData.append(searchComment().toLowerCase());
        // The type is optional, so its separator is added only when a type exists.
        if (_typeDoc != null) {
            searchData.append(" ");
            searchData.append(_typeDoc.toLowerCase());
        }
        return searchData.toString();
    }
}
