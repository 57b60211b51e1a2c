/*
 * Gives each numeric attribute id of the application a default value, and holds the numbers that
 * ids, object kinds, value types and stored values can take. The four static lookup methods each
 * switch on an attribute id taken from ID and return a string, int, double or enumerable-value
 * default. Any id they don't list gets an empty string or zero. The nested classes hold only
 * compile-time int constants: ID holds attribute ids, Value holds the numbers an attribute's value
 * can take, and SystemFlag packs object kinds into single bits. Nothing keeps state, so the
 * methods can be called in any order and from any thread.
 */
package ru.pelraro.android.optimum.logic.common;

/**
 * Only static members and nested constant holders live here, so every lookup goes through the
 * class name and no instance is ever needed.
 */
public class Attributes {

    // Default values of attributes, looked up by attribute id
	public static String defaultStringValueFor(int attributeId) {

        // The switch compiles only because every ID field is a static final int set from a
        // literal, which makes it a constant expression that can serve as a case label. Two labels
        // with the same value cannot sit in one switch, so an id that shares its number with a
        // listed one can never get a default of its own. Each case returns at once, so nothing
        // falls through between the string defaults.
        switch (attributeId) {
            // The password default is one fixed literal, the same for every caller; nothing in
            // this class derives it or varies it.
            case ID.ATTR_PASSWORD_DEFAULT:
                return "Qwe!123";
            // Route info template: literal text around two brace placeholders, {RouteVisited} and
            // {RouteAll}. Nothing in this class substitutes them; the method only supplies the
            // text.
            case ID.ROUTE_INFO_FORMAT:
                return "Посещено: {RouteVisited} из {RouteAll}";
            // Unlike the brace tokens of the route template, this text has two entries split by
            // ';', and in each a '$' comes before a placeholder name. Any code that fills it must
            // read this other syntax.
            case ID.VISIT_INFO_FORMAT:
                return "Клиент$ClientShortName;Адрес$ClientAddress";
            // The two literals are joined at compile time into one constant of two lines, split by
            // "\n". Fields on each line are split by "\t", and each placeholder has a dotted form
            // such as {Product.Price}.
            case ID.OFID_INFO_FORMAT_PRODUCT_CONTENT:
                return "Скл: {Product.Warehouse}\t Рек: {Product.RecAmount}\t Рез: {Product.ResAmount}\n" +
                        "Цена: {Product.Price}\t Сум: {Product.Sum}";
            // Three literals are joined into one string with "<br/>" between its parts. In Java
            // source "\\:" yields a backslash followed by a colon in the returned text, which
            // keeps those colons apart from the bare ones that split each {Is:...} group.
            // {Person.Attribute:128} is nested inside such a group.
            case ID.ATTR_INFO_STRING_BALOON:
                return "{Is:Person.Visit.Begin:Последний визит\\: {Person.Visit.Begin} - {Person.Visit.End}<br/>" +
                        "Результат визита\\: {Person.Visit.Result}:Визитов не было}<br/>" +
                        "{Is:{Person.Attribute:128}:Категория ТТ\\:{Person.Attribute:128}:Категория ТТ\\:Не установлено}";
        }
        // Every id without a case ends here, including ids that do have int, double or enumerable
        // defaults, so callers get "" and can't tell an unknown id from an empty default.
        return "";
    }

    /**
     * Many ids share one return through fall-through labels. The result is the int default, or 0
     * for any id not listed. For example, OFID_SYNCTIMEOUTINT (143) returns 30 and
     * OFID_SYNCTIMEOUTEXT (144) returns 120, while OFID_PRODUCTS_TREE (28) has no label and gets
     * 0. This method never consults the string, double or enumerable lookups.
     */
    public static int defaultIntegerValueFor(int attributeId) {

        switch (attributeId) {
            // Every label from here down to ATTR_RECOGNITION_PROVIDER has no statement of its own,
            // so all of them reach the single return 1. To give another id this default, add a
            // label to the group; it needs no new return.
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
            case ID.ATTR_AUTOSYNC_REQUIRED_WORKING_DAYS:
            case ID.ATTR_RECOGNITION_PROVIDER:
                return 1;
            // Two ids share 2. For example, defaultIntegerValueFor(142) matches
            // OFID_INVOICE_CHECK_LIMIT and returns 2, and 191 (OFID_MONEY_PT_DIGITS) does the
            // same.
            case ID.OFID_INVOICE_CHECK_LIMIT:
            case ID.OFID_MONEY_PT_DIGITS:
                return 2;
            // OFID_DEFER_DAYS_DEBT (178) and OFID_LAST_SALES_COUNT (1022) return 3.
            // OFID_LAST_MARCH_COUNT (1023) sits next to the latter by number but falls into the
            // group of 5 below.
            case ID.OFID_DEFER_DAYS_DEBT:
            case ID.OFID_LAST_SALES_COUNT:
                return 3;
            // These five ids, among them ATTR_PASSWORD_MIN_LENGTH and ATTR_EMAIL_ATTACH_MAX_SIZE,
            // all default to 5. The code gives no unit for any of them.
            case ID.OFID_LAST_MARCH_COUNT:
            case ID.ATTR_PASSWORD_UNIQUE_SEQUENCE:
            case ID.ATTR_PASSWORD_MIN_LENGTH:
            case ID.ATTR_AUTOSYNC_USER_PROMPTS_DEFER_TIME:
            case ID.ATTR_EMAIL_ATTACH_MAX_SIZE:
                return 5;
            case ID.ATTR_ADDITIONAL_ACTIONS:
                return 7;
            case ID.OFID_ATTACH_MERCH_PHOTO_SPAN:
                return 15;
            // OFID_BLACKINVOICEPRINTTYPE (149) and ATTR_PRINT_TYPE_TORG12 (1081) share 22, so
            // changing the default for one means splitting the labels first.
            case ID.OFID_BLACKINVOICEPRINTTYPE:
            case ID.ATTR_PRINT_TYPE_TORG12:
                return 22;
            // Five ids default to 30. Of the two sync timeouts, only OFID_SYNCTIMEOUTINT is here;
            // OFID_SYNCTIMEOUTEXT gets 120 below, four times as much.
            case ID.OFID_SYNCTIMEOUTINT:
            case ID.ATTR_LICENSE_DEFER_DAYS:
            case ID.ATTR_PASSWORD_LIFETIME:
            case ID.ATTR_AUTOSYNC_USER_DECISION_WAITING:
            case ID.ATTR_ACCURACY_GPS_COORDS:
                return 30;
            case ID.OFID_FAKTURA_PRINT_TYPE:
                return 40;
            case ID.OFID_SYNCTIMEOUTEXT:
            case ID.ATTR_MAX_ALLOWED_IDLE_INTERVAL:
                return 120;
            // 128 is also the number written into the ATTR_INFO_STRING_BALOON template as
            // {Person.Attribute:128}. The two are separate literals, so changing one leaves the
            // other as it is.
            case ID.OFID_MML_ATTR_ID:
                return 128;
            case ID.ATTR_GPS_TIMEOUT:
                return 180;
            // -1 is the only negative default in this method and equals
            // Value.RECOM_ORDER_CALC_DAYS_DONT_QUERY. A result of -1 is therefore a real default,
            // never the sign of an unknown id, which yields 0.
            case ID.ATTR_RECOM_ORDER_CALC_DAYS:
                return -1;
            // These three return the same 0 as the fallback below, so dropping their labels would
            // change no result; the labels only make the zero explicit.
            case ID.ATTR_PASSWORD_ENABLED:
            case ID.ATTR_HIDE_DOC_ITEM_PRICE_COLUMN:
            case ID.ATTR_GPS_BLOCK_MOCKING:
                return 0;
        }
        // Fallback for every unlisted id. Callers can't tell "unknown id" from "default is zero"
        // by the result.
        return 0;
    }

    /**
     * Only ATTR_GPS_STANDS_RADIUS (1953) has a double default. Every other id gets 0.0, even one
     * with an int default such as ATTR_GPS_TIMEOUT (180 from defaultIntegerValueFor), because the
     * lookups don't fall back on each other.
     */
    public static double defaultDoubleValueFor(int attributeId) {
        switch (attributeId) {
            case ID.ATTR_GPS_STANDS_RADIUS:
                // The int literal 50 is widened to 50.0 by the double return type.
                return 50;
        }
        return 0;
    }

    /**
     * Returns the id of a default value rather than a plain quantity, or 0 for any attribute not
     * listed. The switch uses default, not a trailing return, but the effect is the same.
     */
    public static int defautEnumerableValueId(int attributeId) {
        switch (attributeId) {
            case ID.ATTR_CAN_EDIT_MERCH_DOCS:
                // Each returned id starts with the digits of its attribute:
                // ATTR_CAN_EDIT_MERCH_DOCS is 106 and returns 106001, OFID_PKO_PRINT_TYPE is 195
                // and returns 195001. Value uses the same form, as in ATTR_EVENT_TYPE 261 with
                // ATTR_EVENT_TYPE_PHONE_CALL 261001.
                return 106001;
            case ID.OFID_PKO_PRINT_TYPE:
                return 195001;
            case ID.OFID_DOC_ITEMS_SORT:
                // OFID_DOC_ITEMS_SORT is 573, and its default 5730000 adds four digits instead of
                // the three used by 106001 and 195001.
                return 5730000;
            case ID.ATTR_CONTRACT_INITIATE_STATUS:
                return 811001;
            // ATTR_SHIPMENT_STATE is 1104 and its default 110401 adds only two digits.
            // Value.ATTRV_SHIPMENT_STATE_SHIPPED is 110403, so the default is not the shipped
            // state.
            case ID.ATTR_SHIPMENT_STATE:
                return 110401;
            default:
                return 0;
        }
    }

    /**
     * Three attribute ids are kept in their own nested class, apart from ID. The class is an inner
     * (non-static) class, but static final primitive constants are allowed in it and are read by
     * class name with no outer instance. The source order is not numeric: 623, 624, then 622.
     */
    public class Nestle {
        public static final int AMOUNT = 623;
        public static final int COMMENT = 624;
        public static final int PRESENCE = 622;
    }

	/**
	 * All fields are compile-time constants, so the compiler copies their values into every class
	 * that reads them. After a number changes, each user must be recompiled, or it keeps the old
	 * value. The OFID_ and ATTR_ prefixes share one number space; both kinds are passed as
	 * attributeId to the lookups above.
	 */
	public class ID {
		/**
		 * The ids in this first part are not sorted (28, 1067, 45, ...), so a clash can't be
		 * spotted by looking at neighbours. Before adding an id, search the whole class for its
		 * value.
		 */
		public static final int OFID_PRODUCTS_TREE = 28;
		public static final int ATTR_LICENSE_ATTR = 1067;
		/**
		 * 45 is also the value of SORT_TREEID at the end of this class and of Value.SORT_TREEID.
		 * Any lookup keyed on 45 treats these names as one id.
		 */
		public static final int OFID_SERVER_RECOM_TYPE = 45;
		public static final int OFID_SYSTEM_ID = 51;
		public static final int OFID_COMMON_BALANCES = 65;
		public static final int OFID_DOC_COLOR = 69;
		public static final int OFID_FEILDS = 72;
		public static final int ATTR_REQUIRE_UPDATE_FILES = 86;
		public static final int OFID_SMS_TELEPHONE = 94;
		public static final int OFID_FLAGSEDIT = 99;
		public static final int OFID_FLAGSVIEW = 100;
		public static final int OFID_STATUSREQUIRED = 101;
		public static final int ATTR_DOCNUMBER_PREFIX = 102;
		public static final int OFID_ACCESSCODE = 103;
		public static final int OFID_FROMID = 104;
		public static final int OFID_BALANCE_COLUMNS = 272;
		public static final int OFID_BALANCE_USE_DOCS = 273;
		public static final int OFID_USE_TRIM_ORDERS = 274;
		public static final int OFID_MASTER_BALANCES = 174;
		public static final int OFID_CHECK_DEBT = 177;
		/**
		 * Defaults to 3 through defaultIntegerValueFor; OFID_CHECK_DEBT just above has no case and
		 * gets 0.
		 */
		public static final int OFID_DEFER_DAYS_DEBT = 178;
		public static final int OFID_PAYMENT_MARKUP_TYPE = 179;
		public static final int OFID_PL_FROM_DISCOUNT = 181;
		public static final int OFID_MULTI_DOC_ATTR = 180;
		/**
		 * OFID_CAN_CREATE_VISITS (170) and OFID_CLIENT_CAN_ACCEPT (151) both sit in the group that
		 * defaults to 1.
		 */
		public static final int OFID_CAN_CREATE_VISITS = 170;
		public static final int OFID_CLIENT_CAN_ACCEPT = 151;
		public static final int OFID_ORDER_CHECK_MML = 153;
		public static final int OFID_NEW_CLIENT = 155;
		public static final int OFID_RECOM_ORDER_1_5 = 182;
		public static final int OFID_ACTIONLOG = 183;

		public static final int OFID_SHOW_DOC_DATE = 158;
		public static final int OFID_SHOW_KIS_ID = 160;
		public static final int OFID_REQUERY_PHOTO = 162;
        public static final int OFID_SYNC_IMAGES_GPRS = 163;
		public static final int OFID_PHOTO_DIR = 164;
		/** Использовать сертификаты */
		public static final int OFID_USE_PRODUCT_CERTIFICATES = 168;
		public static final int OFID_DELETE_MER_PHOTO_FILE = 169;
        /**
         * Defaults to 15 and is the only id with that value.
         */
        public static final int OFID_ATTACH_MERCH_PHOTO_SPAN = 1036;
        public static final int OFID_BALANCADBLCLKMODE = 139;
        public static final int OFID_CAN_CREATE_MULTI_DOC = 194;

		public static final int OFID_POINTPRICELIST = 22;
        public static final int ATTR_CLIENT_DICT_TYPE = 16;
		public static final int OFID_PRICELISTINDIVIDUAL = 21;
		public static final int OFID_DAYS_TO_STORE_DATA = 18;
        /**
         * These two ids are adjacent (1022, 1023) but default to 3 and 5.
         */
        public static final int OFID_LAST_SALES_COUNT = 1022;
        public static final int OFID_LAST_MARCH_COUNT = 1023;

		/**
		 * 14 is the first label in the group that defaults to 1.
		 */
		public static final int OFID_CHECK = 14;

		public static final int OFID_VANMODE = 19;

		public static final int OFID_PPC_ID = 110;
		/**
		 * No case lists 112, so its int default is 0, the same number as
		 * Value.FLOATAMOUNT_DISABLED.
		 */
		public static final int OFID_FLOATAMOUNT = 112;
        public static final int OFID_SHOWSTORE = 114;
        public static final int OFID_DEFAULTUNITLEVEL = 115;
		public static final int OFID_RECOMVALUEALWAYS = 116;
		public static final int OFID_DOCAMOUNTTYPE = 118;
        public static final int ATTR_HIDE_TARGET_OVERFLOW = 755;

		public static final int OFID_ORDER_SETORDERTYPE = 120;
        public static final int OFID_ORDER_SHOW_FORMAT = 1029;

        public static final int OFID_ORDER_SHOWTOFIELD = 121;
		public static final int OFID_ORDER_SHOWPRICELIST = 122;
		public static final int OFID_ORDER_FIXED_UNIT_LEVEL = 125;

		/**
		 * OFID_REST_SHOWVAN (127) defaults to 1, while its neighbour OFID_REST_SHOWWARE (126) has
		 * no case and gets 0.
		 */
		public static final int OFID_REST_SHOWVAN = 127;
		public static final int OFID_REST_SHOWWARE = 126;

        public static final int OFID_ORDERVIEW_SHOWPAYMENT = 131;
		public static final int OFID_ORDERVIEW_SHOWSHIPDATE = 130;
        public static final int OFID_ORDER_CHECK_LIMIT = 132;

		public static final int OFID_TRIMPRICE = 134;

		public static final int OFID_DISCOUNTMETHOD = 133;

		public static final int OFID_CLEARDELIVERYTIME = 135;
		public static final int OFID_CHECKWAREAMOUNT = 136;
		public static final int OFID_LOADORDERSBYSHIPPINGDATE = 137;
		public static final int OFID_SHOWPOINTADDRESS = 138;
		/**
		 * Not listed in any lookup, so the int default is 0, equal to Value.BACKUP_MODE_NONE.
		 */
		public static final int OFID_BACKUPMODE = 140;

		public static final int OFID_DEFAULTPAYMENTTYPE = 141;

        public static final int OFID_INVOICE_CHECK_LIMIT = 142;

        /**
         * Internal and external sync timeouts are adjacent ids (143, 144) with defaults 30 and
         * 120.
         */
        public static final int OFID_SYNCTIMEOUTINT = 143;
        public static final int OFID_SYNCTIMEOUTEXT = 144;

		public static final int OFID_DOZAGSHOWSTORE = 145;
		public static final int OFID_PRINTACCEPTEDDOCS = 146;
		public static final int OFID_ORDERDISCOUNT = 147;
		public static final int OFID_NAKLDISCOUNT = 148;
		public static final int OFID_BLACKINVOICEPRINTTYPE = 149;

		public static final int OFID_SHOW_PPC_SYNC = 150;
		public static final int OFID_SHOW_MESSAGES = 156;
        public static final int OFID_ROUTES_REJECT = 157;

        public static final int OFID_SHOW_SUM_ON_STORE_AMOUNT = 1018;
		public static final int OFID_NAKL_PRINT_BTN = 167;

        public static final int OFID_MUST_INPUT_KM = 173;
        public static final int OFID_USE_CALC = 172;
        public static final int OFID_BARCODE_READER_MASK = 171;
        public static final int OFID_DONT_PRINT_VIP_CASHIER = 1012;

		public static final int OFID_PRINT_ONLY_NEW = 184;
		/**
		 * Not listed in any lookup, so the int default is 0, equal to Value.STOP_LIST_DISABLED.
		 */
		public static final int OFID_USE_STOP_LIST = 185;
		/**
		 * Defaults to 40, the only id with that value.
		 */
		public static final int OFID_FAKTURA_PRINT_TYPE = 186;
		public static final int OFID_DONT_PRINT_FACTURA_BLACK = 187;

		/**
		 * Part of the group that defaults to 1.
		 */
		public static final int OFID_ONLY_NAL_PAYMENT_BLACK = 188;

		public static final int OFID_PRINT_PAGE_NUMBERS = 189;
		public static final int OFID_SHOW_LAST_MARCH = 190;
		public static final int ATTR_DB_VERSION_MINOR = 52;
		public static final int ATTR_DOC_NUMBER_BEGIN_DATE = 578;
		public static final int ATTR_DOC_NUMBER_BEGIN_THIS_YEAR = 874;
		public static final int ATTR_DOCNUMBER_TEMPLATE = 1131;
		public static final int ATTR_DOCNUMBER_COMMONNUMS = 1133;
		public static final int ATTR_DOCNUMBER_UNIMASK = 1132;

        public static final int ATTR_RECOM_ORDER_K = 582;
        /**
         * The only id with a negative int default (-1). The matching value names sit in Value next
         * to RECOM_ORDER_CALC_DAYS_DONT_QUERY.
         */
        public static final int ATTR_RECOM_ORDER_CALC_DAYS = 1138;
        public static final int ATTR_RECOM_COUNT_DAYS = 581;
        public static final int ATTR_DAY_CLOSE_TIME = 375;

		/**
		 * These two are the only ids, apart from the password, product-content and balloon ones,
		 * that have a string default.
		 */
		public static final int ROUTE_INFO_FORMAT = 1523;
		public static final int VISIT_INFO_FORMAT = 1524;

		/**
		 * Unlike OFID_INFO_FORMAT_PRODUCT_CONTENT (1926) just below, this format id has no string
		 * default and gets "".
		 */
		public static final int OFID_INFO_FORMAT_MERCH = 1466;
		public static final int OFID_INFO_FORMAT_PRODUCT_CONTENT = 1926;
        public static final int OFID_EMAIL = 1468;
        public static final int OFID_EXPRESS_PHOTOS_DELIVERY = 1467;

        public static final int OFID_PRINT_POST = 1024;
        /** Использовать геоданные */
        public static final int OFID_USE_GPS = 1025;
        public static final int OFID_PRINT_BILL = 1026;
        public static final int OFID_DASH_NDS = 1027;
        /**
         * Defaults to 128 through the int lookup, the same number written into the
         * ATTR_INFO_STRING_BALOON template.
         */
        public static final int OFID_MML_ATTR_ID = 1020;
        public static final int OFID_SET_OWNER = 1001;
        public static final int OFID_FULLREWRITE = 1000;
        public static final int OFID_DELIV_DATE_DELTA = 1031;
        public static final int OFID_DELIV_DATE_END = 1030;
        public static final int OFID_ORDER_CHECK_POWER_PERIOD = 1016;
        public static final int OFID_MESSAGE_STATUS = 251;
		public static final int OFID_MESSAGE_TYPES = 253;

		public static final int OFID_TARGETS_TYPES = 252;
		/**
		 * The TARGETSTATE values in Value (256002, 256003) begin with this id's digits.
		 */
		public static final int OFID_TARGETS_STATUS = 256;
		public static final int OFID_TARGETS_COLUMNS = 192;
		public static final int OFID_TARGETS_VALUE_TYPE = 575;
		public static final int OFID_TARGETS_PERIOD = 576;

		public static final int OFID_FACE_SCRIPT = 255;
		public static final int OFID_SCHEDULE_TYPES = 254;

		public static final int OFID_MERCH_SHOW_FORMAT = 1377;

        public static final int OFID_PRINT_PAYMENT_IN_TORG = 1011;
        public static final int OFID_CLIENT_RNI = 1010;

		public final static int ATTR_DOC_BASE = 1471;
		public final static int OFID_DOC_SHOW_OOS = 1470;
		public final static int OFID_DOC_SHOW_RECOM = 1004;
        public final static int OFID_USE_DEFAULT_FILTERS = 1017;
        public final static int OFID_PRINT_AGENT_IN_PKO = 1007;

        public static final int ODIF_HISTORY_ORDER_DESC = 1021;
        public static final int OFID_BLACKINVOICEPOINTREQ = 1014;

		public static final int OFID_SORT_ITEMS_FULL_NAME = 1015;

        /**
         * Part of the group that defaults to 1.
         */
        public static final int OFID_DISABLE_AUTO_DISTRIB = 1037;

        public static final int OFID_ITEM_TYPE = 561;
        public static final int OFID_BARCODE = 563;

        //INFO_FORMAT
        public static final int OFID_INFO_FORMAT_ITEM = 1363;
        /**
         * None of the INFO_FORMAT ids here has a string default, so each gets "" from
         * defaultStringValueFor.
         */
        public static final int OFID_INFO_FORMAT_DOC = 1364;
        public static final int OFID_INFO_FORMAT_BALANCE = 1568;
        public static final int OFID_INFO_FORMAT_LINE_ITEM = 1681;
        public static final int OFID_MAX_ALLOWED_TIME_DIVERGENCE = 1457;

		public static final int OFID_AGENTCLIENTPRICES  = 748;
		/**
		 * Part of the group that defaults to 1.
		 */
		public static final int OFID_SALEONEMPTYEXID = 738;
		public static final int OFID_DOC_EXCISE = 750;
		public static final int OFID_ITEM_EXCISE = 199;
		/**
		 * Its enumerable default is 195001, built from the digits 195.
		 */
		public static final int OFID_PKO_PRINT_TYPE = 195;
        public static final int OFID_ITEM_CAPACITY = 196;
        public static final int OFID_USE_PRINT_SPRAVKAB = 197;
        public static final int OFID_ADD_COLUMN_ATTR = 198;
		public static final int OFID_UNIT_LEVEL_SHOW = 751;

        /**
         * Five consecutive password ids. Their defaults are ENABLED 0, LIFETIME 30,
         * UNIQUE_SEQUENCE 5, MIN_LENGTH 5, and DEFAULT the fixed string. ATTR_PASSWORD_DIFFICULT
         * (1425), declared far below, has no default.
         */
        public static final int ATTR_PASSWORD_ENABLED = 1394;
        public static final int ATTR_PASSWORD_LIFETIME = 1395;
        public static final int ATTR_PASSWORD_UNIQUE_SEQUENCE = 1396;
        public static final int ATTR_PASSWORD_MIN_LENGTH = 1397;
        public static final int ATTR_PASSWORD_DEFAULT = 1398;
		public static final int ATTR_NETTO = 356;
		public static final int ATTR_BRUTTO = 357;
        public static final int ATTR_ITEM_RATE_CHALLENGE = 358;

        /**
         * The temporary coordinate ids declared below (1071, 1072) are separate numbers, not
         * derived from these.
         */
        public static final int ATTR_LATITUDE = 360;
		public static final int ATTR_LONGITUDE = 361;

        public static final int ATTR_RECOM_MERCH_ATTR_LIST = 289;

        public static final int OFID_PASPORT = 291;

        public static final int ATTR_300 = 300;
		public static final int ATTR_DOC_FIRM = 303;
		public static final int ATTR_REGISTRY_NUMBER = 316;
		public static final int ATTR_CASHBOX_NUMBER = 317;
		public static final int ATTR_OWN_FIRM_CODE = 315;
		public static final int ATTR_DECOMMISSIONING = 313;

        public static final int ATTR_SAMPLE_DOC = 321;
		public static final int ATTR_BLANK_ORDER = 277;
        public static final int ATTR_TARGET_OBJECT_TYPES = 283;
		public static final int ATTR_DENY_DELETE_ACCEPTED = 1064;

		public static final int ATTR_DEFAULT_OWN_FIRM = 1332;
		public static final int ATTR_ADDITIONAL_DICTS = 29;
        public static final int ATTR_START_DATE = 796;
        public static final int ATTR_END_DATE = 797;
        /**
         * Defaults to 1. The two other multiplicity ids, 937 and 798, have no case and get 0.
         */
        public static final int ATTR_SHIPMENT_MULTIPLICITY = 925;
        public static final int ATTR_BASEPRODUCT_MULTIPLICITY = 937;
        public static final int ATTR_ROUTE_MULTIPLICITY = 798;

		public static final int ATTR_DATE_ARISING_PROBLEM = 778;

		public static final int ATTR_CONDITION = 779;

		/**
		 * 939 is also ATTR_INVENTORY_AMOUNT further down; any lookup by id treats the two names as
		 * one attribute.
		 */
		public static final int ATTR_PZP_AMOUNT = 939;

        public static final int OFID_SUPERVISOR_MODE  = 1013;

        public static final int ATTR_DOC_ITEMS_COLUMNS = 37;
        public static final int ATTR_DOC_COLUMNS = 36;
        public static final int ATTR_MER_ATTRIBUTE = 336;

        public static final int ATTR_SIGNATURE_CLIENT = 824;
        public static final int ATTR_IMAGE_DOC_DEFAULT = 823;
        public static final int ATTR_IMAGE_DEFAULT = 822;

        public static final int ATTR_BRAND = 635;

        public static final int ATTR_ITEM_ISCODE = 821;

        public static final int ATTR_BARCODE = 819;


        public static final int ATTR_ITEM_CODE = 818;

        /**
         * Its enumerable default is 811001. The contact-face ids around it have no defaults.
         */
        public static final int ATTR_CONTRACT_INITIATE_STATUS = 811;
        public static final int ATTR_CONTACT_FACE_ADDRESS = 809;
        public static final int ATTR_CONTACT_FACE_COMMENT = 810;
        public static final int ATTR_CONTACT_FACE_POST = 808;
        public static final int ATTR_CONTACT_FACE_NAME = 728;
        public static final int ATTR_CONTACT_FACE_BITRHDAY = 729;
        public static final int ATTR_CONTACT_FACE_EMAIL = 731;
        public static final int ATTR_CONTACT_FACE_PHONE = 730;

        public static final int ATTR_CONTACT_FACE = 727;

		/**
		 * Defaults to 30; ATTR_LICENSE_ATTR (1067) is the next number up but has no default.
		 */
		public static final int ATTR_LICENSE_DEFER_DAYS = 1066;
        public static final int ATTR_EACH_ITEM_DISCOUNT = 1118;

		public static final int ATTR_RET_ORDER_PROHIBITED = 1054;
		public static final int ATTR_SHOW_MESSAGE_ON_ITEM_DISCOUNT = 1051;
		public static final int ATTR_PRINT_FAKTURA_NDS_EX = 1050;
		public static final int ATTR_USE_TIME_ROUTES = 834;
		public static final int ATTR_ITEM_PERIOD_SERVICE = 828;
		public static final int ATTR_DOC_PRIOR = 827;
		public static final int ATTR_PRINT_PAYMENT_CONDITION = 1049;

		public static final int OBJECT_PRESENTATION = 1558;
		public final static int ATTR_DOC_POSINMASTERDOC = 871;

        public static final int OFID_MONEY_PT_DIGITS = 191;

		public static final int ATTR_END_MILEAGE_TIME = 477;
        /**
         * Ids in the 16000000 range are plain ints like the rest and need no separate handling in
         * the lookups.
         */
        public static final int ATTR_REALOGRAM_EDIT = 16000085;
        public static final int ATTR_REALOGRAM_EDIT_DOCTYPES = 16000086;
        public static final int ATTR_REALOGRAM_SHOW_ITEM_CODE = 16000090;

        public static final int ATTR_SCRIPT_IS_ONE_RUN = 1383;

		public static final int CRUCIAL_FOCUS_BASEPRODUCT = 1341;

		/**
		 * The only id whose string default joins several literals.
		 */
		public static final int ATTR_INFO_STRING_BALOON = 1564;

		public static final int ATTR_OWNFIRMPREF_MERCHDOC = 1409;

		/**
		 * Defaults to 120, the same as OFID_SYNCTIMEOUTEXT.
		 */
		public static final int ATTR_MAX_ALLOWED_IDLE_INTERVAL = 1411;

		/**
		 * Four consecutive fiscal ids, 4090 to 4093, none with a default.
		 */
		public static final int ATTR_FISCAL_STORAGE_NUMBER = 4090;
		public static final int ATTR_FISCAL_DOCUMENT_NUMBER = 4091;
		public static final int ATTR_FISCAL_DOCUMENT_SIGN = 4092;
		public static final int ATTR_FISCAL_PRINTING_DATE = 4093;

		public static final int ATTR_DISTRIBUTOR_NAME = 1414;

        /**
         * Autosync defaults: USER_DECISION_WAITING 30, USER_PROMPTS_COUNT 1, REQUIRED_WORKING_DAYS
         * 1, and USER_PROMPTS_DEFER_TIME (1418, declared below) 5.
         */
        public static final int ATTR_AUTOSYNC_USER_DECISION_WAITING = 1416;
        public static final int ATTR_AUTOSYNC_USER_PROMPTS_COUNT = 1417;

        public static final int ATTR_AUTOSYNC_REQUIRED_WORKING_DAYS = 1931;

        public static final int OFID_LIMIT_FINAL_REPORT = 193;

        public final static int ATTR_BEGIN_MILEAGE_TIME = 476;

		/**
		 * Its enumerable default is 5730000.
		 */
		public final static int OFID_DOC_ITEMS_SORT = 573;

        public final static int ATTR_ORDER_INPUT_ALL_UNITS = 1043;
        public final static int ATTR_REQUIRE_INPUT_ATTR_VALUE = 4103;

        public static final int ATTR_TEST_SHOW_WRONG_AFTER = 1621;
        /**
         * 1613 is also ATTR_TEST_NORM_TIME, so lookups by id see one attribute.
         */
        public static final int ATTR_COURSE_DURATION = 1613;

        public static final int ATTR_EVENT_PHOTO_REQUIRED = 4097;

        public static final int ATTR_FACT_REQUEST_LAST_VISITS = 4105;
        public static final int ATTR_LATITUDE_TEMP = 1071;
        public static final int ATTR_LONGITUDE_TEMP = 1072;

        public static final int ATTR_CAN_EDIT_COORDINATES = 1070;
        public static final int ATTR_MOBILE_DATABASE_NAME = 1374;

        public static final int ATTR_ASSOCIATED_DOCUMENT_TYPE = 1124;

        public static final int ATTR_OTHER_DOCS_LOADING_PERIOD = 4104;

        public static final int ATTR_IS_PRINT_BILL = 1125;

        public final static int ATTR_SUMMARY_DOC = 891;

        public static final int ATTR_DOC_ATTRIBUTES_COLUMNS = 938;

        public static final int ATTR_LOG_MER_DELAY_MIN = 1040;

        /**
         * From here to the end of ID the fields are sorted by name, not by value. Add a new id in
         * name order, and still check its value against the unsorted part above.
         */
        public static final int ASSIGN_RECOMMENDED_AMOUNT_CRITERIA = 1342;
        public static final int ATTR_ACCURACY_GPS_COORDS = 1641;
        public static final int ATTR_ACTION_ID = 943;
        public static final int ATTR_ACTION_REPEAT_COUNT = 944;
        /**
         * Defaults to 7, the only id with that value.
         */
        public static final int ATTR_ADDITIONAL_ACTIONS = 1047;
        public static final int ATTR_ALLORDERS_SUM_TYPE = 1095;
        public static final int ATTR_ANSWER_TEXT_CORRECT = 1628;
        public static final int ATTR_ATTRIBUTE_ROLE = 1639;
        public static final int ATTR_ATTRIBUTE_VALUE_COLOR = 1759;
        public static final int ATTR_AUDIT_COMMENT = 617;
        public static final int ATTR_AUTOMATICALLY_UPDATE_DOC_ITEMS = 16000042;
        public static final int ATTR_AUTOSYNC_USER_PROMPTS_DEFER_TIME = 1418;
        public static final int ATTR_AVAILABILITY_DOCUMENT_AFFECT = 1358;
        public static final int ATTR_AVAILABLE_DAYS_OF_WEEK = 16000095;
        public static final int ATTR_AVAILABLE_REPORTS = 1048;
        public static final int ATTR_AVAILABLE_TABS = 98;
        public static final int ATTR_AVAILABLE_TABS_EX = 1367;
        public static final int ATTR_AVALIABLE_SUPERVISOR_REPORTS = 1936;
        public static final int ATTR_BACKGROUND_CHECK_GPS_VISIT = 1720;
        public static final int ATTR_BALANCE_ACTUALIZATION = 1423;
        public static final int ATTR_BEGIN_MILEAGE = 474;
        public static final int ATTR_BLOCKING_ACTION = 1102;
        public static final int ATTR_BLOCK_BEFORE_SYNC_SUCCESS = 1366;
        public static final int ATTR_BLOCK_DEADLINE = 1636;
        public static final int ATTR_BLOCK_IN_NOT_WORKTIME = 1998;
        public static final int ATTR_BLOCK_LIMIT = 1635;
        public static final int ATTR_BLOCK_MIN_PERCENT = 1637;
        public static final int ATTR_BLOCK_NAME = 1601;
        public static final int ATTR_BLOCK_ORDER = 1638;
        public static final int ATTR_BLOCK_RIGHT_ANSWER_COUNT = 1987;
        public static final int ATTR_BLOCK_SESSION_SYNC = 1105;
        public static final int ATTR_BLOCK_VISIT_OUT_OF_RANGE = 1362;
        public static final int ATTR_CALCULATED_NODE_NUM = 788;
        public static final int ATTR_CALCULATED_NODE_TYPE = 787;
        public static final int ATTR_CAN_ADD_JURPERSON = 80;
        public static final int ATTR_CAN_CLOSE_DAY = 1046;
        public static final int ATTR_CAN_CREATE_CLIENT = 1080;
        /**
         * Its enumerable default is 106001.
         */
        public static final int ATTR_CAN_EDIT_MERCH_DOCS = 106;
        public static final int ATTR_CAN_EDIT_RECOGNITION = 16000059;
        public static final int ATTR_CAN_SAVE_DOC_WITHOUT_ITEMS = 1679;
        public static final int ATTR_CAN_UNACCEPT_DOCUMENT = 993;
        public static final int ATTR_CERTIFICATE_DELAY = 1622;
        public static final int ATTR_CHALLENGE = 717;
        public static final int ATTR_CHECK_COORDINATES_VISIT = 1688;
        public static final int ATTR_CHECK_DAY_RESULT_FIELDS = 1094;
        public static final int ATTR_CHECK_DEBTS_ON_VISIT_START = 4114;
        public static final int ATTR_CHECK_MML_IN_TYPE_GROUP = 1123;
        public static final int ATTR_CHECK_PERMANENT_COORDINATES = 1687;
        public static final int ATTR_CHECK_TARGETS_UNACHIEVED = 1384;
        public static final int ATTR_CHECK_UNFULFILLED_TASK = 1112;
        public static final int ATTR_CLEAN_PHOTOS_PERIOD = 4094;
        public static final int ATTR_CLIENT_CARD_TABS = 1099;
        public static final int ATTR_CLIENT_EDIT = 1053;
        public static final int ATTR_CLIENT_INFORMATION = 1928;
        public static final int ATTR_CLIENT_ROLE = 521;
        public static final int ATTR_CLIENT_SCRIPT_TPyCbI = 1086;
        public static final int ATTR_CLIENT_SHOW_EXID = 1983;
        public static final int ATTR_CLIENT_SHOW_FULL_NAME = 1929;
        public static final int ATTR_CLIENT_SUMMARY = 1101;
        public static final int ATTR_CODE_TOTAL_SCORE = 1559;
        public static final int ATTR_COLLECTION_FIELD_AVAILABILITY = 16000132;
        public static final int ATTR_COLOR_ATTRIBUTE_VALUES = 1134;
        public static final int ATTR_CONNECT_ATTRS = 1076;
        public static final int ATTR_CONSIGNEE_FOR_PRINT = 42;
        public static final int ATTR_CONSIGNOR_FOR_PRINT = 41;
        public static final int ATTR_CONTROL_MERCH_DATA = 1109;
        public static final int ATTR_CONTROL_VISIT_START = 1424;
        public static final int ATTR_COPY_PS_IMAGE_BASE = 16000008;
        public static final int ATTR_COUNT_CALCULATED_NODES = 16000029;
        public static final int ATTR_COUNT_SALE_PLACES = 16000030;
        public static final int ATTR_CREATE_EVENT_ATTR = 4101;
        public static final int ATTR_CRM_SYSTEM = 1057;
        public static final int ATTR_DEBT_USE_DOCS = 1335;
        public static final int ATTR_DENY_CLEAN_RECOMMENDED = 1122;
        public static final int ATTR_DENY_CREATE_DOC_BYSAMPLE = 946;
        public static final int ATTR_DENY_CREATE_UNACCEPT_DOCUMENT = 1130;
        public static final int ATTR_DISABLE_DOC_CREATING_ON_DEFFERED_LICENSE = 1422;
        public static final int ATTR_DISTRIBUTED_SUM_DISC = 1063;
        public static final int ATTR_DOCTYPES_BY_SAMPLE = 1314;
        public static final int ATTR_DOCTYPE_EDUCATION = 1629;
        public static final int ATTR_DOCTYPE_MULTIPLICITY_CHECKING = 1117;
        public static final int ATTR_DOCUMENT_BARCODE = 1103;
        public static final int ATTR_DOC_BARCODE = 820;
        public static final int ATTR_DOC_WITH_ROUTE_DATE = 1933;
        public static final int ATTR_DONT_SET_JURPERSON_IN_DOC = 1365;
        public static final int ATTR_EDIT_RECOMMENDED_QTY = 1055;
        public static final int ATTR_EFFECTIVE_DEMAND = 935;
        public static final int ATTR_EMAIL = 493;
        /**
         * Defaults to 5; the code gives no unit.
         */
        public static final int ATTR_EMAIL_ATTACH_MAX_SIZE = 1600;
        public static final int ATTR_EMAIL_EMAIL_SEND_DOCUMENTS_TO = 1588;
        public static final int ATTR_EMAIL_EMAIL_SEND_SUPPORT_TO = 1589;
        public static final int ATTR_EMAIL_PROFILE = 4109;
        public static final int ATTR_EMAIL_SIGNATURE = 4110;
        /**
         * Its values are Value.ATTR_EMAIL_SMTP_CONNECTION_TYPE_PLAIN, _SSL_TLS and _STARTTLS
         * (40000782 to 40000784). There is no enumerable default for it, so the lookup returns 0,
         * none of those three.
         */
        public static final int ATTR_EMAIL_SMTP_CONNECTION_TYPE = 4017;
        public static final int ATTR_EMAIL_SMTP_EMAIL = 1586;
        public static final int ATTR_EMAIL_SMTP_PASSWORD = 1587;
        public static final int ATTR_EMAIL_SMTP_PORT = 1583;
        public static final int ATTR_EMAIL_SMTP_SERVER_NAME = 1581;
        public static final int ATTR_EMAIL_SMTP_SERVER_TIMEOUTS = 1584;
        public static final int ATTR_EMAIL_SMTP_USERNAME = 1585;
        public static final int ATTR_EMAIL_SMTP_USE_AUTH = 1582;
        public static final int ATTR_END_MILEAGE = 475;
        public static final int ATTR_EVENT_BASE = 4102;
        public static final int ATTR_EVENT_CATEGORY = 522;
        public static final int ATTR_EVENT_IMPORTANCE = 276;
        public static final int ATTR_EVENT_ONLY_AUTHOR_CAN_CHANGE = 4098;
        public static final int ATTR_EVENT_STATE = 269;
        public static final int ATTR_EVENT_STATUS_ONLY_AUTHOR_COMPLETE = 16000003;
        public static final int ATTR_EVENT_TYPE = 261;
        public static final int ATTR_EXCLUDING_ASSORT_ID = 1060;
        public static final int ATTR_EXTERNAL_CODE_YES = 1678;
        public static final int ATTR_FACE_BARCODE = 801;
        public static final int ATTR_FACE_REGION = 803;
        public static final int ATTR_FACE_TYPE = 802;
        public static final int ATTR_FAITHFUL_TIME_DIVERGENCE = 1997;
        public static final int ATTR_FIELDS_DIVIDER = 847;
        public static final int ATTR_FINAL_PRESALE = 1044;
        public static final int ATTR_FISCAL_DOC_REQ_FIELDS_LIST = 1084;
        public static final int ATTR_FISCAL_SIGN = 814;
        public static final int ATTR_FIX_VISIT_IN_POINT = 4107;
        public static final int ATTR_FOCUS_BASEPRODUCT = 994;
        public static final int ATTR_FOCUS_CLIENT = 1330;
        public static final int ATTR_FORBID_TO_CLOSE_APP_ON_OPEN_SESSION = 1068;
        public static final int ATTR_GET_DEVICE_IDENTIFICATION = 1344;
        public static final int ATTR_GPRS_MAX_FILE_SIZE = 1093;
        /**
         * Listed among the explicit zero defaults.
         */
        public static final int ATTR_GPS_BLOCK_MOCKING = 1961;
        public static final int ATTR_GPS_LAST_COORD_SEC = 16000081;
        public static final int ATTR_GPS_LOG_COORDINATES = 4040;
        public static final int ATTR_GPS_PORT_PARAMS = 1110;
        public static final int ATTR_GPS_SETTINGS_PASSWORD = 1069;
        /**
         * The only id with a double default (50.0).
         */
        public static final int ATTR_GPS_STANDS_RADIUS = 1953;
        /**
         * Defaults to 180 through the int lookup only.
         */
        public static final int ATTR_GPS_TIMEOUT = 1322;
        public static final int ATTR_GRADE_NORM_DEVIATION = 1651;
        public static final int ATTR_GRADE_RESULT_VISIT = 1650;
        public static final int ATTR_HIDE_DOC_ITEM_PRICE_COLUMN = 1599;
        public static final int ATTR_IC_HOST = 16000022;
        public static final int ATTR_IC_OBJECT_CODE = 16000020;
        public static final int ATTR_IC_PHOTO_CODE = 16000038;
        public static final int ATTR_IC_PHOTO_URL = 16000037;
        public static final int ATTR_IC_REPORT_STATUS = 16000010;
        public static final int ATTR_IC_SYNC_PERIOD = 16000025;
        public static final int ATTR_IC_TOKEN = 16000023;
        public static final int ATTR_IC_VERSION = 16000036;
        public static final int ATTR_IMEI = 1343;
        public static final int ATTR_INCLUDE_IN_CLIENT_KARTA = 1331;
        public static final int ATTR_INDEX_ICON_ATTRIBUTE_VALUES = 1135;
        public static final int ATTR_INFO_WINDOW_PLACE = 916;
        public static final int ATTR_INHERITANCE_MERCH_RESULTS = 1308;
        /**
         * Has the same value, 939, as ATTR_PZP_AMOUNT.
         */
        public static final int ATTR_INVENTORY_AMOUNT = 939;
        public static final int ATTR_ISDELETE_SCRIPT_DOC = 1136;
        public static final int ATTR_IS_ALCOHOLIC = 1644;
        public static final int ATTR_IS_EFFECTIVE_DEMAND_MODE = 1120;
        public static final int ATTR_IS_PLANNED = 1318;
        public static final int ATTR_ITEMS_EXTRA_FILEDS = 1085;
        public static final int ATTR_ITEM_REST_STATE = 912;
        public static final int ATTR_ITEM_REST_STATE_VALUES = 913;
        public static final int ATTR_KEEP_ANOTHERS_DOCUMENTS = 1717;
        public static final int ATTR_KEEP_EVENTS = 1718;
        public static final int ATTR_MAPQUEST_KEY = 4074;
        public static final int ATTR_MAX_YELLOW_SCORE = 1562;
        public static final int ATTR_MERCH_COLUMNS = 1073;
        public static final int ATTR_MERCH_COST_IDS = 1458;
        public static final int ATTR_MERCH_EXTRA_FILEDS = 1091;
        public static final int ATTR_MERCH_INPUT_BARCODE = 1370;
        public static final int ATTR_MERCH_INPUT_MANUAL_DISABLE = 4063;
        public static final int ATTR_MERCH_INTERFACE = 1111;
        public static final int ATTR_MERCH_OBLIGATORY_FIELDS = 1433;
        public static final int ATTR_MERCH_REQ_OBJECTS_ATTR_VALUES = 1128;
        public static final int ATTR_MERCH_RESTRICTIONS = 1831;
        public static final int ATTR_MERCH_USE_UNITS = 1114;
        public static final int ATTR_MER_AMOUNT = 702;
        public static final int ATTR_MIN_YELLOW_SCORE = 1561;
        public static final int ATTR_MSISDN = 1430;
        public static final int ATTR_MULTIPLY_DB_MODE = 1340;
        public static final int ATTR_NEEDED_MERCH_ATTR = 4112;
        public static final int ATTR_NEED_SEND_SYNC_LOGS = 4046;
        public static final int ATTR_NEXT_VISIT_DATE = 1137;
        public static final int ATTR_NODES_COUNT = 16000109;
        public static final int ATTR_NOT_BLOCK_DOCTYPE = 1371;
        public static final int ATTR_OBLIGATORY_CONDITIONS = 16000005;
        public static final int ATTR_OBLIGATORY_EVENT = 4096;
        public static final int ATTR_ONE_MERCH_A_DAY = 1090;
        /**
         * 2 is the smallest id in this class.
         */
        public static final int ATTR_OWNER_DIST_ID = 2;
        public static final int ATTR_PANORAMA_QUALITY = 16000064;
        public static final int ATTR_PANORAMA_UI_MODE_MASK = 16000066;
        public static final int ATTR_PARTIAL_TRADE_RESTRICTION = 952;
        public static final int ATTR_PARTS_OBLIGATORY_FILTER_CRITERIA = 1119;
        public static final int ATTR_PASSWORD_DIFFICULT = 1425;
        public static final int ATTR_PAYMENT_CREATION_TYPE = 1668;
        public static final int ATTR_PAYMENT_TYPE = 4083;
        public static final int ATTR_PERSONAL_TRADE_RESTRICTION_CHECK_TYPE = 1431;
        public static final int ATTR_PLANOGRAM = 16000015;
        public static final int ATTR_PLANOGRAM_ACTION = 16000019;
        public static final int ATTR_PLANOGRAM_COMPLIANCE = 16000021;
        public static final int ATTR_PREORDERS_SUM_TYPE = 1100;
        public static final int ATTR_PRICE_LIST_GROUPS = 892;
        public static final int ATTR_PRINT_CLIENT_CARD = 1062;
        public static final int ATTR_PRINT_EMPTY_STR_BETWEEN_ROWS = 1061;
        public static final int ATTR_PRINT_FORM_FONT = 1333;
        public static final int ATTR_PRINT_FORM_LOAD_VAN = 1087;
        public static final int ATTR_PRINT_FORM_ORDER_LOADING = 1097;
        public static final int ATTR_PRINT_FORM_UNLOAD_VAN = 1088;
        public static final int ATTR_PRINT_FORM_VAN_AMOUNTS = 1089;
        public static final int ATTR_PRINT_FULL_DESC_ON_STARDP = 1045;
        public static final int ATTR_PRINT_ORIENTATION_PORTRAIT = 1052;
        public static final int ATTR_PRINT_SPLIT_REP_GOODS_REMAINS = 1065;
        public static final int ATTR_PRINT_TORG12_NOT_FISCAL_DOCS = 1082;
        /**
         * Shares the default 22 with OFID_BLACKINVOICEPRINTTYPE.
         */
        public static final int ATTR_PRINT_TYPE_TORG12 = 1081;
        public static final int ATTR_PRODUCT_COMMENT_TO_CLIENT = 1667;
        public static final int ATTR_PRODUCT_DEPTH = 16000070;
        public static final int ATTR_PRODUCT_HEIGHT = 16000017;
        public static final int ATTR_PRODUCT_IS_COMPETITOR = 16000069;
        public static final int ATTR_PRODUCT_MRC = 1472;
        public static final int ATTR_PRODUCT_WIDTH = 16000018;
        public static final int ATTR_PROD_ITEMS_AVAILABLE_FILTERS = 1129;
        public static final int ATTR_PS_ASSORTMENT_GROUP = 16000116;
        public static final int ATTR_PS_CRIT_HIDE_IN_REPORT = 16000120;
        public static final int ATTR_PS_FILLED_BLOCK = 16000032;
        public static final int ATTR_PS_FILLED_BLOCK_COUNT = 16000033;
        public static final int ATTR_PS_LINKED_IMAGE = 16000118;
        public static final int ATTR_PS_LINKED_IMAGE_NODE_GUID = 16000117;
        public static final int ATTR_PS_MAX_STORE_VISITS = 16000121;
        public static final int ATTR_PS_POKAZATEL = 16000115;
        public static final int ATTR_PS_POKAZATEL_AVG_ATTR = 16000122;
        public static final int ATTR_PS_PRESENCE = 16000031;
        public static final int ATTR_QUESTION_DEADLINE = 1597;
        public static final int ATTR_QUESTION_IMAGES = 1598;
        public static final int ATTR_QUESTION_ON_STEP_FORWARD = 16000049;
        public static final int ATTR_QUESTION_ORDER = 1620;
        public static final int ATTR_QUESTION_TYPE = 1596;
        public static final int ATTR_RANGE = 974;
        public static final int ATTR_REALOGRAM_COLOR_ATTR = 16000055;
        public static final int ATTR_RECOGNITION_AGGREGATION_TYPE = 16000060;
        public static final int ATTR_RECOGNITION_FACE_COUNT = 16000043;
        public static final int ATTR_RECOGNITION_IGNORE_PDODUCT = 16000061;
        public static final int ATTR_RECOGNITION_PRICE = 16000045;
        public static final int ATTR_RECOGNITION_PRODUCT_CODE_ATTRID = 16000096;
        /**
         * Defaults to 1 and is the only id in the 16000000 range with a default.
         */
        public static final int ATTR_RECOGNITION_PROVIDER = 16000071;
        public static final int ATTR_RECOGNITION_RESULTS_AGGREGATION_ATTR_LIST = 16000058;
        public static final int ATTR_RECOGNITION_SHELFSHARE_COUNT = 16000044;
        public static final int ATTR_RECOGNITION_SHELFSHARE_SPACE = 16000052;
        public static final int ATTR_RECOGNITION_UNKNOWN_PRODUCT = 16000054;
        public static final int ATTR_RECOMMENDED_DIVERGENCE = 1669;
        public static final int ATTR_RECOM_17_USE_AGENT_DOCS = 1702;
        public static final int ATTR_RECOM_COEF_OSS2 = 1673;
        public static final int ATTR_RECOM_COEF_PRESSURE = 1670;
        public static final int ATTR_RECOM_COEF_SEASON = 1671;
        public static final int ATTR_RECOM_COEF_TMA = 1672;
        public static final int ATTR_REQUIRE_RECOM_COEFFICIENT = 1121;
        public static final int ATTR_RESET_SCRIPT_ON_STEP_BACK = 16000048;
        public static final int ATTR_ROUND_RECOMMENDED = 740;
        public static final int ATTR_ROUTES_SPLIT_INFO = 1108;
        public static final int ATTR_SALES_REPORT_TYPE = 1633;
        public static final int ATTR_SALE_RULE_ATTACHMENT = 1977;
        public static final int ATTR_SALE_RULE_NOTIFICATION = 1978;
        public static final int ATTR_SAMPLE_OLDMERCH = 1077;
        public static final int ATTR_SCHEDULE_TYPE = 978;
        public static final int ATTR_SCRIPT_FREE_MOVING = 4095;
        public static final int ATTR_SCRIPT_LOAD_EXISTING_DOC = 4113;
        public static final int ATTR_SCRIPT_MAX_REPEAT = 16000119;
        public static final int ATTR_SCRIPT_MAX_REPEAT_LIMIT = 16000124;
        public static final int ATTR_SECTIONAL_REPORT = 1760;
        public static final int ATTR_SEGMENT = 16000123;
        public static final int ATTR_SELECTED = 16000047;
        public static final int ATTR_SERVER_ADDRESSES = 1427;
        /**
         * Its enumerable default is 110401, not Value.ATTRV_SHIPMENT_STATE_SHIPPED (110403).
         */
        public static final int ATTR_SHIPMENT_STATE = 1104;
        public static final int ATTR_SHIPPING_DATE_OFFSET = 1116;
        public static final int ATTR_SHOWCASE = 16000014;
        public static final int ATTR_SHOW_DATA_AFTER_INPUT = 1535;
        public static final int ATTR_SHOW_MESSAGES_ON_START_VISIT = 1772;
        public static final int ATTR_SHOW_PRODUCT_FULL_NAME = 1982;
        public static final int ATTR_SORT_CRITERIA_ATTRID = 914;
        public static final int ATTR_SORT_LIST = 877;
        public static final int ATTR_START_SCRIPT_ON_VISIT = 1664;
        public static final int ATTR_STORE_MERCH_DOC_HISTORY = 16000039;
        public static final int ATTR_SUBSTITUTE = 1106;
        public static final int ATTR_SUM_DOCUMENT_ACTIVE_EDITING_TIME = 1410;
        public static final int ATTR_SUPERVISOR_SERVICE_SCENARIO = 1652;
        public static final int ATTR_SUPPLIER_FOR_PRINT = 43;
        public static final int ATTR_SYNC_PERIOD_PARAM = 1098;
        public static final int ATTR_SYNC_REQUEST_DATA = 1708;
        public static final int ATTR_SYSTEM_ALLOCATION_ITEMS = 1313;
        public static final int ATTR_TABLE_DOC_COLUMN_CAPTION = 4099;
        public static final int ATTR_TABLE_SUM_ATTR = 4100;
        public static final int ATTR_TARGET_TYPE = 951;
        /**
         * Its values are the Value.ATTR_TAXATION_ constants, 40000885 to 40000891. There is no
         * enumerable default, so the lookup gives 0.
         */
        public static final int ATTR_TAXATION_SYSTEM = 4066;
        public static final int ATTR_TEST_ANSWER_SHOW = 1615;
        public static final int ATTR_TEST_FAILURE_TEXT = 1619;
        public static final int ATTR_TEST_HELLO_TEXT = 1617;
        public static final int ATTR_TEST_KIND = 1612;
        public static final int ATTR_TEST_MIN_PERCENT = 1614;
        /**
         * Same value, 1613, as ATTR_COURSE_DURATION.
         */
        public static final int ATTR_TEST_NORM_TIME = 1613;
        public static final int ATTR_TEST_PAUSE_ENABLED = 1625;
        public static final int ATTR_TEST_RESULT = 1630;
        public static final int ATTR_TEST_RESULT_PERCENT = 1631;
        public static final int ATTR_TEST_SHOW_WRONG = 1616;
        public static final int ATTR_TEST_SUCCESS_TEXT = 1618;
        public static final int ATTR_TEST_TIME_SPENT = 1624;
        public static final int ATTR_TEST_TYPE = 1611;
        public static final int ATTR_TIME_MERCH_ENTER = 616;
        public static final int ATTR_TOTAL_SCORE = 1565;
        public static final int ATTR_TYPE_CALC_COST_OPET = 887;
        public static final int ATTR_TYPE_OF_MESSAGES_OBJECTS = 1773;
        public static final int ATTR_TYPE_OPERATION = 777;
        public static final int ATTR_USE_CALCULATED_NODE = 1776;
        public static final int ATTR_USE_FISCAL_REGISTER = 4082;
        public static final int ATTR_USE_INTERNAL_CAMERA = 1058;
        public static final int ATTR_USE_ORDER_AUTOCUT = 1078;
        public static final int ATTR_USE_PRINT_FORMS_ONLY = 1083;
        public static final int ATTR_USE_PROMOTION = 1984;
        public static final int ATTR_VISIBILITY_TAB_SIGNATURE = 1113;
        public static final int ATTR_VISIT_IN_POINT = 4108;
        public static final int ATTR_VISIT_TYPE = 478;
        public static final int ATTR_ZREPORT_NUMBER = 473;
        public static final int EVENT_CREATED_ON_DEVICE = 1573;
        public static final int FISCAL_BILL_PRINTED = 1626;
        public static final int MERCH_FIELD_DEFAULT_VALUE = 1646;
        public static final int MERCH_FILLING_CONTROL = 1547;
        public static final int MERCH_USE_FIELDS_DEPENDENCY = 1658;
        /**
         * 2013 is the largest id among the OFID_ names here.
         */
        public static final int OFID_ACTION = 2013;
        public static final int OFID_BALANCE_USE_ORDERS = 1003;
        public static final int OFID_CLEARORDER_ONCHANGE_WH = 1034;
        public static final int OFID_CLIENTCARD_BOOKMARK = 175;
        public static final int OFID_CLIENT_CODE = 260;
        public static final int OFID_DEBTOR_MARK = 1035;
        public static final int OFID_DOCNUMBERTYPE = 26;
        public static final int OFID_DOC_NUMBER_DIGITS = 1002;
        public static final int OFID_IN_ORDER_ADD_UNITS_TO_NAME = 1019;
        public static final int OFID_ITEMCOUNTRY = 500;
        public static final int OFID_ITEMGTD = 501;
        public static final int OFID_ITEMSERT = 502;
        public static final int OFID_LAST_DIST_FROM_PARENT = 1008;
        public static final int OFID_MARK_FOREIGN_ACTIONS = 1038;
        public static final int OFID_MER_ROUTE_RESULT = 1009;
        public static final int OFID_ORDER_COLLECT_MER_ATTR = 1032;
        public static final int OFID_ORDER_SHOWFROMFIELD = 124;
        public static final int OFID_PRINT_TTN = 1033;
        public static final int OFID_PRINT_UNACCEPTED_BLACK = 1005;
        public static final int OFID_PRINT_VIP_IN_FAKT = 1006;
        public static final int OFID_ROUNDAMOUNT = 113;
        public static final int OFID_SAME_SHIPPING_DATE_IN_MDI = 1041;
        public static final int OFID_SELECT_PRINT_TORG12_A4 = 1056;
        public static final int OFID_SHOW_LAST_SALES = 176;
        public static final int OFID_SHOW_MSG_POWER_PERIOD = 1039;
        /**
         * Shares 45 with OFID_SERVER_RECOM_TYPE and with Value.SORT_TREEID.
         */
        public static final int SORT_TREEID = 45;

    }

    /**
     * DENIED is 0 and the others are distinct single bits (1, 2, 4), so they can be OR-ed
     * together: ARM | KIS is 3. A test for DENIED must compare for equality, because 0 has no bit
     * to mask.
     */
    public class Access {
        public static final int DENIED = 0;
        public static final int ARM = 1;
        public static final int KIS = 2;
        public static final int PDA = 4;
    }

    /**
     * Each plain flag is one distinct bit, so an object can carry several and each is tested with
     * (flags & X) != 0. The two EX_ names combine several of the other bits. Bits below 0x20, and
     * 0x800000 and 0x1000000, have no name here.
     */
    public class SystemFlag {
        public static final int JURPERSON = 0x80;
        public static final int ITEM = 0x800;
        public static final int TYPE = 0x1000;
        /**
         * 0x7800 is 0x4000 | 0x2000 | 0x1000 | 0x800, that is NODE | GROUP | TYPE | ITEM, so a
         * mask test with it matches any of the four.
         */
        public static final int EX_ITEM = 0x7800;
        public static final int EVENT = 0x100000;
        public static final int ATTRVALUE = 0x200000;
        public static final int SERVER = 0x400000;
        public static final int AGENT = 0x20;
        public static final int MASTER = 0x100;
        public static final int CONTACTPERSON = 0x80000;
        public static final int OWNFIRM = 0x400;
        /**
         * 0x4005E0 is SERVER (0x400000) with OWNFIRM 0x400, MASTER 0x100, JURPERSON 0x80, CLIENT
         * 0x40 and AGENT 0x20, since 0x400 + 0x100 + 0x80 + 0x40 + 0x20 is 0x5E0. A mask test with
         * it matches any of the six.
         */
        public static final int EX_FACE = 0x4005E0;
        public static final int GROUP = 0x2000;
        public static final int CLIENT = 0x40;
        public static final int DOC = 0x8000;
        public static final int DOCTYPE = 0x20000;
        public static final int MERCH = 0x10000;
        public static final int NODE = 0x4000;
        public static final int STORE = 0x200;
        public static final int PRINTFORM = 0x40000;
        /**
         * The highest bit in use; it sits two bits above SERVER, with nothing named between them.
         */
        public static final int PAYMENT = 0x02000000;
    }

    /**
     * Plain codes compared by equality, not bits. The numbers skip 7, 12 and 13, so they must not
     * be renumbered to close the gaps.
     */
    public class Type {
        public static final int TEXT = 0;
        public static final int ENUMERABLE = 1;
        public static final int INT = 2;
        public static final int BOOL = 3;
        public static final int DATE = 4;
        public static final int DATETIME = 5;
        public static final int MASK = 6;
        public static final int FLOAT = 8;
        public static final int COLLECTIVE = 9;
        public static final int ENUMERABLE_IMG = 10;
        public static final int ENUMERABLE_COLOR = 11;
        public static final int ENUMERABLE_ATTAC = 14;
    }

    /**
     * Possible values of attributes, grouped by the attribute they belong to. Numbers may repeat
     * across groups. Compare a stored value only with the group for its attribute, and note that a
     * switch can't list two names that share a number.
     */
    public class Value {
        /**
         * The first three types follow the 261xxx form of ATTR_EVENT_TYPE (261), while TASK uses
         * 40000233, so a range check on 261xxx alone would miss it.
         */
        public static final int ATTR_EVENT_TYPE_PHONE_CALL = 261001;
        public static final int ATTR_EVENT_TYPE_EMAIL = 261003;
        public static final int ATTR_EVENT_TYPE_SMS = 261005;
        public static final int ATTR_EVENT_TYPE_SV_AUDIT = 261007;
        public static final int ATTR_EVENT_TYPE_TASK = 40000233;
        /**
         * The event states follow ATTR_EVENT_STATE (269): 269001 to 269003.
         */
        public static final int ATTRV_EVENT_STATE_PLANNED = 269001;
        public static final int ATTRV_EVENT_STATE_COMPLETED = 269002;
        public static final int ATTRV_EVENT_STATE_CANCELED = 269003;

        public static final int ATTRV_VISIT_UNPLANNED = 2;

        public static final int ATTR_EVENT_IMPORTANCE_HIGH = 276001;
        public static final int ATTR_EVENT_IMPORTANCE_MEDIUM = 276002;

        public static final int ATTRV_29_CONTACTS = 10;

        /**
         * WORK is 0, unlike the other statuses, which start at 254001 from OFID_SCHEDULE_TYPES
         * (254), and HOLIDAY, which is 40000149.
         */
        public static final int ATTR_SCHEDULE_STATUS_WORK = 0;
        public static final int ATTR_SCHEDULE_STATUS_ILL = 254001;
        public static final int ATTR_SCHEDULE_STATUS_DAYOFF = 254002;
        public static final int ATTR_SCHEDULE_STATUS_VACATION = 254003;
        public static final int ATTR_SCHEDULE_STATUS_TRAINING = 254004;
        public static final int ATTR_SCHEDULE_STATUS_OTHER = 254005;
        public static final int ATTR_SCHEDULE_STATUS_HOLIDAY = 40000149;

        public static final int ATTR_SCHEDULE_TYPE_BANK = 40000035;
        public static final int ATTR_SCHEDULE_TYPE_CLIENT = 40000034;
        public static final int ATTR_SCHEDULE_TYPE_PRODUCTION = 40000148;

        /**
         * The shipped state is 110403; the enumerable default for ATTR_SHIPMENT_STATE is 110401.
         */
        public static final int ATTRV_SHIPMENT_STATE_SHIPPED = 110403;

        public static final int ATTR_TYPE_CALCULATED_NODE = 787001;
        public static final int ATTR_TYPE_SALE_PLACE = 787002;

        /**
         * Both begin with 887, the value of ID.ATTR_TYPE_CALC_COST_OPET. ON_FACT (8870001) is
         * declared after FOR_RATE_HOUR (8870002).
         */
        public static final int ATTRV_FOR_RATE_HOUR = 8870002;
        public static final int ATTRV_ON_FACT = 8870001;

        /**
         * Five consecutive values, 40000303 to 40000307. Subtracting gradeResultVisit1 gives 0 to
         * 4: for example, 40000305 - 40000303 is 2.
         */
        public static final int gradeResultVisit1 = 40000303;
        public static final int gradeResultVisit2 = 40000304;
        public static final int gradeResultVisit3 = 40000305;
        public static final int gradeResultVisit4 = 40000306;
        public static final int gradeResultVisit5 = 40000307;

        public static final int clientRoleMobileEmployee = 5210044;
        public static final int eventCategoryMerchandising = 5220005;

        /**
         * 1 and 2 are distinct bits and can be combined into 3.
         */
        public static final int kShowRecommendedAmounts = 1;
        public static final int kBacklightRecommendedItems = 2;
        /**
         * Three consecutive values declared in descending order: Form1 cash 40000001, Form2 cash
         * 40000002, any payment 40000003.
         */
        public static final int kAnyPaymentBillForm1 = 40000003;
        public static final int kCashPaymentBillForm2 = 40000002;
        public static final int kCashPaymentBillForm1 = 40000001;

        //Test
        public static final int testShowAfterQuestion = 40000267;
        /**
         * These three values run on from testShowAfterQuestion (40000267) to 40000269.
         */
        public static final int testShowAfterBlock = 40000268;
        public static final int testShowAfterTest = 40000269;

        //ShowWrong
        public static final int showWrongNone = 40000270;
        public static final int showWrongOnlyWrong = 40000271;
        public static final int showWrongWrongAndCorrect = 40000272;

        /**
         * These three have the same numbers (40000273 to 40000275) as the QUESTION_ORDER_ names
         * below, so a switch can use only one name of each pair.
         */
        public static final int testChoosingAllOrder = 40000273;
        public static final int testChoosingRandomBlock = 40000274;
        public static final int testChoosingRandomTest = 40000275;

        //ShowWrongAfter
        public static final int showWrongAfterQuestion = 40000276;
        public static final int showWrongAfterBlock = 40000277;
        public static final int showWrongAfterTest = 40000278;

        /**
         * Not part of a shown range.
         */
        public static final int taskForGroup = 40000396;

        //ВОПРОСЫ
        public static final int QUESTION_TYPE_FREE = 40000253;
        /**
         * The question types run from 40000253 (FREE) to 40000256 (ORDER).
         */
        public static final int QUESTION_TYPE_SINGLE = 40000254;
        public static final int QUESTION_TYPE_MULTIPLE = 40000255;
        public static final int QUESTION_TYPE_ORDER = 40000256;

        public static final int QUESTION_ORDER_STRAIGHT = 40000273;
        public static final int QUESTION_ORDER_RANDOM_BLOCK = 40000274;
        public static final int QUESTION_ORDER_RANDOM_ALL = 40000275;

        //Типы тестов
        public static final int TEST_TYPE_TEST = 40000262;
        /**
         * TEST_FOR_COURSE (40000261) is one below TEST (40000262), although it is declared after
         * it.
         */
        public static final int TEST_TYPE_TEST_FOR_COURSE = 40000261;
        public static final int TEST_TYPE_TEST_ATTESTATION = 40000263;
        public static final int TEST_TYPE_TEST_CERTIFICATION = 40000264;

        // Результат теста
        public static final int testResultSuccess = 40000292;
        /**
         * Success and failure are consecutive; repeat (40000357) lies outside their range.
         */
        public static final int testResultFailure = 40000293;
        public static final int testResultRepeat = 40000357;

        // блоки

        public static final int blockChoosingStraight = 40000287;
        /**
         * Two consecutive values, 40000287 and 40000288.
         */
        public static final int blockChoosingRandom = 40000288;


        /**
         * Message statuses 251001 to 251006 follow ID.OFID_MESSAGE_STATUS (251).
         */
        public static final int enSCreated = 251001;
        public static final int enSProcessing = 251002;
        public static final int enSDone = 251003;
        public static final int enSDefer = 251004;
        public static final int enSReject = 251005;
        public static final int enSDeleted = 251006;

        /**
         * Message types 253001 to 253004 follow ID.OFID_MESSAGE_TYPES (253).
         */
        public static final int enTSystem = 253001;
        public static final int enTUpdate = 253002;
        public static final int enTTask = 253003;
        public static final int enTInfo = 253004;

        /**
         * The numbers are not contiguous (-1, 2, 5, 7), so they can't serve as array indexes.
         */
        public static final int allocationCommon = -1;
        public static final int allocationPerson = 2;
        public static final int allocationAttribute = 5;
        public static final int allocationTerritory = 7;

        /**
         * Same value, 45, as ID.SORT_TREEID.
         */
        public static final int SORT_TREEID = 45;

        /**
         * Three plain codes, 0 to 2.
         */
        public static final int cRepFinalStandard = 0;
        public static final int cRepFinalVanSale = 1;
        public static final int cRepFinalStandardAllPayment = 2;

        /**
         * Declared out of order; the numbers run LAST_DAYS 2860001, LAST_DOCS 2860002, FROM_DATE
         * 2860003, FROM_START 2860004.
         */
        public static final int HISTORY_FROM_DATE = 2860003;
        public static final int HISTORY_FROM_START = 2860004;
        public static final int HISTORY_LAST_DAYS = 2860001;
        public static final int HISTORY_LAST_DOCS = 2860002;

        //Типы таргетов
        public static final int TARGET_BY_DOCS_AMOUNT = 9510001;
        /**
         * The target types run 9510001 to 9510011 across this group and the next, and begin with
         * 951, the value of ID.ATTR_TARGET_TYPE.
         */
        public static final int TARGET_BY_PRODUCT_AMOUNT = 9510002;
        public static final int TARGET_BY_PRODUCT_AMOUNT2 = 9510003;
        public static final int TARGET_BY_PRODUCT_AMOUNT3 = 9510004;
        public static final int TARGET_BY_PRODUCT_SUM = 9510005;
        public static final int TARGET_BY_PRODUCT_WEIGHT = 9510006;
        public static final int TARGET_BY_AVG_DOCS_AMOUNT_PER_VISIT = 9510007;

        /**
         * TARGET_BY_PRODUCT_AMOUNT_IN_TT (40000623) lies outside the 951xxxx range.
         */
        public static final int TARGET_BY_SUCCESSFUL_VISITS_AMOUNT = 9510008;
        public static final int TARGET_BY_MERCH_VISITS_AMOUNT = 9510009;
        public static final int TARGET_BY_POINTS_AMOUNT = 9510010;
        public static final int TARGET_BY_UNIQ_PRODUCTS_AMOUNT = 9510011;
        public static final int TARGET_BY_PRODUCT_AMOUNT_IN_TT = 40000623;

        /**
         * UNACHIEVED (256002) is below ACHIEVED (256003), although it is declared after it. Both
         * begin with 256, the value of ID.OFID_TARGETS_STATUS.
         */
        public static final int TARGETSTATE_ACHIEVED = 256003;
        public static final int TARGETSTATE_UNACHIEVED = 256002;

        /**
         * Report ids 10480001 to 10480025 begin with 1048, the value of ID.ATTR_AVAILABLE_REPORTS.
         * They are declared first in descending and then in ascending order.
         */
        public static final int REPORT_REP_MER_ABSENCE = 10480017;
        public static final int REPORT_MER_CHALLENGE = 10480016;
        public static final int REPORT_MER_ITEMS_REP = 10480015;
        public static final int REPORT_MER = 10480014;
        public static final int REPORT_PCI = 10480013;
        public static final int REPORT_REGISTRY_REPORT = 10480012;
        public static final int REPORT_PLATEGI = 10480011;
        public static final int REPORT_KASSA = 10480010;
        public static final int REPORT_DEBITOR = 10480009;
        public static final int REPORT_SALES = 10480008;
        public static final int REPORT_OST_VAN_SHORT = 10480007;
        public static final int REPORT_TTN = 10480006;
        public static final int REPORT_OST_VAN = 10480005;
        public static final int REPORT_PRICE_REST = 10480004;
        public static final int REPORT_INVENT = 10480003;
        public static final int REPORT_PRICELIST = 10480002;
        public static final int REPORT_DOC = 10480001;
        public static final int REPORT_CLIENTS_ALL = 10480018;
        public static final int REPORT_ITOGO_DAY = 10480019;
        public static final int REPORT_CLIENTS_ROUTE = 10480020;
        public static final int REPORT_VIZIT = 10480021;
        public static final int REPORT_OTGRUZKA_OPLATA = 10480022;
        public static final int REPORT_FINAL = 10480023;
        public static final int REPORT_DOC_WEIGHT = 10480024;

        /**
         * These report ids lie outside the 1048xxxx range, and three of them are small numbers
         * (997 to 999).
         */
        public static final int REPORT_CLIENT_KARTA = 40000125;
        public static final int REPORT_DAY_RESULT = 998;

        public static final int REPORT_PERFECT_STORE_TOTAL = 16000046;
        public static final int REPORT_PERFECT_STORE_DETAIL = 16000047;
        public static final int REPORT_DOCS_GROUPING = 40000030;

        public static final int REPORT_DOCS_CATEGORY = 40000120;
        public static final int REPORT_DOCUMENTS_SUMMARY = 997;
        public static final int REPORT_CUSTOM = 10480025;

        public static final int REPORT_MO_BY_EMPLOYEE = 40000347;
        public static final int REPORT_MO_BY_EMPLOYEES = 40000346;
        public static final int REPORT_MO_BY_MATERIAL = 40000348;
        public static final int REPORT_MO_EDUCATION_DETAILS = 999;

        /**
         * 10480999 stays within the 1048xxxx form but leaves a gap after REPORT_CUSTOM (10480025).
         */
        public static final int REPORT_SECTIONAL_CUSTOM = 10480999;

        //для отчета Супервайзера
        public static final int REPORT_SALES_SUMMARY = 40000367;
        public static final int REPORT_SUPERVISOR_ORDERS = 40000628;
        public static final int REPORT_SUPERVISOR_MERCH = 40000629;
        public static final int REPORT_SUPERVISOR_TOTAL = 40000630;
        public static final int REPORT_SUPERVISOR_TOTAL_COMMON = 40000631;
        public static final int REPORT_SUPERVISOR_TORGPRED_SYNC = 40000632;

        //ИТОГО ДНЯ
        public static final int REPORT_ALCOHOL_ITOGO_DAY = 40000297;

        /**
         * Plain codes 0 to 2. OFID_BACKUPMODE has no int default, so it gets 0.
         */
        public static final int BACKUP_MODE_NONE = 0;
        public static final int BACKUP_MODE_EXTERNAL = 1;
        public static final int BACKUP_MODE_INTERNAL = 2;

        /**
         * 0, -1 and -2 are plain codes, not bits, despite the hex literal on the first.
         * defaultIntegerValueFor gives -1 for ID.ATTR_RECOM_ORDER_CALC_DAYS.
         */
        public static final int RECOM_ORDER_CALC_DAYS_CAN_EDIT = 0x0;
        public static final int RECOM_ORDER_CALC_DAYS_DONT_QUERY = -1;
        public static final int RECOM_ORDER_CALC_DAYS_QUERY_ONCE = -2;

        /**
         * True bit flags: ON_CREATION_AND_EDIT is 0x1 | 0x2 = 0x3, so a mask test with either
         * single flag also matches the combined value.
         */
        public static final int REQUIRE_RECOM_COEFFICIENT_ON_CREATION = 0x1;
        public static final int REQUIRE_RECOM_COEFFICIENT_ON_EDIT = 0x2;
        public static final int REQUIRE_RECOM_COEFFICIENT_ON_CREATION_AND_EDIT = 0x3;

        /**
         * Plain codes 0 to 2, compared by equality.
         */
        public static final int CLIENT_BALANCE = 0x0;
        public static final int MASTER_BALANCE = 0x1;
        public static final int JURPERSON_BALANCE = 0x2;

        /**
         * BOTH is 0x2, not EDITOR_MODE_LIST | EDITOR_MODE_VERTICAL (0x1), so these values must be
         * compared by equality, not masked.
         */
        public static final int EDITOR_MODE_LIST = 0x0;
        public static final int EDITOR_MODE_VERTICAL = 0x1;
        public static final int EDITOR_MODE_BOTH = 0x2;

        /**
         * Plain codes. 0 is also what the int lookup returns for ID.OFID_FLOATAMOUNT.
         */
        public static final int FLOATAMOUNT_DISABLED = 0;
        public static final int FLOATAMOUNT_ENABLED = 1;
        public static final int FLOATAMOUNT_DISABLED_ROUND = 2;

        public static final int TEMP_COORDS_DISABLED = 0x0;
        public static final int TEMP_COORDS_ALLOWED_IF_NOT_ASSIGEND = 0x1;
        public static final int TEMP_COORDS_ALLOWED_ALWAYS = 0x2;
        public static final int TEMP_COORDS_ALLOWED_ALWAYS_AND_AUTOSAVE_FOR_FIRST_DOC = 0x4;
        public static final int TEMP_COORDS_ALLOWED_IF_NOT_ASSIGEND_AND_AUTOSAVE_FOR_FIRST_DOC = 0x3;

        /**
         * As with the editor modes, BOTH is 0x2 rather than a union of SIMPLE and SUMMARY, so
         * compare by equality.
         */
        public static final int SIMPLE = 0x0;
        public static final int SUMMARY = 0x1;
        public static final int BOTH = 0x2;

        public static final int ATTR_SALES_REPORT_TYPE_REGULAR = 40000298;
        public static final int ATTR_SALES_REPORT_TYPE_EXTENDED = 40000299;

        /**
         * 40000295 is also ATTR_ROLE_COURSE_THEME below.
         */
        public static final int ATTRIBUTE_ROLE_ATTACHMENT = 40000295;
        public static final int ATTRV_ITEM_ISCODE = 821001;
        public static final int ATTRV_ITEM_ISNOTCODE = 821002;
        public static final int ATTRV_NODE_SORT_CRITERA = 8;
        public static final int ATTRV_ONLY_PARTS = 9520001;
        public static final int ATTRV_ONLY_PRODUCTS = 9520002;
        /**
         * One of the few negative values here, together with allocationCommon and
         * RECOM_ORDER_CALC_DAYS_DONT_QUERY and _QUERY_ONCE.
         */
        public static final int ATTR_CREDIT_CONDITION = -7;
        /**
         * Declared by name, but the values run Monday 16000037 to Sunday 16000043, so subtracting
         * MONDAY gives a 0-based weekday: FRIDAY 16000041 - 16000037 is 4.
         */
        public static final int ATTR_DAY_OF_WEEK_FRIDAY = 16000041;
        public static final int ATTR_DAY_OF_WEEK_MONDAY = 16000037;
        public static final int ATTR_DAY_OF_WEEK_SATURDAY = 16000042;
        public static final int ATTR_DAY_OF_WEEK_SUNDAY = 16000043;
        public static final int ATTR_DAY_OF_WEEK_THURSDAY = 16000040;
        public static final int ATTR_DAY_OF_WEEK_TUESDAY = 16000038;
        public static final int ATTR_DAY_OF_WEEK_WEDNESDAY = 16000039;
        /**
         * FOLLOWER 16000007, CHILD 16000008, LINKED 16000009 are consecutive, whatever their
         * declared order.
         */
        public static final int ATTR_DOCS_LINK_CHILD = 16000008;
        public static final int ATTR_DOCS_LINK_FOLLOWER = 16000007;
        public static final int ATTR_DOCS_LINK_LINKED = 16000009;
        /**
         * The three values of ID.ATTR_EMAIL_SMTP_CONNECTION_TYPE, consecutive from 40000782.
         */
        public static final int ATTR_EMAIL_SMTP_CONNECTION_TYPE_PLAIN = 40000782;
        public static final int ATTR_EMAIL_SMTP_CONNECTION_TYPE_SSL_TLS = 40000783;
        public static final int ATTR_EMAIL_SMTP_CONNECTION_TYPE_STARTTLS = 40000784;
        /**
         * Declared by name; by value they run ERROR 1, QUEUE 2, NOT_READY 3, READY 4, DONE 5 above
         * 16000000.
         */
        public static final int ATTR_IC_OBJECT_STATUS_DONE = 16000005;
        public static final int ATTR_IC_OBJECT_STATUS_ERROR = 16000001;
        public static final int ATTR_IC_OBJECT_STATUS_NOT_READY = 16000003;
        public static final int ATTR_IC_OBJECT_STATUS_QUEUE = 16000002;
        public static final int ATTR_IC_OBJECT_STATUS_READY = 16000004;
        /**
         * CASH (40000909) is one below CARD (40000910).
         */
        public static final int ATTR_PAYMENT_CARD = 40000910;
        public static final int ATTR_PAYMENT_CASH = 40000909;
        /**
         * Plain codes: ALWAYS 0, SCRIPT 1, DEBT 2. ID.ATTR_PAYMENT_CREATION_TYPE has no int
         * default, so it gets 0.
         */
        public static final int ATTR_PAYMENT_CREATION_TYPE_ALWAYS = 0;
        public static final int ATTR_PAYMENT_CREATION_TYPE_DEBT = 2;
        public static final int ATTR_PAYMENT_CREATION_TYPE_SCRIPT = 1;
        /**
         * ADD, REPLACE and DELETE are consecutive (16000010 to 16000012); MATCH jumps to 16000019.
         */
        public static final int ATTR_PLANOGRAM_COMPLIANCE_ADD = 16000010;
        public static final int ATTR_PLANOGRAM_COMPLIANCE_DELETE = 16000012;
        public static final int ATTR_PLANOGRAM_COMPLIANCE_MATCH = 16000019;
        public static final int ATTR_PLANOGRAM_COMPLIANCE_REPLACE = 16000011;
        /**
         * The role values run 40000289 to 40000295, with THEME sharing 40000295 with
         * ATTRIBUTE_ROLE_ATTACHMENT.
         */
        public static final int ATTR_ROLE_ANSWER = 40000294;
        public static final int ATTR_ROLE_CONNECTIONS = 40000289;
        public static final int ATTR_ROLE_COURSE = 40000291;
        public static final int ATTR_ROLE_COURSE_THEME = 40000295;
        public static final int ATTR_ROLE_TEST = 40000290;
        public static final int ATTR_SHOWCASE_DEFAULT = 16000006;
        /**
         * Plain codes: OPEN 0, SCRIPT 1, NONE 2.
         */
        public static final int ATTR_START_VISIT_NONE = 2;
        public static final int ATTR_START_VISIT_OPEN = 0;
        public static final int ATTR_START_VISIT_SCRIPT = 1;
        /**
         * The taxation values run 40000885 (DEFAULT) to 40000891 (PATENT). In number order,
         * UNIFIED_IMPUTED 40000889 comes before UNIFIED_AGRICULTURAL 40000890.
         */
        public static final int ATTR_TAXATION_COMMON = 40000886;
        public static final int ATTR_TAXATION_DEFAULT = 40000885;
        public static final int ATTR_TAXATION_PATENT = 40000891;
        public static final int ATTR_TAXATION_SIMPLIFIED_INCOME = 40000887;
        public static final int ATTR_TAXATION_SIMPLIFIED_PROFIT = 40000888;
        public static final int ATTR_TAXATION_UNIFIED_AGRICULTURAL = 40000890;
        public static final int ATTR_TAXATION_UNIFIED_IMPUTED = 40000889;
        public static final int ATTR_TYPE_PERSON_ATTRIBUTE = 40000397;
        /**
         * Plain codes 0 to 3 for ID.ATTR_VISIT_IN_POINT: COORDS_NOT_RECEIVED 0, IS_IN_POINT 1,
         * IS_NOT_IN_POINT 2, NO_PERMANENT_COORDS 3.
         */
        public static final int ATTR_VISIT_IN_POINT_NO_PERMANENT_COORDS = 3;
        public static final int ATTR_VISIT_IN_POINT_TP_IS_IN_POINT = 1;
        public static final int ATTR_VISIT_IN_POINT_TP_IS_NOT_IN_POINT = 2;
        public static final int ATTR_VISIT_IN_POINT_VISIT_COORDS_NOT_RECEIVED = 0;
        /**
         * Plain codes: CANNOT 0, CAN 1, ON_FINAL_REPORT 2, although the last is declared after
         * CLIENT_ADDITIONAL_INFO.
         */
        public static final int CANNOT_CLOSE_DAY = 0;
        public static final int CAN_CLOSE_DAY = 1;
        public static final int CLIENT_ADDITIONAL_INFO = 16000036;
        public static final int CLOSE_DAY_ON_FINAL_REPORT = 2;
        /**
         * Most values run 2830001 to 2830016; the rest use the 40000xxx form, so a range check on
         * 283xxxx alone misses them.
         */
        public static final int DISCOBJ_ACTIONTYPE = 2830014;
        public static final int DISCOBJ_AGENT = 2830003;
        public static final int DISCOBJ_ATTRMERCH = 2830012;
        public static final int DISCOBJ_ATTRVALUE = 2830007;
        public static final int DISCOBJ_ATTR_DOC = 40000093;
        public static final int DISCOBJ_ATTR_DOCTYPE = 40000053;
        public static final int DISCOBJ_CLIENT = 2830001;
        public static final int DISCOBJ_CLIENTATTR = 2830015;
        public static final int DISCOBJ_DOCTYPE = 2830013;
        public static final int DISCOBJ_DOCTYPE_EXCLUDE = 40000624;
        public static final int DISCOBJ_DOCTYPE_LINKED = 40000054;
        public static final int DISCOBJ_DOCUMENT = 2830008;
        public static final int DISCOBJ_GROUP = 2830010;
        public static final int DISCOBJ_ITEM = 2830011;
        public static final int DISCOBJ_ITEMATTR = 2830016;
        public static final int DISCOBJ_JURPERSON = 2830004;
        public static final int DISCOBJ_MASTER = 2830002;
        public static final int DISCOBJ_MERCH_ATTR_EXCLUDE = 40000625;
        public static final int DISCOBJ_NOMENCLATURE = 40000785;
        public static final int DISCOBJ_PAYMENTTYPE = 2830006;
        public static final int DISCOBJ_PRICELIST = 2830005;
        public static final int DISCOBJ_TARGETDOC = 40000070;
        public static final int DISCOBJ_TYPE = 2830009;
        /**
         * COURSE 40000281, TEST 40000283 and PROGRAMM 40000285 leave gaps between them.
         */
        public static final int EDUCATION_COURSE = 40000281;
        public static final int EDUCATION_PROGRAMM = 40000285;
        public static final int EDUCATION_TEST = 40000283;
        /**
         * Distinct bits 1, 2, 4 and 8, for use with ID.OFID_ACTIONLOG. They combine by OR:
         * DOC_MASK | REPORT_MASK is 9, and (9 & GPS_MASK) is 0.
         */
        public static final int OFID_ACTIONLOG_DOC_MASK = 1;
        public static final int OFID_ACTIONLOG_GPS_MASK = 2;
        public static final int OFID_ACTIONLOG_GPS_SWITCH = 4;
        public static final int OFID_ACTIONLOG_REPORT_MASK = 8;
        /**
         * Plain codes 0 to 2; ID.OFID_USE_STOP_LIST has no int default, so it gets 0, DISABLED.
         */
        public static final int STOP_LIST_DISABLED = 0;
        public static final int STOP_LIST_ENABLED = 1;
        public static final int STOP_LIST_WARNING = 2;

    }
}
