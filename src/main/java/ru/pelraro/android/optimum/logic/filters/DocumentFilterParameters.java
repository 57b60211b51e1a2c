/*
 * Carries the captions, the value lists, the default values and the date range that
 * DocumentsFilter uses to build its child filters. Apart from setStatus, each member is a plain
 * accessor of one field.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.persistent.RecordState;

public class DocumentFilterParameters {
    private String captionClient;
    private String captionType;
    private String captionStatus;
    private String captionAgent;
    private String captionDate;
    private String captionShippedOrder;
    private String captionDateEnd;
    /**
     * Passed as a raw List to the client EnumerableFilter, together with defaultValueClient.
     */
    private ArrayList<Person> client;
    private ArrayList<DocumentType> type;
    /**
     * A non-null default becomes index 0 of the matching EnumerableFilter in DocumentsFilter,
     * which makes it that filter's default selection. When both the default and the list are
     * missing or empty, setContent throws IllegalArgumentException.
     */
    private EnumerableFilter.Value defaultValueStatus;
    private EnumerableFilter.Value defaultValueType;
    private EnumerableFilter.Value defaultValueClient;
    private ArrayList<Person> agent;
    private ArrayList<EnumerableFilter.Value> status;
    private EnumerableFilter.Value defaultValueShippedOrder;
    /**
     * The shipped-order filter numbers these strings by position, so each entry's id is its array
     * index, counting from 0.
     */
    private String[] shippedOrder;
    /**
     * These are the initial start and end values of the two date filters, and DocumentsFilter
     * keeps the start no later than the end after either one changes.
     */
    private Date date;
    private Date dateEnd;

    public EnumerableFilter.Value getDefaultValueType() {
        return defaultValueType;
    }

    public void setDefaultValueType(EnumerableFilter.Value defaultValue) {
        this.defaultValueType = defaultValue;
    }

    public EnumerableFilter.Value getDefaultValueClient() {
        return defaultValueClient;
    }

    public EnumerableFilter.Value getDefaultValueShippedOrder() {
        return defaultValueShippedOrder;
    }

    public EnumerableFilter.Value getDefaultValueStatus() {
        return defaultValueStatus;
    }

    public void setDefaultValueStatus(EnumerableFilter.Value defaultValue) {
        this.defaultValueStatus = defaultValue;
    }

    public void setDefaultValueShippedOrder(EnumerableFilter.Value defaultValue) {
        this.defaultValueShippedOrder = defaultValue;
    }

    public void setDefaultValueClient(EnumerableFilter.Value defaultValue) {
        this.defaultValueClient = defaultValue;
    }



    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getCaptionDate() {
        return this.captionDate;
    }

    public void setCaptionDate(String captionDate) {
        this.captionDate = captionDate;
    }

    public Date getDateEnd() {
        return this.dateEnd;
    }

    public void setDateEnd(Date date) {
        this.dateEnd = date;
    }

    public String getCaptionDateEnd() {
        return this.captionDateEnd;
    }

    public void setCaptionDateEnd(String captionDate) {
        this.captionDateEnd = captionDate;
    }

    public String getCaptionClient() {
        return this.captionClient;
    }

    public String getCaptionShippedOrder() {
        return this.captionShippedOrder;
    }

    public String getCaptionStatus() {
        return this.captionStatus;
    }

    public void setCaptionShippedOrder(String captionShippedOrder) {
        this.captionShippedOrder = captionShippedOrder;
    }

    public void setCaptionClient(String captionClient) {
        this.captionClient = captionClient;
    }

    public void setCaptionStatus(String captionStatus) {
        this.captionStatus = captionStatus;
    }

    public String getCaptionAgent() {
        return this.captionAgent;
    }

    public void setCaptionAgent(String captionAgent) {
        this.captionAgent = captionAgent;
    }

    public String getCaptionType() {
        return this.captionType;
    }

    public void setCaptionType(String captionType) {
        this.captionType = captionType;
    }

    public ArrayList<Person> getClient() {
        return this.client;
    }

    public String[] getShippedOrder() {
        return this.shippedOrder;
    }

    public void setClient(ArrayList<Person> client) {
        this.client = client;
    }

    public ArrayList<EnumerableFilter.Value> getStatus() {
        return this.status;
    }

    /**
     * Wraps each integer as an EnumerableFilter.Value whose id is the integer and whose name comes
     * from RecordState.toString. For example, [2] becomes one Value(2, RecordState.toString(2)).
     * The earlier list is replaced, not added to, and a null argument throws NullPointerException
     * in the for-each.
     */
    public void setStatus(ArrayList<Integer> status) {
        ArrayList<EnumerableFilter.Value> result = new ArrayList<EnumerableFilter.Value>();
        for (Integer item : status) {
            EnumerableFilter.Value tmp = new EnumerableFilter.Value(item, RecordState.toString(item));
            result.add(tmp);
        }
        this.status = result;
    }

    public void setShippedOrder(String[] shippedOrder) {
        this.shippedOrder = shippedOrder;
    }

    public ArrayList<Person> getAgent() {
        return this.agent;
    }

    public void setAgent(ArrayList<Person> agent) {
        this.agent = agent;
    }

    public ArrayList<DocumentType> getType() {
        return this.type;
    }

    public void setType(ArrayList<DocumentType> type) {
        this.type = type;
    }
}
