/*
 * Maps the integer command codes of a sync exchange to named constants, each tagged with a
 * direction or status Type and an optional string resource for its display text. Lookup by number
 * goes through get, which scans the constants in declaration order and falls back to UNDEFINED.
 * The Type drives the query methods. For example, isSendOrReceive is true only for SEND and
 * RECEIVE constants, so UNDEFINED and the deprecated entries are excluded. All state is final and
 * set once per constant by one of the two constructors.
 */
package ru.pelraro.android.optimum.core.sync;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.sync.ISyncCommand;

/**
 * Declaration order is part of the behaviour: get returns the first constant whose code matches,
 * so moving a constant above another with the same code changes which one a numeric lookup yields.
 */
public enum SyncCommand implements ISyncCommand {
    /**
     * Returned by get for any code with no matching constant, so get never returns null; its
     * INVALID type makes isSendOrReceive false.
     */
    UNDEFINED(-1, Type.INVALID),

    /**
     * Deprecated commands keep their codes so that get still resolves them by name instead of
     * returning UNDEFINED; their DEPRECATED type keeps them out of isSendOrReceive.
     */
    @Deprecated
    DS_ROUTE_RECEIVE(54, Type.DEPRECATED),
    @Deprecated
    DS_ITEMS_ATTRIBUTES_RECEIVE(64, Type.DEPRECATED, R.string.sync_items_attributes),
    @Deprecated
    DS_FIELDS_RECEIVE(85, Type.DEPRECATED, R.string.sync_fields),
    @Deprecated
    DS_MERTYPES_RECEIVE(90, Type.DEPRECATED, R.string.sync_unknown),
    @Deprecated
    DS_NAKL_RECEIVE(92, Type.DEPRECATED, R.string.sync_orders),
    @Deprecated
    DS_REGISTRATION_REQUEST_DEPRICATED(117, Type.DEPRECATED),
    @Deprecated
    DS_MER_ATTRIBUTES_RECEIVE(207, Type.DEPRECATED, R.string.sync_unknown),
    @Deprecated
    DS_MOBILE_SCRIPTS_RECEIVE(237, Type.DEPRECATED, R.string.sync_mobile_scripts),


    /**
     * Codes within a group are not sorted: for example, 271 sits between 76 and 77 below. Nothing
     * here depends on numeric order, only on declaration order in get.
     */
    DS_SQL_QUERY_RECEIVE(52, Type.RECEIVE, R.string.sync_sql_queries),
    DS_CLIENT_RECEIVE(53, Type.RECEIVE, R.string.sync_faces),
    DS_MOB_FACES_RECEIVE(55, Type.RECEIVE, R.string.sync_mob_faces),
    DS_FACES_PRICELIST_RECEIVE(56, Type.RECEIVE,
            R.string.sync_faces_pricelists),
    DS_ITEM_RECEIVE(57, Type.RECEIVE, R.string.sync_items),
    DS_ITEM_PRICE_RECEIVE(58, Type.RECEIVE, R.string.sync_items_prices),
    DS_ITEM_AMOUNT_RECEIVE(59, Type.RECEIVE, R.string.sync_items_amounts),
    DS_ITYPE_RECEIVE(60, Type.RECEIVE, R.string.sync_items_types),
    DS_IGROUP_RECEIVE(61, Type.RECEIVE, R.string.sync_items_groups),
    DS_PRICELIST_RECEIVE(62, Type.RECEIVE, R.string.sync_pricelists),
    DS_PAYMENTTYPE_RECEIVE(63, Type.RECEIVE, R.string.sync_payment_type),
    DS_OBJECTS_PTTYPES_RECEIVE(65, Type.RECEIVE,
            R.string.sync_objects_paymenttypes),
    DS_UNITS_RECEIVE(66, Type.RECEIVE, R.string.sync_units),
    DS_BALANCE_RECEIVE(67, Type.RECEIVE, R.string.sync_balances),
    DS_BALANCE_DOC_RECEIVE(68, Type.RECEIVE, R.string.sync_balances_documents),
    DS_DOCTYPE_RECEIVE(69, Type.RECEIVE, R.string.sync_document_types),
    DS_DOCTYPESATTRIBUTES_RECEIVE(70, Type.RECEIVE,
            R.string.sync_document_types_attriubetes),
    DS_OWNFIRMS_RECEIVE(72, Type.RECEIVE, R.string.sync_own_firms),
    DS_DOCNUMBERS_RECEIVE(73, Type.RECEIVE, R.string.sync_document_number),
    DS_DOCNUMBERPREFIXES_RECEIVE(74, Type.RECEIVE,
            R.string.sync_document_number_prefixes),
    DS_SCRIPTSITEMS_RECEIVE(75, Type.RECEIVE, R.string.sync_script_items),
    DS_MESSAGES_RECEIVE(76, Type.RECEIVE, R.string.sync_messages),
    /**
     * Shares its description resource with DS_MESSAGES_RECEIVE, so the description cannot be used
     * to tell the two commands apart; only code() or the constant itself can.
     */
    DS_MESSAGES_WITH_OBJECTS_RECEIVE(271, Type.RECEIVE, R.string.sync_messages),
    DS_MESSAGEHISTORY_RECEIVE(77, Type.RECEIVE, R.string.sync_message_history),
    DS_TARGETS_RECEIVE(78, Type.RECEIVE, R.string.sync_targets),
    DS_ATTRIBUTES_RECEIVE(79, Type.RECEIVE, R.string.sync_attributes),
    DS_ATTRIBUTES_VALUES_RECEIVE(80, Type.RECEIVE,
            R.string.sync_attributes_values),
    DS_FACES_ITEMS_RECEIVE(81, Type.RECEIVE, R.string.sync_faces_items),
    DS_FACES_ATTRIBUTES_RECEIVE(82, Type.RECEIVE, R.string.sync_faces_attributes),
    /**
     * Uses the two-argument constructor, so description() returns -1 for this constant.
     */
    DS_MERITEMS_TYPES_RECEIVE(83, Type.RECEIVE),
    DS_FACES_DISCOUNTS_RECEIVE(84, Type.RECEIVE, R.string.sync_faces_discounts),
    DS_BALANCE_DOCSDEBTS_RECEIVE(86, Type.RECEIVE, R.string.sync_document_debts),
    DS_MERPOINTS_RECEIVE(87, Type.RECEIVE, R.string.sync_mer_points),
    DS_SCHEDULE_RECEIVE(88, Type.RECEIVE, R.string.sync_schedule),
    DS_MERITEMS_RECEIVE(89, Type.RECEIVE, R.string.sync_mer_objects),
    DS_FOREST_RECEIVE(91, Type.RECEIVE, R.string.sync_forest),
    DS_DOCATTRIBUTES_RECEIVE(93, Type.RECEIVE,
            R.string.sync_document_attributes),
    DS_ITEMSIMAGES_RECEIVE(94, Type.RECEIVE),
    DS_FOREST_NODES_RECEIVE(95, Type.RECEIVE, R.string.sync_forest_nodes),
    DS_FACESIMAGES_RECEIVE(96, Type.RECEIVE),
    DS_PFORM_RECEIVE(97, Type.RECEIVE, R.string.sync_print_forms),
    DS_DOCUMENTS_RECEIVE(98, Type.RECEIVE, R.string.sync_documents),

    DS_MER_POINTS_RECEIVE(206, Type.RECEIVE, R.string.sync_mer_points),
    DS_STOCK_RECEIVE(208, Type.RECEIVE, R.string.sync_stock),
    DS_OBJECTS_ATTRIBUTES_RECEIVE(209, Type.RECEIVE,
            R.string.sync_objects_attributes),
    DS_UNITS_ITEMS_RECEIVE(210, Type.RECEIVE, R.string.sync_units_items),
    DS_DOCATTACHMENTS_RECEIVE(213, Type.RECEIVE,
            R.string.sync_document_attachments),
    SYNC_RECEIVE_EVENTS(218, Type.RECEIVE, R.string.sync_events),
    /**
     * SYNC_RECEIVE_EVENTS (218) and this constant (293) are separate codes with the same
     * description; get maps each number to its own constant.
     */
    SYNC_RECEIVE_EVENTS_NEW(293, Type.RECEIVE, R.string.sync_events),
    DS_EVENTSFILES_RECEIVE(219, Type.RECEIVE, R.string.sync_event_files),
    SYNC_RECEIVE_FACES_CONTACTS(220, Type.RECEIVE,
            R.string.sync_faces_contact),
    SYNC_RECEIVE_OSAGO(222, Type.RECEIVE),
    DS_CLIENTSERVICE_RECEIVE(223, Type.RECEIVE),
    SYNC_RECEIVE_ATTR_CONDITIONS(224, Type.RECEIVE,
            R.string.sync_attr_conditions),
    DS_OBJECTSIMAGES_RECEIVE(225, Type.RECEIVE, R.string.sync_objects_images),
    DS_STORES_ATTR_REMAIN_RECEIVE(226, Type.RECEIVE),
    DS_SCHEME_RECEIVE(228, Type.RECEIVE),
    DS_UPDATE_FILES_RECEIVE(229, Type.RECEIVE, R.string.sync_update_files),
    DS_SALESRULES_RECEIVE(230, Type.RECEIVE, R.string.sync_sales_rules),
    DS_SALESRULESOBJECTS_RECEIVE(231, Type.RECEIVE, R.string.sync_sales_object),
    DS_SALESRULESCONDITIONS_RECEIVE(232, Type.RECEIVE, R.string.sync_sales_conditions),
    DS_SALESRULESUSED_RECEIVE(233, Type.RECEIVE, R.string.sync_sales_used),
    DS_PARTS_RECEIVE(236, Type.RECEIVE, R.string.sync_parts),
    DS_SALESRULES_BULK_RECEIVE(238, Type.RECEIVE, R.string.sync_sales_rules_bulk),
    DS_SALESRULES_BULK_NEW_RECEIVE(284, Type.RECEIVE, R.string.sync_sales_rules_bulk),
    DS_SALESRULES_BULK_ALTERNATE_RECEIVE(287, Type.RECEIVE, R.string.sync_sales_rules_bulk),
    DS_TARGETS_RESULTS_RECEIVE(239, Type.RECEIVE, R.string.sync_targets_result),
    DS_LICENSE_RECEIVE(240, Type.RECEIVE, R.string.msg_sync_license_receive),
    DS_ROUTES_RECEIVE(241, Type.RECEIVE, R.string.sync_routes),
    DS_ROUTES_STATUS_RECEIVE(296, Type.RECEIVE, R.string.sync_routes_status),
    DS_RECEIVE_WORKFLOWS_ACTIVITIES(297, Type.RECEIVE, R.string.sync_receive_workflow_activities),
    DS_RECEIVE_WORKFLOWS(298, Type.RECEIVE, R.string.sync_receive_workflow),
    DS_RECEIVE_ACTIVITIES(299, Type.RECEIVE, R.string.sync_receive_activities),
    DS_RECEIVE_ACTIVITIES_STEPS(300, Type.RECEIVE, R.string.sync_receive_activities_steps),
    DS_RECEIVE_ACTIVITIES_LINKS(301, Type.RECEIVE, R.string.sync_receive_activities_links),
    DS_RECEIVE_ACTIVITIES_LINKS_CONDITIONS(302, Type.RECEIVE, R.string.sync_receive_activities_links_conditions),
    /**
     * The Type argument, not the constant's position or name, decides classification. This SEND
     * entry sits among RECEIVE entries and still reports SEND.
     */
    DS_SEND_ORDERS_KKT(303, Type.SEND, R.string.sync_send_orders_kkt),
    DS_RECEIVE_ORDERS_KKT(304, Type.RECEIVE, R.string.sync_receive_orders_kkt),
    DS_IDS_RECEIVE(243, Type.RECEIVE, R.string.sync_ids),
    DS_SALESHISTORY_RECEIVE(245, Type.RECEIVE, R.string.msg_sync_sales_rules_used),
    DS_SCRIPT_USED_RECEIVE(247, Type.RECEIVE, R.string.sync_scripts_used),
    DS_MOBILE_USERS_RECIEVE(249, Type.RECEIVE, R.string.msg_sync_mobile_users),
    DS_TRACKS_RECEIVE(254, Type.RECEIVE, R.string.sync_tracks),
    DS_MEROBJ_ATTRIBUTES(257, Type.RECEIVE, R.string.sync_items_attributes),
    DS_DOCTYPES_ASSIGNMENTS(258, Type.RECEIVE,
            R.string.msg_sync_doctypes_assignments),
    DS_DOCTYPE_QUESTIONS(259, Type.RECEIVE, R.string.msg_sync_doctypes_questions),
    DS_ACTION_LOG_RECEIVE(260, Type.RECEIVE, R.string.sync_action_log),
    DS_DOC_STATUS_MATRIX_RECEIVE(265, Type.RECEIVE, R.string.sync_status_matrix),
    DS_ROUTE_RULES(266, Type.RECEIVE, R.string.sync_route_rules),
    DS_ROUTE_RULES_DOC_TYPE(267, Type.RECEIVE),
    DS_ROUTE_STATUS_MATRIX_RECEIVE(270, Type.RECEIVE, R.string.sync_route_status_matrix),
    DS_ROUTE_CLIENT_MATRIX(274, Type.RECEIVE, R.string.sync_route_client_matrix),
    DS_ROUTE_CLIENT_MATRIX_ERROR(275, Type.RECEIVE),
    DS_PROBLEM_POINTS_RECIEVE(277, Type.RECEIVE, R.string.sync_problem_points),
    DS_REGIONS_DATA(278, Type.RECEIVE,R.string.sync_regins_data),
    DS_SPEED_IN_REGION(279, Type.RECEIVE,R.string.sync_speed_in_region),
    /**
     * Code 276 is also declared by DS_SEND_GOOGLE_TOKEN further down. Because this constant comes
     * first, get(276) returns MODULES_RECEIVE, while equals(276) is true for both.
     */
    MODULES_RECEIVE(276, Type.RECEIVE,R.string.msg_sync_modules),
    DS_SYS_PROFILE_RECEIVE(281, Type.SEND, R.string.sync_logo),
    DS_AGENT_AVTO(282, Type.RECEIVE, R.string.sync_agent_avto),
    DS_SENS_CALIBRATION(283, Type.RECEIVE, R.string.sync_sens_calibration),
    DS_STATUS_MATRIX_RULES(288, Type.RECEIVE, R.string.sync_status_matrix_rules),
    DS_STATUS_MATRIX_RULES_ACTIONS(289, Type.RECEIVE, R.string.sync_status_matrix_rules_actions),
    DS_ROUTE_ALERTS(291, Type.RECEIVE, R.string.sync_route_alerts),
    DS_TRACKS_SENSORS_RECEIVE(292, Type.RECEIVE, R.string.sync_track_sensors),
    DS_DOC_ATTRIBUTES_BINARY_RECEIVE(307, Type.RECEIVE, R.string.sync_document_attributes_binary),
    DS_ACTIVITIES_STEPS_RULES_RECEIVE(308, Type.RECEIVE, R.string.sync_activities_steps_rules),
    DS_ACTIVITIES_STEPS_DOC_TYPES_RECEIVE(309, Type.RECEIVE),
    DS_ACTIVITIES_STEPS_DOC_TYPES_CONDS_RECEIVE(310, Type.RECEIVE),

    /**
     * Outgoing commands; each is typed SEND, so isSendOrReceive is true for them.
     */
    DS_ORDER_SEND(1, Type.SEND, R.string.msg_sync_orders),
    DS_MESSAGESHISTORY_SEND(5, Type.SEND, R.string.msg_sync_message_history),
    DS_DOCATTRIBUTES_SEND(6, Type.SEND),
    DS_ERRORS_SEND(7, Type.SEND),
    DS_CLIENT_SEND(8, Type.SEND, R.string.msg_sync_clients),
    DS_MESSAGES_SEND(9, Type.SEND, R.string.msg_sync_messages),
    DS_POINTSVISITS_SEND(200, Type.SEND),
    DS_MERPOINTSIMAGES_SEND(201, Type.SEND),
    DS_DEBITS_SEND(202, Type.SEND),
    DS_LOG_SEND(203, Type.SEND, R.string.msg_sync_log),
    DS_FACES_ATTRIBUTES_SEND(204, Type.SEND, R.string.msg_sync_faces_attributes),
    DS_MERPOINT_GPS_SEND(211, Type.SEND, R.string.sync_mer_points_gps),
    DS_DOCATTACHMENTS_SEND(212, Type.SEND, R.string.sync_document_attachments),
    DS_FOREST_NODES_SEND(214, Type.SEND),
    DS_SEND_FACES_CONTACTS(215, Type.SEND),
    SYNC_SEND_EVENTS(216, Type.SEND, R.string.msg_events),
    SYNC_SEND_EVENTS_NEW(294, Type.SEND, R.string.msg_events),
    DS_EVENTSFILES_SEND(217, Type.SEND, R.string.msg_sync_events_files),
    SYNC_SEND_OBJECTS_ATTRIBUTES(221, Type.SEND, R.string.msg_sync_objects_attributes),
    DS_SEND_MERPOINTS_VISITS(227, Type.SEND, R.string.sync_mer_points),
    DS_SALESRULESUSED_SEND(234, Type.SEND, R.string.msg_sync_sales_rules_used),
    DS_OBJECTIMAGES_SEND(235, Type.SEND),
    DS_ROUTES_SEND(242, Type.SEND, R.string.sync_routes),
    DS_ROUTES_STATUS_SEND(295, Type.SEND, R.string.sync_routes_status),
    DS_SCRIPT_USED_SEND(248, Type.SEND, R.string.msg_sync_script_used),
    DS_MOBILE_USERS_SEND(250, Type.SEND, R.string.sync_mobile_users),
    DS_ACTUAL_BALANCE_REQUEST(251, Type.SEND),
    DS_BALANCE_DOCUMENTS_SEND(252, Type.SEND, R.string.msg_sync_balance_documents),
    DS_MOBILE_USERS_REQUEST(253, Type.SEND),
    DS_MOBILE_CLIENT_VERSIONS(255, Type.SEND, R.string.sync_client_versions),
    DS_UPDATE_MESSAGES(256, Type.SEND, R.string.sync_messages),
    DS_REQUEST_REPORT(261, Type.SEND, R.string.sync_request_report),
    TRACKS(262, Type.SEND, R.string.msg_sync_tracks),
    DS_SEND_TRACKS_SENSORS(264, Type.SEND, R.string.msg_sync_tracks_sensors),
    DS_SCHEDULE_SEND(268, Type.SEND, R.string.msg_sync_schedule),
    TERRITORY_EDITING(269, Type.SEND, R.string.msg_sync_territory_editing),
    DS_SEND_ROUTE_CLIENT_MATRIX(272, Type.SEND, R.string.msg_sync_route_by_matrix),
    DS_ROUTE_BY_MATRIX(273, Type.SEND),
    /**
     * Shares code 276 with MODULES_RECEIVE, which is declared earlier. get(276) therefore never
     * yields this constant, so callers that need it must reference it directly.
     */
    DS_SEND_GOOGLE_TOKEN(276, Type.SEND, R.string.msg_sync_google_token),
    DS_SALES_RULES_DOCUMENT(280, Type.SEND, R.string.msg_sync_promo_action),
    DS_SYNS_SESSIONS(285, Type.SEND, R.string.msg_sync_sessions),
    DS_SYNS_SESSIONS_RESULTS(286, Type.SEND, R.string.msg_sync_sessions_results),
    USER_DEVICES(290, Type.SEND, R.string.msg_user_devices),
    DS_ROUTE_ALERTS_SEND(305, Type.SEND, R.string.sync_route_alerts),
    DS_DOC_ATTRIBUTES_BINARY_SEND(306, Type.SEND, R.string.sync_document_attributes_binary);

    /**
     * Numeric command code compared by equals(int) and get; not unique across constants, as code
     * 276 shows.
     */
    private final int _code;
    /**
     * Classification read by type() and by the is-methods below.
     */
    private final Type _type;
    /**
     * String resource id for display text, or -1 when the constant was declared without one.
     */
    private final int _description;

    /**
     * Used by constants that carry a display string; the id is stored as given.
     */
    SyncCommand(int code, Type type, int description) {
        _code = code;
        _type = type;
        _description = description;
    }

    /**
     * Used by constants without a display string; stores -1 so callers can test description() for
     * that value before treating it as a resource id.
     */
    SyncCommand(int code, Type type) {
        _code = code;
        _type = type;
        _description = -1;
    }

    /**
     * Raw protocol number; for UNDEFINED this is -1.
     */
    public int code() {
        return _code;
    }

    /**
     * Reports the Type passed at declaration; the is-methods below are shorthand comparisons
     * against it.
     */
    public Type type() {
        return _type;
    }

    /**
     * Returns the stored resource id, or -1 when the two-argument constructor was used. For
     * example, DS_ROUTE_RECEIVE yields -1, while DS_FIELDS_RECEIVE yields R.string.sync_fields.
     */
    public int description() {
        return _description;
    }

    /**
     * Overload taking an int, not an override of Object.equals; it compares only the code. For
     * example, UNDEFINED.equals(-1) is true, and both constants declared with 276 match 276.
     */
    public boolean equals(int code) {
        return (_code == code);
    }

    /**
     * Enum constants of Type are singletons, so equals here behaves like identity comparison;
     * INVALID and DEPRECATED constants return false.
     */
    public boolean isSendOrReceive() {
        return _type.equals(Type.SEND) || _type.equals(Type.RECEIVE);
    }

    /**
     * True only when the constant was declared with Type.WARNING.
     */
    public boolean isWarning() {
        return _type.equals(Type.WARNING);
    }

    /**
     * True only when the constant was declared with Type.ERROR.
     */
    public boolean isError() {
        return _type.equals(Type.ERROR);
    }

    /**
     * Hard-coded false, so every constant of this enum answers no to the license-error query.
     */
    public boolean isLicenseError() {
        return false;
    }

    /**
     * Linear scan in declaration order; the first constant whose code matches wins. For example,
     * get(57) returns DS_ITEM_RECEIVE, get(276) returns MODULES_RECEIVE, and get(999) returns
     * UNDEFINED.
     */
    public static SyncCommand get(int code) {
        // values() returns a fresh array on each call, so every lookup allocates a new array and
        // walks the constants from the start.
        for (SyncCommand cmd : SyncCommand.values()) {
            if (cmd.code() == code)
                return cmd;
        }
        // Unknown codes, including any not declared above, map to UNDEFINED rather than null, so
        // callers can test type() or isSendOrReceive without a null check.
        return UNDEFINED;
    }
}
