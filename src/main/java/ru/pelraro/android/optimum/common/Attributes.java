/*
 * Holds integer constants for attribute ids, attribute value ids, bit flags and report ids, plus
 * four lookups that return the fallback value of an attribute from its id. The lookups switch on
 * ID constants. Every ID used as a case label must therefore be a compile-time constant, and its
 * value must be distinct within that switch. The nested classes are inner classes that hold only
 * constants, read as Attributes.ID.X without any instance. SalesReportType maps an int back to an
 * enum constant, and for an unmatched int it logs an error and returns null. No field here is
 * mutable.
 */
package ru.pelraro.android.optimum.common;

import ru.pelraro.android.optimum.common.log.Logger;

/**
 * Attribute identifiers, well-known attribute values and the defaults used
 * when an attribute has no value.
 */
public class Attributes {

    /**
     * Default integer value of the given attribute, 0 for unknown attributes.
     */
    public static int defaultIntegerValueFor(int attrId) {
        // Ids share one return through fall-through: every label from OFID_CHECK down to
        // ATTR_AUTOSYNC_USER_PROMPTS_COUNT yields 1. For example, OFID_CHECK (14) and
        // OFID_COMMON_BALANCES (0x41 = 65) both return 1, while OFID_SYNCTIMEOUTINT (0x8F = 143)
        // returns 30. Adding a label whose constant has the same number as one already in this
        // switch is a compile error, because case values must be distinct.
        switch (attrId) {
            case ID.OFID_CHECK:
            case ID.OFID_PRICELISTINDIVIDUAL:
            case ID.OFID_COMMON_BALANCES:
            case ID.OFID_ORDER_SHOWFROMFIELD:
            case ID.OFID_REST_SHOWVAN:
            case ID.OFID_DISCOUNTMETHOD:
            case ID.OFID_CLEARDELIVERYTIME:
            case ID.OFID_LOADORDERSBYSHIPPINGDATE:
            case ID.OFID_DOZAGSHOWSTORE:
            case ID.OFID_PRINTACCEPTEDDOCS:
            case ID.OFID_ORDERDISCOUNT:
            case ID.OFID_NAKLDISCOUNT:
            case ID.OFID_CLIENT_CAN_ACCEPT:
            case ID.OFID_NAKL_PRINT_BTN:
            case ID.OFID_CAN_CREATE_VISITS:
            case ID.OFID_USE_CALC:
            case ID.OFID_ONLY_NAL_PAYMENT_BLACK:
            case ID.OFID_LIMIT_FINAL_REPORT:
            case ID.OFID_SALEONEMPTYEXID:
            case ID.ATTR_SHIPMENT_MULTIPLICITY:
            case ID.OFID_PRINT_VIP_IN_FAKT:
            case ID.OFID_DONT_PRINT_VIP_CASHIER:
            case ID.OFID_DISABLE_AUTO_DISTRIB:
            case ID.ATTR_AUTOSYNC_USER_PROMPTS_COUNT:
                // This is the shared return for the whole label list above. A label with a
                // different default must not be inserted inside that list, or it would fall
                // through to this 1.
                return 1;
            // OFID_INVOICE_CHECK_LIMIT is 0x8E = 142. The similar OFID_ORDER_CHECK_LIMIT (0x84 =
            // 132) has no case here and gets 0 from the default branch.
            case ID.OFID_INVOICE_CHECK_LIMIT:
                return 2;
            // The two sync timeouts have different defaults: OFID_SYNCTIMEOUTINT (0x8F = 143)
            // gives 30 and OFID_SYNCTIMEOUTEXT (0x90 = 144) gives 120.
            case ID.OFID_SYNCTIMEOUTINT:
                return 30;
            case ID.OFID_SYNCTIMEOUTEXT:
                return 120;
            // The default 22 is also returned for ATTR_PRINT_TYPE_TORG12 further down.
            case ID.OFID_BLACKINVOICEPRINTTYPE:
                return 22;
            case ID.OFID_DEFER_DAYS_DEBT:
                return 3;
            case ID.OFID_FAKTURA_PRINT_TYPE:
                return 40;
            // OFID_MONEY_PT_DIGITS is 0xBF = 191. It defaults to 2, the same as
            // OFID_INVOICE_CHECK_LIMIT above, through a separate return.
            case ID.OFID_MONEY_PT_DIGITS:
                return 2;
            case ID.OFID_MML_ATTR_ID:
                return 128;
            // OFID_LAST_SALES_COUNT (1022) gives 3 and OFID_LAST_MARCH_COUNT (1023) gives 5. These
            // two ids are adjacent but have different defaults.
            case ID.OFID_LAST_SALES_COUNT:
                return 3;
            case ID.OFID_LAST_MARCH_COUNT:
                return 5;
            case ID.OFID_ATTACH_MERCH_PHOTO_SPAN:
                return 15;
            case ID.ATTR_ADDITIONAL_ACTIONS:
                return 7;
            case ID.ATTR_LICENSE_DEFER_DAYS:
                return 30;
            case ID.ATTR_PRINT_TYPE_TORG12:
                return 22;
            // Returns the sentinel Value.RECOM_ORDER_CALC_DAYS_DONT_QUERY (-1), not a count. Code
            // that did day arithmetic on this default would get -1. Value defines 0 and -2 as the
            // other modes for this attribute.
            case ID.ATTR_RECOM_ORDER_CALC_DAYS:
                return Value.RECOM_ORDER_CALC_DAYS_DONT_QUERY;
            case ID.ATTR_GPS_TIMEOUT:
                return 180;
            // ATTR_PASSWORD_ENABLED and ATTR_HIDE_DOC_ITEM_PRICE_COLUMN return 0 explicitly. That
            // is the same result as the default branch, so removing either case would not change
            // what the method returns.
            case ID.ATTR_PASSWORD_ENABLED:
                return 0;
            case ID.ATTR_PASSWORD_LIFETIME:
                return 30;
            // ATTR_PASSWORD_UNIQUE_SEQUENCE and ATTR_PASSWORD_MIN_LENGTH both default to 5,
            // through separate returns.
            case ID.ATTR_PASSWORD_UNIQUE_SEQUENCE:
                return 5;
            case ID.ATTR_PASSWORD_MIN_LENGTH:
                return 5;
            case ID.ATTR_MAX_ALLOWED_IDLE_INTERVAL:
                return 120;
            case ID.ATTR_AUTOSYNC_USER_DECISION_WAITING:
                return 30;
            case ID.ATTR_AUTOSYNC_USER_PROMPTS_DEFER_TIME:
                return 5;
            case ID.ATTR_HIDE_DOC_ITEM_PRICE_COLUMN:
                return 0;
            case ID.ATTR_EMAIL_ATTACH_MAX_SIZE:
                return 5;
            case ID.ATTR_ACCURACY_GPS_COORDS:
                return 30;
            // Any id without a case gets 0, including negative ids and ids whose default lives in
            // another lookup. For example, ATTR_PASSWORD_DEFAULT (1398) has a string default but
            // gives 0 here. A caller cannot tell an unknown id from one whose default is 0.
            default:
                return 0;
        }
    }

    /**
     * Default enumerable value id of the given attribute, 0 for unknown attributes.
     */
    public static int defautEnumerableValueId(int attrId) {
        // Each returned id starts with the digits of its attribute id: 106 gives 106001, 195 gives
        // 195001, 811 gives 811001, 1104 gives 110401, and OFID_DOC_ITEMS_SORT (0x23D = 573) gives
        // 5730000.
        switch (attrId) {
            case ID.ATTR_CAN_EDIT_MERCH_DOCS:
                return 106001;
            case ID.OFID_PKO_PRINT_TYPE:
                return 195001;
            case ID.OFID_DOC_ITEMS_SORT:
                return 5730000;
            case ID.ATTR_CONTRACT_INITIATE_STATUS:
                return 811001;
            // The default 110401 differs from Value.ATTRV_SHIPMENT_STATE_SHIPPED (110403). A value
            // that falls back to this default therefore compares unequal to that constant.
            case ID.ATTR_SHIPMENT_STATE:
                return 110401;
            // No listed default is 0, so a 0 result here always means the id has no case in this
            // switch.
            default:
                return 0;
        }
    }

    /**
     * Ignores attrId and returns 0.0 for every id, so no attribute has a non-zero floating-point
     * default.
     */
    public static double defaultDoubleValueFor(int attrId) {
        return 0.0;
    }

    /**
     * Default string value of the given attribute, empty for unknown attributes.
     */
    public static String defaultStringValueFor(int attrId) {
        // Switches on the id in the same way as the integer lookup, but returns strings.
        switch (attrId) {
            // Every lookup without a stored value for ATTR_PASSWORD_DEFAULT (1398) receives this
            // same fixed literal.
            case ID.ATTR_PASSWORD_DEFAULT:
                return "DEFAULT_PASSWORD";
            // The two format defaults use different syntaxes. The route format embeds
            // {RouteVisited} and {RouteAll} placeholders in braces. The visit format is a list of
            // label$Field pairs separated by semicolons, naming ClientShortName and ClientAddress.
            case ID.ROUTE_INFO_FORMAT:
                return "Посещено: {RouteVisited} из {RouteAll}";
            case ID.VISIT_INFO_FORMAT:
                return "Клиент$ClientShortName;Адрес$ClientAddress";
            // Unknown ids give the empty string, never null, so the result can be used without a
            // null check. An empty result does not show whether the id is known.
            default:
                return "";
        }
    }

    /**
     * Groups three consecutive ids, 622 to 624, apart from ID. It is an inner class used only as a
     * namespace: its fields are compile-time constants, which Java allows even in non-static inner
     * classes, so they are read without creating an instance.
     */
    public class Nestle {
        public static final int PRESENCE = 622;
        public static final int AMOUNT = 623;
        public static final int COMMENT = 624;
    }

    /**
     * Access levels are bit flags: ARM, KIS and PDA are 1, 2 and 4, and FULL_EXID is 256. They can
     * be combined with | and tested with &; for example, ARM | PDA = 5 and 5 & KIS = 0. DENIED is
     * 0, so x & DENIED is always 0 and DENIED can only be checked with ==.
     */
    public class Access {
        public static final int DENIED = 0;
        public static final int ARM = 1;
        public static final int KIS = 2;
        public static final int PDA = 4;
        public static final int FULL_EXID = 256;
    }

    /**
     * Each flag except the two EX_ masks is a single power of two, from AGENT (32 = 2^5) to
     * PAYMENT (33554432 = 2^25). Several kinds can therefore share one int, and each kind is
     * tested with &.
     */
    public class SystemFlag{
        public static final int MASTER = 256;
        public static final int CLIENT = 64;
        public static final int AGENT = 32;
        public static final int STORE = 512;
        public static final int ITEM = 2048;
        public static final int OWNFIRM = 1024;
        public static final int JURPERSON = 128;
        public static final int TYPE = 4096;
        public static final int GROUP = 8192;
        public static final int NODE = 16384;
        public static final int DOC = 32768;
        public static final int ATTRVALUE = 2097152;
        public static final int CONTACTPERSON = 524288;
        public static final int EVENT = 1048576;
        public static final int PRINTFORM = 262144;
        public static final int DOCTYPE = 131072;
        public static final int MERCH = 65536;
        public static final int PAYMENT = 33554432;
        /**
         * EX_FACE is a union: 1504 = OWNFIRM 1024 + MASTER 256 + JURPERSON 128 + CLIENT 64 + AGENT
         * 32. Thus x & EX_FACE is non-zero when any of those five bits is set.
         */
        public static final int EX_FACE = 1504;
        /**
         * EX_ITEM is a union: 0x7800 = 30720 = NODE 16384 + GROUP 8192 + TYPE 4096 + ITEM 2048.
         */
        public static final int EX_ITEM = 0x7800;
    }

    /**
     * Attribute value types
     */
    public class Type{
        /**
         * MASK is 0b110, bits 1 and 2, and is not itself a type code. The type codes are plain
         * integers, not flags, and applying MASK merges some of them: INT & MASK = 2, BOOL & MASK
         * = 2, DATE & MASK = 4, and TEXT & MASK = ENUMERABLE & MASK = 0.
         */
        public static final int MASK = 0x0006;
        public static final int TEXT = 0;
        public static final int ENUMERABLE = 1;
        public static final int INT = 2;
        public static final int BOOL = 3;
        public static final int DATE = 4;
        /**
         * Codes 6, 7, 12 and 13 have no name, so any stored type with one of those numbers matches
         * none of these constants.
         */
        public static final int DATETIME = 5;
        public static final int FLOAT = 8;
        public static final int COLLECTIVE = 9;
        public static final int ENUMERABLE_IMG = 10;
        public static final int ENUMERABLE_COLOR = 11;
        public static final int ENUMERABLE_ATTAC = 14;
    }

    /**
     * Small numbers such as 0, 1 and 2 are reused across groups (FLOATAMOUNT_*,
     * SIMPLE/SUMMARY/BOTH, the balances and the backup modes). Comparing a value against a
     * constant from the wrong group can match by accident.
     */
    public class Value{
        /**
         * OFID_FLOATAMOUNT (0x70 = 112) has no case in defaultIntegerValueFor, so its fallback 0
         * equals FLOATAMOUNT_DISABLED.
         */
        public static final int FLOATAMOUNT_DISABLED = 0;
        public static final int FLOATAMOUNT_ENABLED = 1;
        public static final int FLOATAMOUNT_DISABLED_ROUND = 2;

        public static final int SIMPLE = 0;
        public static final int SUMMARY = 1;
        public static final int BOTH = 2;

        /**
         * CLIENT_BALANCE is 0 even though it is declared last, so an unset value of 0 selects it
         * rather than MASTER_BALANCE.
         */
        public static final int MASTER_BALANCE = 1;
        public static final int JURPERSON_BALANCE = 2;
        public static final int CLIENT_BALANCE = 0;

        /**
         * OFID_BACKUPMODE (0x8C = 140) has no integer default case, so its fallback 0 equals
         * BACKUP_MODE_NONE.
         */
        public static final int BACKUP_MODE_NONE = 0;
        public static final int BACKUP_MODE_EXTERNAL = 1;
        public static final int BACKUP_MODE_INTERNAL = 2;

        public static final int ATTRV_29_CONTACTS = 10;
        public static final int ATTRV_VISIT_UNPLANNED = 2;

        /**
         * Report ids 10480001 to 10480025 are all present, though declared out of numeric order,
         * plus 10480999. They start with the digits of ID.ATTR_AVAILABLE_REPORTS (1048). The rest
         * lie in a 40000xxx range, so check both ranges before choosing a new number.
         */
        public static final int REPORT_CLIENTS_ALL = 10480018;
        public static final int REPORT_CLIENTS_ROUTE = 10480020;
        public static final int REPORT_DOC = 10480001;
        public static final int REPORT_ITOGO_DAY = 10480019;
        public static final int REPORT_PRICELIST = 10480002;
        public static final int REPORT_SECTIONAL_CUSTOM = 10480999;
        public static final int REPORT_TTN = 10480006;
        public static final int REPORT_SALES = 10480008;
        public static final int REPORT_INVENT = 10480003;
        public static final int REPORT_PLATEGI = 10480011;
        public static final int REPORT_OST_VAN = 10480005;
        public static final int REPORT_OST_VAN_SHORT = 10480007;
        public static final int REPORT_DEBITOR = 10480009;
        public static final int REPORT_PRICE_REST = 10480004;
        public static final int REPORT_MER = 10480014;
        public static final int REPORT_MER_ITEMS_REP = 10480015;
        public static final int REPORT_MER_CHALLENGE = 10480016;
        public static final int REPORT_REP_MER_ABSENCE = 10480017;
        public static final int REPORT_CLIENT_KARTA = 40000125;
        public static final int REPORT_VIZIT = 10480021;
        public static final int REPORT_REGISTRY_REPORT = 10480012;
        public static final int REPORT_KASSA = 10480010;
        public static final int REPORT_DOC_WEIGHT = 10480024;
        public static final int REPORT_OTGRUZKA_OPLATA = 10480022;
        public static final int REPORT_FINAL = 10480023;
        public static final int REPORT_PCI = 10480013;
        /**
         * X, Z, PERIOD and X_PERIOD are consecutive, 40000257 to 40000260.
         */
        public static final int REPORT_X = 40000257;
        public static final int REPORT_Z = 40000258;
        public static final int REPORT_PERIOD = 40000259;
        public static final int REPORT_X_PERIOD = 40000260;
        public static final int REPORT_SALES_SUMMARY = 40000367;
        public static final int REPORT_CUSTOM = 10480025;
        public static final int REPORT_DOCS_GROUPING = 40000030;
        public static final int REPORT_ALCOHOL_ITOGO_DAY = 40000297;
        public static final int REPORT_DOCS_CATEGORY = 40000120;
        /**
         * MONEY_PUSH and MONEY_PULL are consecutive, 40000279 and 40000280.
         */
        public static final int REPORT_MONEY_PUSH = 40000279;
        public static final int REPORT_MONEY_PULL = 40000280;

        /**
         * DOC (0x01) and GPS (0x02) are separate bits. A value of 3 has both set, so each is
         * tested with & rather than ==.
         */
        public static final int OFID_ACTIONLOG_GPS_MASK = 0x02;
        public static final int OFID_ACTIONLOG_DOC_MASK = 0x01;

        /**
         * 0x2D is 45, the same number as ID.SORT_TREEID and ID.OFID_SERVER_RECOM_TYPE.
         */
        public static final int SORT_TREEID = 0x2D;

        /**
         * The three bill form ids are consecutive, 40000001 to 40000003.
         */
        public static final int kCashPaymentBillForm1 = 40000001;
        public static final int kCashPaymentBillForm2 = 40000002;
        public static final int kAnyPaymentBillForm1 = 40000003;

        /**
         * ID.ATTR_PAYMENT_CREATION_TYPE (1668) has no integer default case, so its fallback 0
         * equals ATTR_PAYMENT_CREATION_TYPE_ALWAYS.
         */
        public static final int ATTR_PAYMENT_CREATION_TYPE_ALWAYS = 0;
        public static final int ATTR_PAYMENT_CREATION_TYPE_SCRIPT = 1;
        public static final int ATTR_PAYMENT_CREATION_TYPE_DEBT = 2;

        /**
         * These are distinct bits, 1 and 2, so a value of 3 carries both.
         */
        public static final int kShowRecommendedAmounts = 1;
        public static final int kBacklightRecommendedItems = 2;

        /**
         * Differs from the default shipment state 110401 that defautEnumerableValueId returns for
         * ID.ATTR_SHIPMENT_STATE.
         */
        public static final int ATTRV_SHIPMENT_STATE_SHIPPED = 110403;

        /**
         * Ids 2830001 to 2830016 are all present and start with 283, the value of
         * ID.ATTR_TARGET_OBJECT_TYPES. They are declared out of numeric order: CLIENT is 2830001
         * and MASTER is 2830002.
         */
        public static final int DISCOBJ_MASTER = 2830002;
        public static final int DISCOBJ_CLIENT = 2830001;
        public static final int DISCOBJ_AGENT = 2830003;
        public static final int DISCOBJ_JURPERSON = 2830004;
        public static final int DISCOBJ_PRICELIST = 2830005;
        public static final int DISCOBJ_PAYMENTTYPE = 2830006;
        public static final int DISCOBJ_ATTRVALUE = 2830007;
        public static final int DISCOBJ_DOCUMENT = 2830008;
        public static final int DISCOBJ_TYPE = 2830009;
        public static final int DISCOBJ_GROUP = 2830010;
        public static final int DISCOBJ_ITEM = 2830011;
        public static final int DISCOBJ_ATTRMERCH = 2830012;
        public static final int DISCOBJ_DOCTYPE = 2830013;
        public static final int DISCOBJ_ACTIONTYPE = 2830014;
        public static final int DISCOBJ_CLIENTATTR = 2830015;
        public static final int DISCOBJ_ITEMATTR = 2830016;

        /**
         * Lies outside 2830001 to 2830016, so a range check over the DISCOBJ_ block does not
         * include it.
         */
        public static final int DISCOBJ_TARGETDOC = 40000070;

        /**
         * Modes 0 to 4 are sequential values, not flags. Modes 3 and 4 are separate values named
         * after 1 and 2 with autosave added, so they are compared with ==, not with &.
         */
        public static final int TEMP_COORDS_DISABLED = 0;
        public static final int TEMP_COORDS_ALLOWED_IF_NOT_ASSIGEND = 1;
        public static final int TEMP_COORDS_ALLOWED_ALWAYS = 2;
        public static final int TEMP_COORDS_ALLOWED_IF_NOT_ASSIGEND_AND_AUTOSAVE_FOR_FIRST_DOC = 3;
        public static final int TEMP_COORDS_ALLOWED_ALWAYS_AND_AUTOSAVE_FOR_FIRST_DOC = 4;

        /**
         * Zero is a real mode here and the two negative numbers are sentinels.
         * ID.ATTR_RECOM_ORDER_CALC_DAYS falls back to DONT_QUERY (-1) through
         * defaultIntegerValueFor.
         */
        public static final int RECOM_ORDER_CALC_DAYS_CAN_EDIT = 0;
        public static final int RECOM_ORDER_CALC_DAYS_DONT_QUERY = -1;
        public static final int RECOM_ORDER_CALC_DAYS_QUERY_ONCE = -2;

        /**
         * Both ids start with 887, the value of ID.ATTR_TYPE_CALC_COST_OPET. ON_FACT is 8870001
         * and FOR_RATE_HOUR is 8870002, declared in reverse order.
         */
        public static final int ATTRV_FOR_RATE_HOUR = 8870002;
        public static final int ATTRV_ON_FACT = 8870001;

        /**
         * CREATION (1) and EDIT (2) are bits, and CREATION_AND_EDIT is their OR, 3, so value &
         * ON_EDIT is non-zero for both 2 and 3. ID.ATTR_REQUIRE_RECOM_COEFFICIENT (1121) has no
         * integer default case, so its fallback 0 sets neither bit.
         */
        public static final int REQUIRE_RECOM_COEFFICIENT_ON_CREATION = 1;
        public static final int REQUIRE_RECOM_COEFFICIENT_ON_EDIT = 2;
        public static final int REQUIRE_RECOM_COEFFICIENT_ON_CREATION_AND_EDIT = 3;

        /**
         * Status ids 251001 to 251006 start with 251, the value of ID.OFID_MESSAGE_STATUS (0xfb).
         */
        public static final int enSCreated = 251001;
        public static final int enSProcessing = 251002;
        public static final int enSDone = 251003;
        public static final int enSDefer = 251004;
        public static final int enSReject = 251005;
        public static final int enSDeleted = 251006;

        /**
         * Type ids 253001 to 253004 start with 253, the value of ID.OFID_MESSAGE_TYPES (0xfd).
         */
        public static final int enTSystem = 253001;
        public static final int enTUpdate = 253002;
        public static final int enTTask = 253003;
        public static final int enTInfo = 253004;

        /**
         * These start with 256, the value of ID.OFID_TARGETS_STATUS (0x100). Only 256002 and
         * 256003 are declared.
         */
        public static final int TARGETSTATE_UNACHIEVED = 256002;
        public static final int TARGETSTATE_ACHIEVED = 256003;

        /**
         * Ids 9510001 to 9510011 are all present and start with 951, the value of
         * ID.ATTR_TARGET_TYPE.
         */
        public static final int TARGET_BY_DOCS_AMOUNT = 9510001;
        public static final int TARGET_BY_PRODUCT_AMOUNT = 9510002;
        public static final int TARGET_BY_PRODUCT_AMOUNT2 = 9510003;
        public static final int TARGET_BY_PRODUCT_AMOUNT3 = 9510004;
        public static final int TARGET_BY_PRODUCT_SUM = 9510005;
        public static final int TARGET_BY_PRODUCT_WEIGHT = 9510006;
        public static final int TARGET_BY_AVG_DOCS_AMOUNT_PER_VISIT = 9510007;
        public static final int TARGET_BY_SUCCESSFUL_VISITS_AMOUNT = 9510008;
        public static final int TARGET_BY_MERCH_VISITS_AMOUNT = 9510009;
        public static final int TARGET_BY_POINTS_AMOUNT = 9510010;
        public static final int TARGET_BY_UNIQ_PRODUCTS_AMOUNT = 9510011;

        /**
         * These start with 269, the value of ID.ATTR_EVENT_STATE, and 276, the value of
         * ID.ATTR_EVENT_IMPORTANCE.
         */
        public static final int ATTRV_EVENT_STATE_COMPLETED = 269002;
        public static final int ATTRV_EVENT_SEVERITY_MEDIUM = 276002;

        /**
         * Negative, so it cannot equal any constant in ID, none of which is negative.
         */
        public static final int ATTR_CREDIT_CONDITION = -7;

        /**
         * Both start with 952, the value of ID.ATTR_PARTIAL_TRADE_RESTRICTION. PARTS is 9520001
         * and PRODUCTS is 9520002, declared in reverse order.
         */
        public static final int ATTRV_ONLY_PRODUCTS = 9520002;
        public static final int ATTRV_ONLY_PARTS = 9520001;

        public static final int cRepFinalStandard = 0;
        public static final int cRepFinalVanSale = 1;
        public static final int cRepFinalStandardAllPayment = 2;

        public static final int ATTRV_NODE_SORT_CRITERA = 8;

        /**
         * Both start with 821, the value of ID.ATTR_ITEM_ISCODE.
         */
        public static final int ATTRV_ITEM_ISCODE = 821001;
        public static final int ATTRV_ITEM_ISNOTCODE = 821002;
    }

    /**
     * Each constant carries its stored int id, so conversion works both ways: .value gives the int
     * and valueOf(int) finds the constant.
     */
    public enum SalesReportType {
        Regular(40000298),
        Extended(40000299);

        /**
         * Read directly. Unlike ordinal(), it keeps its number if the constants are reordered.
         */
        public final int value;

        SalesReportType(int value) {
            this.value = value;
        }

        /**
         * Overloads the String-based valueOf that Java generates for every enum; an int argument
         * selects this version. It scans values(), which copies the constant array on each call.
         * For example, 40000299 returns Extended, while 0 or any other unmatched int logs an error
         * and returns null, so callers must check for null.
         */
        public static SalesReportType valueOf(int value) {
            for (SalesReportType v : SalesReportType.values()) {
                if (v.value == value) {
                    return v;
                }
            }
            // Logs before returning null, so the unmatched id is recorded even when the caller
            // handles the null.
            Logger.error("SalesReportType", String.format("Unsupported SalesReportType %d", value));
            return null;
        }
    }

    /**
     * Literals mix hex and decimal, and only the numeric value counts: 0x0041 is 65 and 0x03E8 is
     * 1000. ATTR_PZP_AMOUNT and ATTR_INVENTORY_AMOUNT are both 939, and SORT_TREEID and
     * OFID_SERVER_RECOM_TYPE are both 45. The two names of such a pair cannot both label cases in
     * one switch.
     */
    public class ID{

        public static final int ATTR_OWNFIRMPREF_MERCHDOC = 1409;

        public static final int ATTR_FINAL_PRESALE = 1044;
        public static final int ATTR_RECOM_MERCH_ATTR_LIST = 289;
        public static final int ATTR_PRICE_LIST_GROUPS = 892;

        public static final int ODIF_HISTORY_ORDER_DESC = 1021;

        public static final int OFID_DEBTOR_MARK = 1035;
        public static final int OFID_PRINT_TTN = 1033;
        public static final int OFID_CLEARORDER_ONCHANGE_WH = 1034;
        public static final int OFID_FAKTURA_PRINT_TYPE = 186;
        public static final int OFID_DAYS_TO_STORE_DATA = 18;
        public static final int OFID_SMS_TELEPHONE = 94;
        public static final int OFID_USE_PRODUCT_CERTIFICATES = 168;
        public static final int OFID_CAN_CREATE_VISITS = 170;
        public static final int OFID_USE_CALC = 172;
        public static final int OFID_MUST_INPUT_KM = 173;
        public static final int OFID_MASTER_BALANCES = 174;
        public static final int OFID_CLIENTCARD_BOOKMARK = 175;
        public static final int OFID_SHOW_LAST_SALES = 176;
        public static final int OFID_CHECK_DEBT = 177;
        public static final int OFID_DEFAULTPAYMENTTYPE = 141;
        public static final int OFID_BACKUPMODE = 0x008C;
        /**
         * 0x0041 is 65, and defaultIntegerValueFor gives it 1.
         */
        public static final int OFID_COMMON_BALANCES = 0x0041;
        public static final int OFID_ORDER_CHECK_MML = 0x0099;
        public static final int OFID_ADD_COLUMN_ATTR = 0xc6;
        public static final int OFID_CHECK = 14;
        public static final int OFID_BLACKINVOICEPRINTTYPE = 0x95;
        public static final int OFID_CAN_CREATE_MULTI_DOC = 0xc2;
        /**
         * 0x008E is 142, and defaultIntegerValueFor gives it 2.
         */
        public static final int OFID_INVOICE_CHECK_LIMIT = 0x008E;
        public static final int OFID_DISCOUNTMETHOD = 0x0085;
        public static final int OFID_TRIMPRICE = 0x0086;
        public static final int OFID_CLEARDELIVERYTIME = 0x0087;
        public static final int OFID_RECOMVALUEALWAYS = 0x0074;
        public static final int OFID_NAKLDISCOUNT = 0x0094;
        public static final int OFID_ORDERDISCOUNT = 0x0093;
        public static final int OFID_PRINT_ONLY_NEW = 0xB8;
        public static final int OFID_ACCESSCODE = 0x0067;
        public static final int OFID_FROMID = 0x0068;
        public static final int OFID_VANMODE = 0x0013;
        public static final int OFID_EXPRESS_PHOTOS_DELIVERY = 1467;
        public static final int OFID_DEFAULTUNITLEVEL = 0x0073;
        public static final int OFID_ROUNDAMOUNT = 0x0071;
        public static final int OFID_FLOATAMOUNT = 0x0070;
        public static final int OFID_PPC_ID = 0x006e;
        public static final int OFID_DOCAMOUNTTYPE = 0x0076;
        public static final int OFID_UNIT_LEVEL_SHOW = 0x2EF;
        public static final int OFID_POINTPRICELIST = 0x0016;
        public static final int OFID_PRICELISTINDIVIDUAL = 0x0015;
        public static final int OFID_SYSTEM_ID = 0x0033;
        public static final int OFID_ORDERVIEW_SHOWSHIPDATE = 0x0082;
        public static final int OFID_STATUSREQUIRED = 0x0065;
        public static final int OFID_FLAGSVIEW = 0x0064;
        public static final int OFID_FLAGSEDIT = 0x0063;
        public static final int OFID_ORDER_SHOWFROMFIELD = 0x007C;
        public static final int OFID_ORDER_SHOWTOFIELD = 0x0079;
        /**
         * 0x2d is 45, the same value as SORT_TREEID at the end of this class.
         */
        public static final int OFID_SERVER_RECOM_TYPE = 0x2d;
        public static final int OFID_ORDER_SHOWPRICELIST = 0x007A;
        public static final int OFID_DOCNUMBERTYPE = 0x001A;
        public static final int OFID_DOZAGSHOWSTORE = 0x0091;
        public static final int OFID_REST_SHOWWARE = 0x007E;
        public static final int OFID_REST_SHOWVAN = 0x007F;
        public static final int OFID_BARCODE_READER_MASK = 0x00AB;
        public static final int OFID_SHOWSTORE = 0x0072;
        public static final int OFID_SHOWPOINTADDRESS = 0x008A;
        public static final int OFID_PHOTO_DIR = 0xA4;
        public static final int OFID_PRODUCTS_TREE = 0x001C;
        public static final int OFID_LOADORDERSBYSHIPPINGDATE = 0x0089;
        public static final int OFID_CHECKWAREAMOUNT = 0x0088;
        public static final int OFID_BALANCADBLCLKMODE = 0x008B;
        public static final int OFID_MESSAGE_STATUS = 0xfb;
        public static final int OFID_MESSAGE_TYPES = 0x00fd;
        public static final int OFID_FACE_SCRIPT = 0x00ff;
        /**
         * A separate id from ATTR_TOTAL_SCORE (1565), despite the similar name.
         */
        public static final int ATTR_CODE_TOTAL_SCORE  =  1559;
        public static final int OFID_USE_DEFAULT_FILTERS = 1017;
        public static final int OFID_USE_GPS = 1025;
        public static final int OFID_DOC_SHOW_RECOM = 0x03EC;
        public static final int OFID_BALANCE_USE_ORDERS = 0x03eb;
        public static final int OFID_LAST_DIST_FROM_PARENT = 1008;
        public static final int OFID_PRINT_PAYMENT_IN_TORG = 1011;
        public static final int OFID_DONT_PRINT_VIP_CASHIER = 1012;
        public static final int OFID_BLACKINVOICEPOINTREQ = 1014;
        public static final int OFID_DOC_SHOW_OOS = 1470;
        /**
         * 0x03E8 is 1000. The ids around 1000 to 1039 mix hex forms such as 0x3EA and 0x3FB with
         * decimal ones, so compare values rather than spellings when adding to that range.
         */
        public static final int OFID_FULLREWRITE = 0x03E8;
        public static final int OFID_PRINT_VIP_IN_FAKT = 0x03ee;
        public static final int OFID_PRINT_UNACCEPTED_BLACK = 0x03ed;
        public static final int OFID_SUPERVISOR_MODE = 1013;
        public static final int OFID_RECOM_ORDER_1_5 = 0xB6;
        public static final int OFID_DOC_NUMBER_DIGITS = 0x03EA;
        public static final int OFID_MONEY_PT_DIGITS = 0xBF;
        public static final int OFID_ONLY_NAL_PAYMENT_BLACK = 0xBC;
        public static final int OFID_ROUTES_REJECT = 0x009D;
        public static final int OFID_NEW_CLIENT = 0x009B;
        public static final int OFID_SHOW_DOC_DATE = 0x009E;
        public static final int OFID_SHOW_MESSAGES = 0x009C;
        public static final int OFID_PL_FROM_DISCOUNT = 0xB5;
        public static final int OFID_NAKL_PRINT_BTN = 0xA7;
        /**
         * 0x008F is 143 and 0x0090 is 144. Their integer defaults are 30 and 120.
         */
        public static final int OFID_SYNCTIMEOUTINT = 0x008F;
        public static final int OFID_SYNCTIMEOUTEXT = 0x0090;
        public static final int OFID_PRINTACCEPTEDDOCS = 0x0092;
        public static final int OFID_DELETE_MER_PHOTO_FILE = 0xA9;
        public static final int OFID_CLIENT_CAN_ACCEPT = 0x0097;
        /**
         * 0xB2 is 178, and its integer default is 3.
         */
        public static final int OFID_DEFER_DAYS_DEBT = 0xB2;
        public static final int OFID_PAYMENT_MARKUP_TYPE = 0xB3;
        public static final int OFID_CLIENT_CODE = 0x0104;
        public static final int OFID_SHOW_KIS_ID = 0xA0;
        public static final int OFID_ORDER_SETORDERTYPE = 0x78;
        public static final int OFID_USE_STOP_LIST = 0xB9;
        public static final int OFID_SHOW_LAST_MARCH = 0xBE;
        public static final int OFID_USE_PRINT_SPRAVKAB = 0xc5;
        public static final int OFID_MERCH_SHOW_FORMAT = 1377;
        public static final int OFID_FEILDS = 0x0048;
        public static final int OFID_AGENTCLIENTPRICES = 0x2EC;
        public static final int OFID_DOC_EXCISE = 0x2EE;
        public static final int OFID_MER_ROUTE_RESULT = 1009;
        public static final int OFID_PRINT_POST = 1024;
        public static final int OFID_PRINT_BILL = 1026;
        public static final int OFID_DASH_NDS = 1027;
        public static final int OFID_SHOW_SUM_ON_STORE_AMOUNT = 0x3FA;
        public static final int OFID_IN_ORDER_ADD_UNITS_TO_NAME = 0x3FB;
        public static final int OFID_PRINT_AGENT_IN_PKO = 0x3EF;
        public static final int OFID_TARGETS_TYPES = 0xFC;
        public static final int OFID_TARGETS_STATUS = 0x100;
        public static final int OFID_BALANCE_COLUMNS = 0x110;
        public static final int OFID_BALANCE_USE_DOCS = 0x111;
        public static final int OFID_ORDER_CHECK_LIMIT = 0x0084;
        public static final int OFID_ORDER_SHOW_FORMAT = 1029;
        public static final int OFID_SHOW_PPC_SYNC = 0x0096;
        public static final int OFID_ORDER_FIXED_UNIT_LEVEL = 0x007D;
        public static final int OFID_USE_TRIM_ORDERS = 0x0112;
        public static final int OFID_TARGETS_PERIOD = 0x0240;
        public static final int OFID_TARGETS_VALUE_TYPE = 0x023F;
        /**
         * 0x23D is 573. Its default enumerable id is 5730000.
         */
        public static final int OFID_DOC_ITEMS_SORT = 0x23D;
        public static final int OFID_ITEM_TYPE = 0x0231;
        public static final int OFID_BARCODE = 0x0233;
        public static final int OFID_ITEMCOUNTRY = 0x01f4;
        public static final int OFID_ITEMGTD = 0x01f5;
        public static final int OFID_ITEMSERT = 0x01f6;
        public static final int OFID_DOC_COLOR = 0x0045;
        public static final int ATTR_CRM_SYSTEM = 1057;
        public static final int ATTR_USE_INTERNAL_CAMERA = 1058;
        public static final int OFID_REQUERY_PHOTO = 0xa2;
        public static final int ATTR_PRINT_EMPTY_STR_BETWEEN_ROWS = 1061;
        public static final int ATTR_PRINT_CLIENT_CARD = 1062;
        public static final int ATTR_FORBID_TO_CLOSE_APP_ON_OPEN_SESSION = 1068;
        public static final int ATTR_GPS_SETTINGS_PASSWORD = 1069;
        public static final int ATTR_PREORDERS_SUM_TYPE = 1100;
        public static final int ATTR_LOG_MER_DELAY_MIN = 1040;
        public static final int ATTR_USE_ORDER_AUTOCUT = 1078;
        public static final int ATTR_USE_PRINT_FORMS_ONLY = 1083;
        public static final int OFID_ATTACH_MERCH_PHOTO_SPAN = 1036;
        public static final int ATTR_RET_ORDER_PROHIBITED = 1054;
        public static final int OFID_SELECT_PRINT_TORG12_A4 = 1056;
        public static final int OFID_DELIV_DATE_END = 1030;
        public static final int OFID_DELIV_DATE_DELTA = 1031;
        public static final int OFID_ORDER_COLLECT_MER_ATTR = 1032;

        public static final int OFID_MARK_FOREIGN_ACTIONS = 1038;
        public static final int OFID_SHOW_MSG_POWER_PERIOD = 1039;
        public static final int OFID_ORDER_CHECK_POWER_PERIOD = 1016;
        public static final int OFID_SORT_ITEMS_FULL_NAME = 1015;
        public static final int OFID_DISABLE_AUTO_DISTRIB = 1037;
        public static final int OFID_DONT_PRINT_FACTURA_BLACK = 0xbb;
        public static final int OFID_LIMIT_FINAL_REPORT = 0xc1;

        public static final int OFID_ACTION = 0x07DD;

        public static final int OFID_SET_OWNER = 1001;

        public static final int OFID_PRINT_PAGE_NUMBERS = 0xBD;
        /**
         * 1020, 1022 and 1023 default to 128, 3 and 5 in defaultIntegerValueFor.
         */
        public static final int OFID_LAST_SALES_COUNT = 1022;
        public static final int OFID_LAST_MARCH_COUNT = 1023;
        public static final int OFID_MML_ATTR_ID = 1020;

        public static final int ATTR_FOCUS_BASEPRODUCT = 994;
        public static final int ATTR_PRODUCT_MRC = 1472;

        public static final int ATTR_CLIENT_SUMMARY = 1101;
        public static final int ATTR_DOC_FIRM = 303;
        /**
         * Has the same value, 939, as ATTR_PZP_AMOUNT.
         */
        public static final int ATTR_INVENTORY_AMOUNT = 939;
        public static final int ATTR_EFFECTIVE_DEMAND = 935;
        public static final int ATTR_LATITUDE = 360;
        public static final int ATTR_LONGITUDE = 361;
        public static final int ATTR_EVENT_TYPE = 261;
        public static final int ATTR_END_MILEAGE = 475;
        public static final int ATTR_END_DATE = 797;
        public static final int ATTR_IMAGE_DOC_DEFAULT = 823;
        public static final int ATTR_SORT_CRITERIA_ATTRID = 914;
        public static final int ATTR_ITEM_REST_STATE = 912;
        public static final int ATTR_ITEM_REST_STATE_VALUES = 913;

        /**
         * The password block defaults to enabled 0, lifetime 30, unique sequence 5 and minimum
         * length 5, plus a string default for 1398. ATTR_PASSWORD_DIFFICULT (1425) has no case in
         * any lookup and falls back to 0 or the empty string.
         */
        public static final int ATTR_PASSWORD_ENABLED           = 1394;
        public static final int ATTR_PASSWORD_LIFETIME          = 1395;
        public static final int ATTR_PASSWORD_UNIQUE_SEQUENCE   = 1396;
        public static final int ATTR_PASSWORD_MIN_LENGTH        = 1397;
        public static final int ATTR_PASSWORD_DEFAULT           = 1398;
        public static final int ATTR_PASSWORD_DIFFICULT         = 1425;
        public static final int ATTR_MSISDN                     = 1430;
        public static final int ATTR_DISTRIBUTOR_NAME           = 1414;
        public static final int ATTR_FIELDS_DIVIDER = 847;
        public static final int ATTR_SUMMARY_DOC = 891;
        public static final int ATTR_DOCUMENT_BARCODE = 1103;
        public static final int ATTR_SYNC_PERIOD_PARAM = 1098;
        public static final int ATTR_MERCH_EXTRA_FILEDS = 1091;
        public static final int ATTR_SYNC_REQUEST_DATA = 1708;

        public static final int ATTR_RECOMMENDED_DIVERGENCE = 1669;
        public static final int ATTR_RECOM_COEF_PRESSURE = 1670;
        public static final int ATTR_RECOM_COEF_SEASON = 1671;
        public static final int ATTR_RECOM_COEF_TMA = 1672;
        public static final int ATTR_RECOM_COEF_OSS2 = 1673;
        public static final int ATTR_BRUTTO = 357;
        public static final int ATTR_NETTO = 356;
        public static final int ATTR_ROUND_RECOMMENDED = 740;

        public static final int ATTR_REQUIRE_RECOM_COEFFICIENT = 1121;
        public static final int ATTR_REQUIRE_UPDATE_FILES = 86;
        public static final int ATTR_SUPPLIER_FOR_PRINT = 43;
        public static final int ATTR_SAMPLE_DOC = 321;
        public static final int ATTR_MER_ATTRIBUTE = 336;
        public static final int ATTR_MER_AMOUNT = 702;
        public static final int ATTR_TIME_MERCH_ENTER = 616;
        public static final int ATTR_AUDIT_COMMENT = 617;

        public static final int ATTR_CONSIGNOR_FOR_PRINT = 41;
        public static final int ATTR_CONSIGNEE_FOR_PRINT = 42;
        public static final int ATTR_SAMPLE_OLDMERCH = 1077;
        public static final int ATTR_GPRS_MAX_FILE_SIZE = 1093;
        public static final int ATTR_PRINT_FORM_UNLOAD_VAN = 1088;
        /**
         * Its default enumerable id is 106001.
         */
        public static final int ATTR_CAN_EDIT_MERCH_DOCS = 106;

        public static final int ATTR_AVAILABLE_REPORTS = 1048;
        public static final int ATTR_ASSOCIATED_DOCUMENT_TYPE = 1124;
        public static final int ATTR_LATITUDE_TEMP = 1071;
        public static final int ATTR_LONGITUDE_TEMP = 1072;

        public static final int ATTR_IS_EFFECTIVE_DEMAND_MODE = 1120;
        public static final int ATTR_DENY_CLEAN_RECOMMENDED = 1122;
        public static final int ATTR_DISTRIBUTED_SUM_DISC = 1063;
        public static final int ATTR_PRINT_SPLIT_REP_GOODS_REMAINS = 1065;

        public static final int OFID_ACTIONLOG = 183;
        public static final int EVENT_CREATED_ON_DEVICE = 1573;

        /**
         * These three ids, 1416 to 1418, default to 30, 1 and 5 respectively.
         */
        public static final int ATTR_AUTOSYNC_USER_DECISION_WAITING = 1416;
        public static final int ATTR_AUTOSYNC_USER_PROMPTS_COUNT = 1417;
        public static final int ATTR_AUTOSYNC_USER_PROMPTS_DEFER_TIME = 1418;
        public static final int ATTR_AVAILABILITY_DOCUMENT_AFFECT = 1358;
        public static final int ATTR_BARCODE = 819;
        public static final int ATTR_BASEPRODUCT_MULTIPLICITY = 937;
        public static final int ATTR_BEGIN_MILEAGE = 474;
        public static final int ATTR_BEGIN_MILEAGE_TIME = 476;
        public static final int ATTR_BLOCKING_ACTION = 1102;
        public static final int ATTR_BLOCK_BEFORE_SYNC_SUCCESS = 1366;
        public static final int ATTR_BLOCK_VISIT_OUT_OF_RANGE = 1362;
        public static final int ATTR_BRAND = 635;
        public static final int ATTR_CAN_CLOSE_DAY = 1046;

        public static final int ATTR_CASHBOX_NUMBER = 317;

        public static final int ATTR_CHALLENGE = 717;

        public static final int ATTR_CHECK_DAY_RESULT_FIELDS = 1094;
        public static final int ATTR_CHECK_COORDINATES_VISIT = 1688;
        public static final int ATTR_CHECK_PERMANENT_COORDINATES = 1687;

        public static final int ATTR_CHECK_UNFULFILLED_TASK = 1112;
        public static final int ATTR_CONDITION = 779;
        public static final int ATTR_CONTACT_FACE = 727;
        public static final int ATTR_CONTACT_FACE_ADDRESS = 809;
        public static final int ATTR_CONTACT_FACE_BITRHDAY = 729;
        public static final int ATTR_CONTACT_FACE_COMMENT = 810;
        public static final int ATTR_CONTACT_FACE_EMAIL = 731;
        public static final int ATTR_CONTACT_FACE_NAME = 728;
        public static final int ATTR_CONTACT_FACE_PHONE = 730;
        public static final int ATTR_CONTACT_FACE_POST = 808;
        /**
         * Its default enumerable id is 811001.
         */
        public static final int ATTR_CONTRACT_INITIATE_STATUS = 811;
        public static final int ATTR_DATE_ARISING_PROBLEM = 778;
        public static final int ATTR_DAY_CLOSE_TIME = 375;
        public static final int ATTR_DB_VERSION_MINOR = 52;
        public static final int ATTR_DECOMMISSIONING = 313;
        public static final int ATTR_DOC_BASE = 1471;
        public static final int ATTR_FACE_BARCODE = 801;
        public static final int ATTR_FACE_REGION = 803;
        public static final int ATTR_FACE_TYPE = 802;
        public static final int ATTR_FISCAL_SIGN = 814;
        public static final int ATTR_HIDE_TARGET_OVERFLOW = 755;
        public static final int ATTR_IMAGE_DEFAULT = 822;
        public static final int ATTR_IMEI = 1343;
        public static final int ATTR_INDEX_ICON_ATTRIBUTE_VALUES = 1135;
        public static final int ATTR_INFO_WINDOW_PLACE = 916;
        public static final int ATTR_INHERITANCE_MERCH_RESULTS = 1308;
        public static final int ATTR_ISDELETE_SCRIPT_DOC = 1136;
        public static final int ATTR_IS_PLANNED = 1318;
        public static final int ATTR_IS_PRINT_BILL = 1125;
        public static final int ATTR_ITEMS_EXTRA_FILEDS = 1085;
        public static final int ATTR_ITEM_CODE = 818;
        public static final int ATTR_ITEM_PERIOD_SERVICE = 828;
        public static final int ATTR_ITEM_RATE_CHALLENGE = 358;
        public static final int ATTR_OWN_FIRM_CODE = 315;
        public static final int ATTR_PERSONAL_TRADE_RESTRICTION_CHECK_TYPE = 1431;
        public static final int ATTR_RANGE = 974;
        public static final int ATTR_SORT_LIST = 877;
        public static final int ATTR_START_DATE = 796;
        public static final int ATTR_TARGET_OBJECT_TYPES = 283;
        public static final int ATTR_TOTAL_SCORE = 1565;
        public static final int ATTR_TYPE_OPERATION = 777;
        public static final int ATTR_USE_TIME_ROUTES = 834;

        /**
         * 0x01D9 is 473, just below ATTR_BEGIN_MILEAGE (474).
         */
        public static final int ATTR_ZREPORT_NUMBER = 0x01D9;
        /**
         * Its integer default is 180.
         */
        public static final int ATTR_GPS_TIMEOUT = 1322;

        public static final int ATTR_PRINT_ORIENTATION_PORTRAIT = 1052;

        public static final int ATTR_SIGNATURE_CLIENT = 824;

        public static final int ATTR_SHIPMENT_MULTIPLICITY = 925;

        public static final int ATTR_DOC_ITEMS_COLUMNS = 37;
        public static final int ATTR_PRINT_FORM_ORDER_LOADING = 1097;

        public static final int ATTR_BALANCE_ACTUALIZATION = 1423;

        public static final int ASSIGN_RECOMMENDED_AMOUNT_CRITERIA = 1342;
        public static final int ATTR_300 = 300;
        /**
         * Its integer default is 30.
         */
        public static final int ATTR_ACCURACY_GPS_COORDS = 1641;
        public static final int ATTR_ACTION_ID = 943;
        public static final int ATTR_ACTION_REPEAT_COUNT = 944;
        public static final int ATTR_ADDITIONAL_ACTIONS = 1047;
        public static final int ATTR_ADDITIONAL_DICTS = 29;
        public static final int ATTR_ALLORDERS_SUM_TYPE = 1095;
        public static final int ATTR_AVAILABLE_TABS = 98;
        public static final int ATTR_AVAILABLE_TABS_EX = 1367;
        public static final int ATTR_BLANK_ORDER = 277;
        public static final int ATTR_BLOCK_SESSION_SYNC = 1105;
        public static final int ATTR_CAN_CREATE_CLIENT = 1080;
        public static final int ATTR_CAN_EDIT_COORDINATES = 1070;
        public static final int ATTR_CAN_UNACCEPT_DOCUMENT = 993;
        public static final int ATTR_CHECK_MML_IN_TYPE_GROUP = 1123;
        public static final int ATTR_CHECK_TARGETS_UNACHIEVED = 1384;
        public static final int ATTR_CLIENT_CARD_TABS = 1099;
        public static final int ATTR_CLIENT_DICT_TYPE = 16;
        public static final int ATTR_CLIENT_EDIT = 1053;
        public static final int ATTR_CLIENT_SCRIPT_TPyCbI = 1086;
        public static final int ATTR_COLOR_ATTRIBUTE_VALUES = 1134;
        public static final int ATTR_CONNECT_ATTRS = 1076;
        public static final int ATTR_CONTROL_MERCH_DATA = 1109;
        public static final int ATTR_CONTROL_VISIT_START = 1424;
        public static final int ATTR_DEBT_USE_DOCS = 1335;
        public static final int ATTR_DEFAULT_OWN_FIRM = 1332;
        public static final int ATTR_DENY_CREATE_DOC_BYSAMPLE = 946;
        public static final int ATTR_DENY_CREATE_UNACCEPT_DOCUMENT = 1130;
        public static final int ATTR_DENY_DELETE_ACCEPTED = 1064;
        public static final int ATTR_DISABLE_DOC_CREATING_ON_DEFFERED_LICENSE = 1422;
        public static final int ATTR_DOCNUMBER_COMMONNUMS = 1133;
        public static final int ATTR_DOCNUMBER_PREFIX = 102;
        public static final int ATTR_DOCNUMBER_TEMPLATE = 1131;
        public static final int ATTR_DOCNUMBER_UNIMASK = 1132;
        public static final int ATTR_DOCTYPES_BY_SAMPLE = 1314;
        public static final int ATTR_DOCTYPE_MULTIPLICITY_CHECKING = 1117;
        public static final int ATTR_DOC_ATTRIBUTES_COLUMNS = 938;
        public static final int ATTR_DOC_BARCODE = 820;
        public static final int ATTR_DOC_COLUMNS = 36;
        public static final int ATTR_DOC_NUMBER_BEGIN_DATE = 578;
        public static final int ATTR_DOC_NUMBER_BEGIN_THIS_YEAR = 874;
        public static final int ATTR_DOC_POSINMASTERDOC = 871;
        public static final int ATTR_DOC_PRIOR = 827;
        public static final int ATTR_DONT_SET_JURPERSON_IN_DOC = 1365;
        public static final int ATTR_EACH_ITEM_DISCOUNT = 1118;
        public static final int ATTR_EDIT_RECOMMENDED_QTY = 1055;
        /**
         * Its integer default is 5. The SMTP ids below run 1581 to 1589 consecutively, though
         * declared out of order.
         */
        public static final int ATTR_EMAIL_ATTACH_MAX_SIZE = 1600;
        public static final int ATTR_EMAIL_EMAIL_SEND_DOCUMENTS_TO = 1588;
        public static final int ATTR_EMAIL_EMAIL_SEND_SUPPORT_TO = 1589;
        public static final int ATTR_EMAIL_SMTP_EMAIL = 1586;
        public static final int ATTR_EMAIL_SMTP_PASSWORD = 1587;
        public static final int ATTR_EMAIL_SMTP_PORT = 1583;
        public static final int ATTR_EMAIL_SMTP_SERVER_NAME = 1581;
        public static final int ATTR_EMAIL_SMTP_SERVER_TIMEOUTS = 1584;
        public static final int ATTR_EMAIL_SMTP_USERNAME = 1585;
        public static final int ATTR_EMAIL_SMTP_USE_AUTH = 1582;
        public static final int ATTR_END_MILEAGE_TIME = 477;
        public static final int ATTR_EVENT_IMPORTANCE = 276;
        public static final int ATTR_EVENT_STATE = 269;
        public static final int ATTR_EXCLUDING_ASSORT_ID = 1060;
        public static final int ATTR_EXTERNAL_CODE_YES = 1678;
        public static final int ATTR_FISCAL_DOC_REQ_FIELDS_LIST = 1084;
        public static final int ATTR_FOCUS_CLIENT = 1330;
        public static final int ATTR_GET_DEVICE_IDENTIFICATION = 1344;
        public static final int ATTR_GPS_PORT_PARAMS = 1110;
        public static final int ATTR_HIDE_DOC_ITEM_PRICE_COLUMN = 1599;
        public static final int ATTR_INCLUDE_IN_CLIENT_KARTA = 1331;
        public static final int ATTR_IS_ALCOHOLIC = 1644;
        public static final int ATTR_ITEM_ISCODE = 821;
        public static final int ATTR_LICENSE_ATTR = 1067;
        /**
         * Its integer default is 30.
         */
        public static final int ATTR_LICENSE_DEFER_DAYS = 1066;
        /**
         * Its integer default is 120.
         */
        public static final int ATTR_MAX_ALLOWED_IDLE_INTERVAL = 1411;
        public static final int ATTR_MAX_YELLOW_SCORE = 1562;
        public static final int ATTR_MERCH_COLUMNS = 1073;
        public static final int ATTR_MERCH_COST_IDS = 1458;
        public static final int ATTR_MERCH_INTERFACE = 1111;
        public static final int ATTR_MERCH_REQ_OBJECTS_ATTR_VALUES = 1128;
        public static final int ATTR_MERCH_USE_UNITS = 1114;
        public static final int ATTR_MIN_YELLOW_SCORE = 1561;
        public static final int ATTR_MOBILE_DATABASE_NAME = 1374;
        public static final int ATTR_MULTIPLY_DB_MODE = 1340;
        public static final int ATTR_NEXT_VISIT_DATE = 1137;
        public static final int ATTR_NOT_BLOCK_DOCTYPE = 1371;
        public static final int ATTR_ONE_MERCH_A_DAY = 1090;
        public static final int ATTR_ORDER_INPUT_ALL_UNITS = 1043;
        public static final int ATTR_OWNER_DIST_ID = 2;
        public static final int ATTR_PARTIAL_TRADE_RESTRICTION = 952;
        public static final int ATTR_PARTS_OBLIGATORY_FILTER_CRITERIA = 1119;
        /**
         * It falls back to 0, which is Value.ATTR_PAYMENT_CREATION_TYPE_ALWAYS.
         */
        public static final int ATTR_PAYMENT_CREATION_TYPE = 1668;
        public static final int ATTR_PRINT_FAKTURA_NDS_EX = 1050;
        public static final int ATTR_PRINT_FORM_FONT = 1333;
        public static final int ATTR_PRINT_FORM_LOAD_VAN = 1087;
        public static final int ATTR_PRINT_FORM_VAN_AMOUNTS = 1089;
        public static final int ATTR_PRINT_FULL_DESC_ON_STARDP = 1045;
        public static final int ATTR_PRINT_PAYMENT_CONDITION = 1049;
        public static final int ATTR_PRINT_TORG12_NOT_FISCAL_DOCS = 1082;
        public static final int ATTR_PRINT_TYPE_TORG12 = 1081;
        public static final int ATTR_PRODUCT_COMMENT_TO_CLIENT = 1667;
        public static final int ATTR_PROD_ITEMS_AVAILABLE_FILTERS = 1129;
        /**
         * Has the same value, 939, as ATTR_INVENTORY_AMOUNT.
         */
        public static final int ATTR_PZP_AMOUNT = 939;
        public static final int ATTR_RECOM_17_USE_AGENT_DOCS = 1702;
        public static final int ATTR_RECOM_COUNT_DAYS = 581;
        /**
         * It falls back to -1, Value.RECOM_ORDER_CALC_DAYS_DONT_QUERY, rather than a day count.
         */
        public static final int ATTR_RECOM_ORDER_CALC_DAYS = 1138;
        public static final int ATTR_RECOM_ORDER_K = 582;
        public static final int ATTR_REGISTRY_NUMBER = 316;
        public static final int ATTR_ROUTES_SPLIT_INFO = 1108;
        /**
         * It has no integer default case. If its value is passed to SalesReportType.valueOf, the
         * fallback 0 matches no constant and yields null.
         */
        public static final int ATTR_SALES_REPORT_TYPE = 1633;
        public static final int ATTR_SCRIPT_IS_ONE_RUN = 1383;
        public static final int ATTR_SECTIONAL_REPORT = 1760;
        public static final int ATTR_SERVER_ADDRESSES = 1427;
        /**
         * Its default enumerable id is 110401.
         */
        public static final int ATTR_SHIPMENT_STATE = 1104;
        public static final int ATTR_SHIPPING_DATE_OFFSET = 1116;
        public static final int ATTR_SHOW_DATA_AFTER_INPUT = 1535;
        public static final int ATTR_SHOW_MESSAGE_ON_ITEM_DISCOUNT = 1051;
        public static final int ATTR_SUBSTITUTE = 1106;
        public static final int ATTR_SUM_DOCUMENT_ACTIVE_EDITING_TIME = 1410;
        public static final int ATTR_SYSTEM_ALLOCATION_ITEMS = 1313;
        public static final int ATTR_TARGET_TYPE = 951;
        public static final int ATTR_TYPE_CALC_COST_OPET = 887;
        public static final int ATTR_VISIBILITY_TAB_SIGNATURE = 1113;
        public static final int ATTR_VISIT_TYPE = 478;
        public static final int CRUCIAL_FOCUS_BASEPRODUCT = 1341;
        public static final int FISCAL_BILL_PRINTED = 1626;
        public static final int MERCH_FIELD_DEFAULT_VALUE = 1646;
        public static final int MERCH_FILLING_CONTROL = 1547;
        public static final int MERCH_USE_FIELDS_DEPENDENCY = 1658;
        public static final int OBJECT_PRESENTATION = 1558;
        public static final int OFID_CLIENT_RNI = 1010;
        public static final int OFID_EMAIL = 1468;
        public static final int OFID_INFO_FORMAT_BALANCE = 1568;
        public static final int OFID_INFO_FORMAT_DOC = 1364;
        public static final int OFID_INFO_FORMAT_ITEM = 1363;
        public static final int OFID_INFO_FORMAT_LINE_ITEM = 1681;
        public static final int OFID_INFO_FORMAT_MERCH = 1466;
        public static final int OFID_ITEM_CAPACITY = 196;
        public static final int OFID_ITEM_EXCISE = 199;
        public static final int OFID_MAX_ALLOWED_TIME_DIVERGENCE = 1457;
        public static final int OFID_MULTI_DOC_ATTR = 180;
        public static final int OFID_ORDERVIEW_SHOWPAYMENT = 131;
        public static final int OFID_PASPORT = 291;
        /**
         * Its default enumerable id is 195001.
         */
        public static final int OFID_PKO_PRINT_TYPE = 195;
        /**
         * It is in the group whose integer default is 1.
         */
        public static final int OFID_SALEONEMPTYEXID = 738;
        public static final int OFID_SAME_SHIPPING_DATE_IN_MDI = 1041;
        public static final int OFID_SYNC_IMAGES_GPRS = 163;
        public static final int OFID_TARGETS_COLUMNS = 192;
        /**
         * ROUTE_INFO_FORMAT (1523) and VISIT_INFO_FORMAT (1524) are the only ids with non-empty
         * string defaults apart from the password.
         */
        public static final int ROUTE_INFO_FORMAT = 1523;
        /**
         * Has the same value, 45, as OFID_SERVER_RECOM_TYPE and Value.SORT_TREEID.
         */
        public static final int SORT_TREEID = 45;
        public static final int VISIT_INFO_FORMAT = 1524;
    }
}
