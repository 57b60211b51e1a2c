/*
 * Maps each integer command code used during synchronisation to a named constant that carries a
 * Type category and, through getDescription, an Android string resource id. Incoming codes are
 * turned into constants by get, which scans values() and falls back to UNDEFINED. The static
 * helpers isWarning, isError, isLicenseError and isNoLicensesError build on that lookup to
 * classify a raw code, while isSetNowProcedureError uses a numeric threshold alone. Each constant
 * keeps only two fields, and only the constructor assigns them, so lookups and checks can be
 * called in any order.
 */
package ru.pelraro.android.optimum.sync;

import ru.pelraro.android.optimum.R;

/**
 * Most constants have a class body, even an empty one, which makes each of them an anonymous
 * subclass. A body is needed only to override getDescription. The declaration order here is the
 * order values() returns, and so the order in which get searches.
 */
public enum SyncCommand {

    /**
     * get returns this constant for any code not declared below. Its INVALID type makes isWarning,
     * isError and isSendOrReceive all false, and its empty body leaves getDescription at -1. Code
     * -1 also resolves here through the normal scan, because this is the first constant.
     */
    UNDEFINED                   (-1,     Type.INVALID) {},
    /**
     * Constants typed DEPRICATED still resolve through get, so a code such as 54 yields
     * DS_ROUTE_RECEIVE rather than UNDEFINED. isSendOrReceive reports false for them, because only
     * SEND and RECEIVE count there.
     */
    DS_ROUTE_RECEIVE            (54,     Type.DEPRICATED) {},
    DS_ITEMS_ATTRIBUTES_RECEIVE (64,     Type.DEPRICATED) {
        @Override
        public int getDescription() {return R.string.sync_items_attributes;}
    },
    DS_FIELDS_RECEIVE           (85,     Type.DEPRICATED) {
        @Override
        public int getDescription() {return R.string.sync_fields;}
    },
    /**
     * This override returns the generic sync_unknown resource, as DS_MER_ATTRIBUTES_RECEIVE does.
     * A description other than -1 therefore does not guarantee a label specific to the command.
     */
    DS_MERTYPES_RECEIVE         (90,     Type.DEPRICATED) {
        @Override
        public int getDescription() {return R.string.sync_unknown;}
    },
    DS_NAKL_RECEIVE             (92,     Type.DEPRICATED) {
        @Override
        public int getDescription() {return R.string.sync_orders;}
    },
    /**
     * Code 117 is separate from DS_REGISTRATION_REQUEST (111) among the service commands, so get
     * returns two different constants for the two codes despite the similar names.
     */
    DS_REGISTRATION_REQUEST_DEPRICATED  (117, Type.DEPRICATED){},
    DS_MER_ATTRIBUTES_RECEIVE   (207,    Type.DEPRICATED){
        @Override
        public int getDescription() {return R.string.sync_unknown;}
    },

    /**
     * BEFORE_SYNC and AFTER_SYNC are typed RECEIVE, so isSendOrReceive is true for them. Neither
     * overrides getDescription, so both report -1.
     */
    BEFORE_SYNC                 (43,    Type.RECEIVE)           {},
    AFTER_SYNC                  (190,   Type.RECEIVE)           {},

    /**
     * This marker, like DS_END_BLOCK_RECEIVE (110), DS_BEGIN_BLOCK_RECEIVE2 (205) and
     * DS_END_BLOCK_RECEIVE2 (300), has an empty body. It reports -1 from getDescription but still
     * counts as RECEIVE in isSendOrReceive.
     */
    DS_BEGIN_BLOCK_RECEIVE      (50,    Type.RECEIVE)           {},
    DS_SQL_QUERY_RECEIVE        (52,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_sql_queries;}
    },
    DS_CLIENT_RECEIVE           (53,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_faces;}
    },
    DS_MOB_FACES_RECEIVE           (55,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_mob_faces;}
    },
    DS_FACES_PRICELIST_RECEIVE  (56,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_faces_pricelists;}
    },
    DS_ITEM_RECEIVE             (57,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_items;}
    },
    DS_ITEM_PRICE_RECEIVE       (58,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_items_prices;}
    },
    DS_ITEM_AMOUNT_RECEIVE      (59,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_items_amounts;}
    },
    DS_ITYPE_RECEIVE            (60,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_items_types;}
	},
    DS_IGROUP_RECEIVE           (61,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_items_groups;}
	},
    DS_PRICELIST_RECEIVE        (62,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_pricelists;}
	},
    DS_PAYMENTTYPE_RECEIVE      (63,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_payment_type;}
    },
    DS_OBJECTS_PTTYPES_RECEIVE  (65,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_objects_paymenttypes;}
    },
    DS_UNITS_RECEIVE            (66,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_units;}
    },
    DS_BALANCE_RECEIVE          (67,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_balances;}
    },
    DS_BALANCE_DOC_RECEIVE      (68,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_balances_documents;}
    },
    DS_DOCTYPE_RECEIVE          (69,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_document_types;}
    },
    DS_DOCTYPESATTRIBUTES_RECEIVE(70,   Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_document_types_attriubetes;}
    },
	DS_OWNFIRMS_RECEIVE		    (72,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_own_firms;}
	},
    DS_DOCNUMBERS_RECEIVE       (73,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_document_number;}
    },
    DS_DOCNUMBERPREFIXES_RECEIVE(74,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_document_number_prefixes;}
    },
    DS_SCRIPTSITEMS_RECEIVE     (75,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_script_items;}
    },
    DS_MESSAGES_RECEIVE         (76,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_messages;}
    },
    /**
     * Codes need not follow declaration order: 271 sits here between 76 and 77. get compares codes
     * one by one, so placement has no effect on lookup unless two constants share a code. In that
     * case the one declared earlier wins and the later one can never be returned by get.
     */
    DS_MESSAGES_WITH_OBJECTS_RECEIVE(271,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_messages;}
    },
    DS_MESSAGEHISTORY_RECEIVE   (77,    Type.RECEIVE)           {
        @Override
        public int getDescription() {return R.string.sync_message_histor;}
    },
    DS_TARGETS_RECEIVE          (78,    Type.RECEIVE)  {
        @Override
        public int getDescription() {return R.string.sync_targets;}
    },
    DS_ATTRIBUTES_RECEIVE       (79,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_attributes;}
    },
    DS_ATTRIBUTES_VALUES_RECEIVE(80,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_attributes_values;}
    },
    DS_FACES_ITEMS_RECEIVE      (81,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_faces_items;}
    },
    DS_FACES_ATTRIBUTES_RECEIVE (82,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_faces_attributes;}
    },
    DS_MERITEMS_TYPES_RECEIVE   (83,    Type.RECEIVE) {},
    DS_FACES_DISCOUNTS_RECEIVE  (84,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_faces_discounts;}
    },
    DS_BALANCE_DOCSDEBTS_RECEIVE(86,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_document_debts;}
    },
    /**
     * Descriptions are not unique. This constant, DS_MER_POINTS_RECEIVE (206) and
     * DS_SEND_MERPOINTS_VISITS (227) all return sync_mer_points, so a resource id cannot be mapped
     * back to a single command.
     */
    DS_MERPOINTS_RECEIVE        (87,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_mer_points;}
    },
    DS_SCHEDULE_RECEIVE         (88,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_schedule;}
    },
    DS_MERITEMS_RECEIVE         (89,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_mer_objects;}
    },
    DS_FOREST_RECEIVE           (91,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_forest;}
    },
    DS_DOCATTRIBUTES_RECEIVE    (93,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_document_attributes;}
    },
    DS_ITEMSIMAGES_RECEIVE      (94,    Type.RECEIVE) {},
    DS_FOREST_NODES_RECEIVE     (95,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_forest_nodes;}
    },
	DS_FACESIMAGES_RECEIVE		(96,    Type.RECEIVE) {},
	DS_PFORM_RECEIVE		    (97,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_print_forms;}
	},
	DS_DOCUMENTS_RECEIVE		(98,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_documents;}
	},
    DS_END_BLOCK_RECEIVE        (110,   Type.RECEIVE) {},

    /**
     * This second begin marker has code 205, and its end marker DS_END_BLOCK_RECEIVE2 has code
     * 300. Both are typed RECEIVE with no description, the same as the 50 and 110 markers.
     */
    DS_BEGIN_BLOCK_RECEIVE2  	(205,	Type.RECEIVE) {},
    DS_MER_POINTS_RECEIVE      	(206,	Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_mer_points;}
    },
    DS_STOCK_RECEIVE            (208,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_stock;}
    },
    DS_OBJECTS_ATTRIBUTES_RECEIVE(209,  Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_objects_attributes;}
    },
    DS_UNITS_ITEMS_RECEIVE      (210,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_units_items;}
    },
    DS_DOCATTACHMENTS_RECEIVE   (213,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_document_attachments;}
    },
    SYNC_RECEIVE_EVENTS    (218,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_events;}
    },
    DS_EVENTSFILES_RECEIVE		(219,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_event_files;}
    },
    SYNC_RECEIVE_FACES_CONTACTS		(220,    Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_faces_contact;}
    },
    SYNC_RECEIVE_OSAGO     (222,     Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_osago;}
    },
    DS_CLIENTSERVICE_RECEIVE	(223,    Type.RECEIVE) {},
    SYNC_RECEIVE_ATTR_CONDITIONS    (224,     Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_attr_conditions;}
    },
    DS_OBJECTSIMAGES_RECEIVE	(225,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_objects_images;}
    },
    DS_STORES_ATTR_REMAIN_RECEIVE (226,   Type.RECEIVE) {},
    DS_SCHEME_RECEIVE			(228,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_schema;}
    },
    DS_UPDATE_FILES_RECEIVE			(229,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_update_files;}
    },
    DS_SALESRULES_RECEIVE			(230,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_sales_rules;}
    },
    DS_SALESRULESOBJECTS_RECEIVE	(231,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_sales_object;}
    },
    DS_SALESRULESCONDITIONS_RECEIVE	(232,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_sales_conditions;}
    },
    DS_SALESRULESUSED_RECEIVE	(233,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_sales_used;}
    },
    DS_PARTS_RECEIVE	        (236,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_parts;}
    },
    DS_MOBILE_SCRIPTS_RECEIVE	(237,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_mobile_scripts;}
    },
    DS_SALESRULES_BULK_RECEIVE	(238,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_sales_rules_bulk;}
    },
    /**
     * This constant has the same description as DS_SALESRULES_BULK_RECEIVE (238) but its own code,
     * 284. get(238) and get(284) return different constants that display the same label.
     */
    DS_SALESRULES_BULK_NEW_RECEIVE	(284,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_sales_rules_bulk;}
    },
    DS_TARGETS_RESULTS_RECEIVE	(239,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_targets_result;}
    },
    DS_LICENSE_RECEIVE	        (240,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.msg_sync_license_receive;}
    },
    DS_ROUTES_RECEIVE	        (241,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_routes;}
    },
    DS_IDS_RECEIVE	            (243,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_ids;}
    },
    DS_SALESHISTORY_RECEIVE	(245,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.msg_sync_sales_rules_used;}
    },
    DS_SCRIPT_USED_RECEIVE   (247,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_scripts_used;}
    },
    DS_MOBILE_USERS_RECIEVE       (249,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.msg_sync_mobile_users;}
    },
    DS_TRACKS_RECEIVE            (254,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_tracks;}
    },
    DS_MEROBJ_ATTRIBUTES     (257,   Type.RECEIVE) {},

    DS_DOCTYPES_ASSIGNMENTS   (258,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.msg_sync_doctypes_assignments;}
    },

    DS_DOCTYPE_QUESTIONS   (259,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.msg_sync_doctypes_questions;}
    },

    DS_ACTION_LOG_RECEIVE   (260,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_action_log;}
    },

    DS_ROUTE_CLIENT_MATRIX    (274,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_route_client_matrix;}
    },
    /**
     * Although its name contains ERROR, this constant is typed RECEIVE. isError(275) is therefore
     * false and isSendOrReceive is true. Every helper classifies by the Type argument, never by
     * the name.
     */
    DS_ROUTE_CLIENT_MATRIX_ERROR    (275,   Type.RECEIVE) {},

    DS_END_BLOCK_RECEIVE2        (300,   Type.RECEIVE) {},

    MODULES_RECEIVE    (276,   Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.msg_sync_modules;}
    },

    DS_EMPLOYEES_REPLACEMENT_RECEIVE (289,  Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.msg_sync_employees_replacement;}
    },
    /**
     * This constant is typed SEND although it sits among the receive constants. Type, not position
     * in the list, decides how the helpers treat it.
     */
    DS_EMPLOYEES_REPLACEMENT_SEND (290,  Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_sync_employees_replacement;}
    },


    /***
     * Данные оптверсии
     */
    DS_DOCATTACHMENTS_ATTRIBUTES_RECEIVE (16000000, Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_attachments_attributes;}
    },
    /**
     * isWarning and isError return false for any code of 16000000 or more, as here, without
     * calling get. get itself still resolves these codes normally, so get(16000002) returns this
     * constant.
     */
    DS_DOCSLINKS_RECEIVE (16000002, Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_docs_links;}
    },
    DS_USER_DOCS_MAPPING_RECEIVE (16000004, Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_docs_mappings;}
    },
    DS_PLANOGRAMS_RECEIVE (16000015, Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_planograms;}
    },
    /**
     * These two constants have no class body, so, unlike most constants here, they are instances
     * of SyncCommand itself rather than anonymous subclasses. getDeclaringClass gives SyncCommand
     * for every constant, while getClass does not. Without an override, both report -1 from
     * getDescription.
     */
    DS_SURVEYS_RECEIVE (16000030, Type.RECEIVE),
    DS_SURVEY_AVAILABLE_RECEIVE (16000031, Type.RECEIVE),


    /**
     * This constant is typed SEND despite RECEIVE in its name, so any check on getType treats it
     * as an outgoing command. Its code 281 lies in the ordinary range even though it is declared
     * among the 16000000-range constants.
     */
    DS_SYS_PROFILE_RECEIVE		    (281,    Type.SEND)          {
        @Override
        public int getDescription() {return R.string.sync_logo;}
    },




    /***
     * Данные перфектстора
     */
    DS_AUTOSUBSTITUTION_RECEIVE (16000028, Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_autosubstitutions;}
    },
    /**
     * The codes here run from 16000021 to 16000025 but are declared after 16000028. Their partner
     * DS_PERFECTSTORE_CALCULATED_VALUES_SEND takes 16000026 further down. Lookup is unaffected
     * because get matches by value.
     */
    DS_PERFECTSTORE_ITEMS_SORT (16000021, Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_receive_ps_items_sort;}
    },
    DS_PERFECTSTORE_ITEMS_GROUPS (16000022, Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_receive_ps_items_groups;}
    },
    DS_PERFECTSTORE_ITEMS_REPLACEMENTS (16000023, Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_receive_ps_items_replacements;}
    },
    DS_PERFECTSTORE_VALUES (16000024, Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_receive_ps_values;}
    },
    DS_PERFECTSTORE_CALCULATED_VALUES_RECEIVE (16000025, Type.RECEIVE) {
        @Override
        public int getDescription() {return R.string.sync_receive_ps_calc_values;}
    },


     /* SEND COMMANDS */
    DS_ORDER_SEND               (1,    Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_sync_orders;}
    },
    DS_OPTIONS_SEND             (2,    Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_sync_options;}
    },
	/**
	 * The send codes interleave with the receive codes. For example, 211 and 212 fall between 210
	 * and 213, and 234 and 235 fall between 233 and 236. A code's numeric value therefore tells
	 * nothing about direction; only the Type does.
	 */
	DS_MESSAGESHISTORY_SEND		(5,    Type.SEND)  {
        @Override
        public int getDescription() {return R.string.msg_sync_message_history;}
	},
	DS_DOCATTRIBUTES_SEND		(6,    Type.SEND)  {},
	DS_ERRORS_SEND			    (7,    Type.SEND) {},
	DS_CLIENT_SEND 			    (8,    Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_sync_clients;}
	},
	DS_MESSAGES_SEND			(9,    Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_sync_messages;}
	},
	DS_POINTSVISITS_SEND		(200,  Type.SEND) {},
	DS_MERPOINTSIMAGES_SEND		(201,  Type.SEND) {},
	DS_DEBITS_SEND			    (202,  Type.SEND) {},
    DS_LOG_SEND			        (203,  Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_sync_log;}
    },
    DS_FACES_ATTRIBUTES_SEND	(204,  Type.SEND)  {
        @Override
        public int getDescription() {return R.string.msg_sync_faces_attributes;}
    },
	DS_MERPOINT_GPS_SEND		(211,  Type.SEND)  {
        @Override
        public int getDescription() {return R.string.sync_mer_points_gps;}
	},
    DS_DOCATTACHMENTS_SEND		(212,  Type.SEND)  {
        @Override
        public int getDescription() {return R.string.sync_document_attachments;}
	},
    DS_FOREST_NODES_SEND		(214,  Type.SEND)  {},
    DS_SEND_FACES_CONTACTS		(215,  Type.SEND)  {},
    SYNC_SEND_EVENTS       (216,  Type.SEND)  {
        @Override
        public int getDescription() {return R.string.msg_events;}
    },
    DS_EVENTSFILES_SEND         (217,  Type.SEND)  {
        @Override
        public int getDescription() {return R.string.msg_sync_events_files;}
    },
    SYNC_SEND_OBJECTS_ATTRIBUTES  (221,   Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_sync_objects_attributes;}
    },
    DS_SEND_MERPOINTS_VISITS  (227,   Type.SEND) {
        @Override
        public int getDescription() {return R.string.sync_mer_points;}
    },
    DS_SALESRULESUSED_SEND  (234,   Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_sync_sales_rules_used;}
    },
    DS_OBJECTIMAGES_SEND  (235,   Type.SEND) {},
    DS_ROUTES_SEND        (242,   Type.SEND) {
        @Override
        public int getDescription() {return R.string.sync_routes;}
    },
    DS_SCRIPT_USED_SEND	(248, Type.SEND){
        @Override
        public int getDescription() {return R.string.msg_sync_script_used;}
    },

    DS_MOBILE_USERS_SEND	(250, Type.SEND){
        @Override
        public int getDescription() {return R.string.sync_mobile_users;}
    },
    /**
     * This constant and DS_MOBILE_USERS_REQUEST (253) have REQUEST in their names but are typed
     * SEND, so isSendOrReceive is true for both. Their empty bodies leave getDescription at -1.
     */
    DS_ACTUAL_BALANCE_REQUEST	(251, Type.SEND){},
    DS_BALANCE_DOCUMENTS_SEND	(252, Type.SEND){
        @Override
        public int getDescription() {return R.string.msg_sync_balance_documents;}
    },
    DS_MOBILE_USERS_REQUEST	(253, Type.SEND){},
    DS_MOBILE_CLIENT_VERSIONS            (255, Type.SEND) {
        @Override
        public int getDescription() {return R.string.sync_client_versions;}
    },
    DS_REQUEST_REPORT            (261, Type.SEND) {
        @Override
        public int getDescription() {return R.string.sync_request_report;}
    },

    TRACKS          (262, Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_sync_tracks;}
    },
    DS_SCHEDULE_SEND  (268,   Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_sync_schedule;}
    },

    TERRITORY_EDITING          (269, Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_sync_territory_editing;}
    },


    DS_SEND_ROUTE_CLIENT_MATRIX  (272,   Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_sync_route_by_matrix;}
    },
    DS_ROUTE_BY_MATRIX (273,   Type.SEND) {},

    DS_SALES_RULES_DOCUMENT (280,   Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_sync_promo_action;}
    },
    DS_SYNS_SESSIONS (285,   Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_sync_sessions;}
    },
    DS_SYNS_SESSIONS_RESULTS (286,   Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_sync_sessions_results;}
    },
    DS_FACT_REQUEST_SEND (287,   Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_ds_fact_request;}
    },
    DS_FACE_IMAGE (288,   Type.SEND) {
        @Override
        public int getDescription() {return R.string.msg_sync_face_image;}
    },

    /***
     * Данные оптверсии
     */
    DS_DOCATTACHMENTS_ATTRIBUTES_SEND (16000001, Type.SEND) {
        @Override
        public int getDescription() {return R.string.sync_attachments_attributes;}
    },
    DS_DOCSLINKS_SEND		(16000003,  Type.SEND)  {
        @Override
        public int getDescription() {return R.string.sync_docs_links;}
    },

    DS_OSE_CORRECTION_SEND		(16000014,  Type.SEND)  {
        @Override
        public int getDescription() {return R.string.sync_ose_correction;}
    },
    /**
     * This constant is the only SEND code among the 16000021–16000026 run. Like every code of
     * 16000000 or more, it is skipped by the early return in isWarning and isError.
     */
    DS_PERFECTSTORE_CALCULATED_VALUES_SEND (16000026, Type.SEND) {
        @Override
        public int getDescription() {return R.string.sync_send_ps_calc_values;}
    },


	/**
	 * Команды получения серверного имени ПДА
	 */
	DS_ANDROID		(244,   Type.SERVICE){},
	/**
	 * These two codes are far above 16000000, so isWarning and isError return false for them
	 * before any lookup. As SERVICE constants they would give false there anyway.
	 */
	SERVER_ATTRIBUTE_ANDROID(40000124,   Type.SERVICE){},
	SERVER_ATTRIBUTE_ANDROID_SV(40000239,   Type.SERVICE){},


    /**
     * Внутренние команды
     */
	DS_REGISTRATION_REQUEST(111, Type.SERVICE){},
	/**
	 * The internal commands take codes 111 to 134 and are all typed SERVICE. Neither
	 * isSendOrReceive nor isError counts them, and most report -1 as their description.
	 */
	DS_SERVER_REGISTRATION_EX(112, Type.SERVICE){},
	DS_UNREGISTER			(113, Type.SERVICE){},


    /**
     * Команды входа/выхода
     */
    DS_SESSION_CLOSE_REQUEST(114, Type.SERVICE){
        @Override
        public int getDescription() {return R.string.sync_session_close;}
    },
    DS_SESSION_OPEN_REQUEST(115, Type.SERVICE) {
        @Override
        public int getDescription() {return R.string.sync_session_open;}
    },

    /**
     * Command to Get agents
     */
    DS_AGENTS_REQUEST			(116,      Type.SERVICE)  {
        @Override
        public int getDescription() {return R.string.sync_agents;}
	},
    /**
     * This constant has the same description as DS_AGENTS_REQUEST (116) but its own code, 134.
     * Both resolve separately through get and show the same label.
     */
    DS_AGENTS_REQUEST_SV			(134,      Type.SERVICE)  {
        @Override
        public int getDescription() {return R.string.sync_agents;}
    },

    /**
     * Command to Get Licenses
     */
    DS_LICENSES_REQUEST			(128,       Type.SERVICE)  {
        @Override
        public int getDescription() {return R.string.sync_licenses;}
    },

    DS_SESSION_AUTHENTICATION(129, Type.SERVICE){
        @Override
        public int getDescription() {return R.string.sync_authentication;}
    },

    /**
     * Command to get data confirm
     */
    DS_DATA_RECEIVING_CONFIRM(122, Type.SERVICE){},

    /**
     * Command to set session completed
     */
    DS_SEANS_COMPLETED(123, Type.SERVICE){},

    /**
     * Command to request to reuse data
     */
    DS_DATA_REWRITE_REQUEST(124, Type.SERVICE){},

    /**
     * Command to request data receiving
     */
    DS_DATA_RECEIVING_REQUEST(125, Type.SERVICE){},
    /**
     * Command to request blobs params length
     */
    DS_GET_BLOB_PARAMS(126, Type.SERVICE){},
    /**
     * Command to request blob
     */
    DS_GET_BLOB(127, Type.SERVICE){},

    /**
     * Command to request PdaSeans_init
     */
    DS_PDASEANS_INIT(130, Type.SERVICE){},

	/**
	 * Команда получения кода доступа
	 */
    DS_PROVIDE_ACCESS_CODE(131, Type.SERVICE){},

	/**
	 * Команда отправки кода проверки
	 */
    DS_CHECKCODE_CHECK(132, Type.SERVICE){},

	/**
	 * Команда установки нового кода проверки
	 */
    DS_CHECKCODE_SET(133, Type.SERVICE){},

    /**
     * Both success responses, 991 here and DS_RESPONSE_OK at 1000, are typed SERVICE. isError is
     * false for both, even though 1000 sits right below the error codes that start at 1001.
     */
    DS_RESPONSE_OK_WITH_ROWS        (991,	Type.SERVICE) {
        @Override
        public int getDescription() {return R.string.msg_sync_success;}
    },

    /**
     * Command to response with server parameters in case of error
     */
    DS_SERVER_PARAMS_OK(996, Type.SERVICE){},

    /**
     * This constant is typed SERVICE despite RECEIVE in its name, so isSendOrReceive returns false
     * for it.
     */
    DS_MOBILEID_RECEIVE(997, Type.SERVICE){},

    DS_DATA_END(998, Type.SERVICE){},


    /**
     * Command to close session
     */
    DS_SESSION_CLOSE(999, Type.SERVICE){},
    /**
     * Command to indicate OK without rows
     */
    DS_RESPONSE_OK				(1000,   	Type.SERVICE) {
        @Override
        public int getDescription() {return R.string.msg_sync_success;}
    },




    /**
     *  СТАНАДРТНЫЕ КОДЫ ОШИБОК: ДОЛЖНЫ СОВПАДАТЬ С СЕРВЕРНЫМИ
     */



    /**
     * Command to indicate Server Busy
     */
    DS_ERROR_SERVER_BUSY			(1001,   Type.ERROR){},

    /**
     * Command to indicate Error Mobile Id
     */
    DS_ERROR_MOBILEID			(1002,   Type.ERROR) {
        // Only some error constants override getDescription. For the rest, such as 1001 and 1004
        // to 1007, the method returns -1, so code that shows an error text must handle a missing
        // description.
        @Override
        public int getDescription() {return R.string.msg_sync_ERROR_MOBILEID;}
    },

    /**
     * Command to indicate Error Data Length
     */
    DS_ERROR_DATALENGTH			(1003,   Type.ERROR) {
        @Override
        public int getDescription() {return R.string.msg_sync_ERROR_DATALENGTH;}
    },

    /**
     * Command to indicate Error Initialisation
     */
    DS_ERROR_INITALIZATION			(1004,   Type.ERROR){},

    /**
     * Command to indicate Error Order Title 
     */
    DS_ERROR_ORDERTITLE			(1005,   Type.ERROR){},

    /**
     * Command to indicate Error Order Item 
     */
    DS_ERROR_ORDERITEM			(1006,   Type.ERROR){},

    /**
     * Command to indicate Error Order 
     */
    DS_ERROR_ORDER			(1007,   Type.ERROR){},

    /**
     * Command to indicate error of no licenses
     */
    DS_ERROR_NO_LICENSE			(1016,   Type.ERROR) {
        // isNoLicensesError compares against this constant, so it is true for code 1016 only.
        @Override
        public int getDescription() {return R.string.msg_sync_ERROR_NO_LICENSE;}
    },

    /**
     * Command to indicate error of updating PDA record
     */
    DS_ERROR_UPDATE_PDA			(1017,   Type.ERROR){},

    /**
     * Command to indicate error of adding PDA record
     */
    DS_ERROR_ADD_PDA			(1018,   Type.ERROR){},

    /**
     * Command to indicate Error Code 
     */
    DS_ERROR_CODE			    (1019,   Type.ERROR) {
        // isLicenseError compares against this constant, so it is true for code 1019 only. The
        // no-licence case, 1016, is tested separately.
        @Override
        public int getDescription() {return R.string.msg_sync_ERROR_CODE;}
    },

    /**
     * Command to indicate error of not finding MAS in HASP
     */
    DS_ERROR_MAS_HASP_NOT_FOUND			(1034,   Type.ERROR) {
        @Override
        public int getDescription() {return R.string.msg_sync_ERROR_MAS_HASP_NOT_FOUND;}
    },

    /**
     * Command to indicate error of incorrect password
     */
    DS_ERROR_INCORRECT_PASSWORD			(1035,   Type.ERROR) {
        @Override
        public int getDescription() {return R.string.msg_sync_ERROR_INCORRECT_PASSWORD;}
    },

    /**
     * Command to indicate error of having mobilephone in protected mode
     */
    DS_ERROR_PROTECTED_MODE			(1036,   Type.ERROR) {
        @Override
        public int getDescription() {return R.string.msg_sync_ERROR_PROTECTED_MODE;}
    },

    /**
     * Command to indicate Error Access Code
     */
    DS_ERROR_INCORRECT_ACCESSCODE			(1037,   Type.ERROR) {
        @Override
        public int getDescription() {return R.string.msg_sync_ERROR_INCORRECT_ACCESSCODE;}
    },

	/**
	 * Command to indicate Error Check Code
	 */
    DS_INCORRECT_CHECKCODE			(1039,   Type.ERROR) {
        // This constant is typed ERROR although its name lacks ERROR_, so isError(1039) is true.
        // No constant has code 1038, so isError(1038) resolves to UNDEFINED and returns false.
        @Override
        public int getDescription() {return R.string.msg_sync_ERROR_INCORRECT_CHECKCODE;}
    },

    /**
     * Command to indicate error of stopping MAS
     */
    DS_ERROR_MAS_STOPPED			(1104,   Type.ERROR) {
        @Override
        public int getDescription() {return R.string.msg_sync_ERROR_MAS_STOPPED;}
    },

    /**
     * Command to indicate error of failing DB connection in MAS
     */
    DS_ERROR_MAS_FAILED_DB_CONNECT	(1105,   Type.ERROR){},


    /**
     * Command to indicate Error Data 
     */
    DS_DATA_ERROR			(1207,   Type.ERROR) {},
    
    /**
     * Command to indicate Error Protocol 
     */
    DS_PROTOCOL_ERROR			(1208,   Type.ERROR) {},
    
    /**
     * Command to indicate Error Seanse 
     */
    DS_SEANS_ERROR			(1209,   Type.ERROR){},


    /**
     * ВНУТРЕННИЕ КОДЫ ОШИБОК
     */

    /**
     * Command to indicate SETNOW procedure timeout
     */
    DS_PROCEDURE_SETNOW_TIMEOUT			(1020,   Type.WARNING){
        // The timeout returns the same resource id as DS_PROCEDURE_SETNOW_FAIL, so the two cases
        // cannot be told apart by description.
        @Override
        public int getDescription() {return R.string.msg_sync_SETNOW_FAIL;} //TODO: PROCEDURE_TIMEOUT
    },

    /**
     * The WARNING codes 1020, 1024 and 1026 lie inside the numeric span of the error codes (1016
     * to 1039), so a range check cannot separate warnings from errors. Only the Type lookup can:
     * isWarning(1024) is true and isError(1024) is false.
     */
    DS_PROCEDURE_SETNOW_FAIL			(1024,   Type.WARNING){
        @Override
        public int getDescription() {return R.string.msg_sync_SETNOW_FAIL;}
    },

    /**
     * Like the two constants above, this one is typed WARNING, so isWarning(1026) returns true and
     * isError(1026) returns false.
     */
    DS_DATA_INSERION_FAIL (1026,   Type.WARNING){
        @Override
        public int getDescription() {return R.string.msg_sync_data_insertion_failed;}
    },

    /**
     * These last three constants come after the warning codes but use the 16000000 range, so
     * isWarning and isError return false for them early. Together with DS_OSE_CORRECTION_SEND
     * (16000014), all four return the same sync_ose_correction description.
     */
    DS_OSE_CORRECTION_PRICES_SEND		(16000018,  Type.SEND)  {
        @Override
        public int getDescription() {return R.string.sync_ose_correction;}
    },
    DS_OSE_CORRECTION_RECEIVE		(16000019,  Type.RECEIVE)  {
        @Override
        public int getDescription() {return R.string.sync_ose_correction;}
    },
    DS_OSE_CORRECTION_PRICES_RECEIVE		(16000020,  Type.RECEIVE)  {
        @Override
        public int getDescription() {return R.string.sync_ose_correction;}
    };

    /**
     * Only the constructor assigns this field, and every constant passes a non-null Type. That
     * lets getType().equals(...) in the helpers run without a null check.
     */
    private Type _type;
	/**
	 * This is the integer that get and equals(int) compare against. Nothing here requires it to be
	 * unique or in order, but get returns only the first constant that matches.
	 */
	private int _code;

    public int code() {return _code;}

    public Type getType() {return _type;}

	/**
	 * This method overloads Object.equals rather than overriding it. A call with an int, such as
	 * DS_RESPONSE_OK.equals(1000), binds here at compile time and compares codes. A SyncCommand or
	 * a boxed Integer goes to the identity-based enum equals instead, so
	 * DS_RESPONSE_OK.equals(Integer.valueOf(1000)) is false.
	 */
	public boolean equals(int code) {return _code == code;}

    /**
     * values() returns a new copy of the constant array on each call, and the loop stops at the
     * first code match. Each lookup therefore costs time in proportion to how far the match lies
     * in the declaration order. get never returns null: get(1019) gives DS_ERROR_CODE, and an
     * unknown code such as 5000 gives UNDEFINED.
     */
    public static SyncCommand get(int code) {
        for (SyncCommand command : SyncCommand.values())
        {
            if (command.code() == code)
                return command;
        }
        return UNDEFINED;
    }

    /**
     * Below the 16000000 guard, a code counts as a warning only when the constant get returns is
     * typed WARNING. For example, 1024 gives DS_PROCEDURE_SETNOW_FAIL and true; 1019 is ERROR and
     * gives false; an unknown code such as 4 gives UNDEFINED, which is INVALID, and false.
     */
    public static boolean isWarning(int code) {
        if (code >= 16000000) return false;
        return SyncCommand.get(code).getType().equals(Type.WARNING);
    }

    /**
     * This method follows the same path as isWarning but tests for ERROR. For example, 1035 gives
     * DS_ERROR_INCORRECT_PASSWORD and true; 1000 gives DS_RESPONSE_OK, which is SERVICE, and
     * false; 16000019 returns false at the guard without a lookup.
     */
    public static boolean isError(int code) {
        if (code >= 16000000) return false;
        return SyncCommand.get(code).getType().equals(Type.ERROR);
    }

    /**
     * This is true for the two data-transfer types only. DEPRICATED, SERVICE, ERROR, WARNING and
     * INVALID constants all give false. For example, DS_ROUTE_RECEIVE, which is DEPRICATED, gives
     * false, while BEFORE_SYNC, which is RECEIVE, gives true.
     */
    public boolean isSendOrReceive() {
        return getType().equals(Type.SEND) ||
               getType().equals(Type.RECEIVE);
    }

    /**
     * The argument is a SyncCommand, so this call uses the identity-based enum equals, not the int
     * overload. Only code 1019 makes it true; an unknown code resolves to UNDEFINED and gives
     * false.
     */
    public static boolean isLicenseError(int code) {
        return SyncCommand.get(code).equals(DS_ERROR_CODE);
    }

    /**
     * The lookup and comparison work the same way as in isLicenseError, but against
     * DS_ERROR_NO_LICENSE, so only code 1016 returns true.
     */
    public static boolean isNoLicensesError(int code) {
        return SyncCommand.get(code).equals(DS_ERROR_NO_LICENSE);
    }

    /**
     * This is a plain threshold test that bypasses get and the Type table. 50001 returns true and
     * 50000 returns false, whether or not any constant has that code.
     */
    public static boolean isSetNowProcedureError(int code) {
        return code > 50000;
    }


	/**
	 * Each SyncCommand carries exactly one of these values. The static helpers test against
	 * WARNING and ERROR, and isSendOrReceive tests against SEND and RECEIVE. INVALID is used only
	 * by UNDEFINED, and this enum never tests SERVICE or DEPRICATED by name.
	 */
	public enum Type {
        INVALID,
        WARNING,
        ERROR,
        SERVICE,
        RECEIVE, // TODO спутать местами с send
        SEND,
        DEPRICATED
    }

    /**
     * This is the default for constants without an override, and -1 stands for "no description".
     * -1 is not a valid string resource id, so callers must check for it before passing the result
     * to a string resource lookup.
     */
    public int getDescription(){return -1;};




    /**
     * Enum constructors are implicitly private, so the constant list above is the complete set of
     * commands. Each constant's arguments fix its code and type for as long as the class is
     * loaded.
     */
    SyncCommand(int code, Type type) {
		_code = code;
        _type = type;
	}
}
