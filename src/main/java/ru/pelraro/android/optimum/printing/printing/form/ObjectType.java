/*
 * Enumerates fourteen object kinds as plain constants with no fields or behaviour.
 */
package ru.pelraro.android.optimum.printing.printing.form;

public enum ObjectType {
    SalesAgent,
    Agent,
    Supplier,
    JurPerson,
    Client,
    OrderMaster,
    Order,
    Item,
    Other,
    ReportFilter,
    Report,
    Action,
    Object,
    DocObj;
}
