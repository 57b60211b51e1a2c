/*
 * Fixed ids for the rows VisitViewData puts in its property list; setValue matches on them to
 * route edits back to the visit.
 */
package ru.pelraro.android.optimum.core.data;

public interface VisitStaticItems {
	static final int VISIT_CLIENT_ID = 300;
	static final int VISIT_ADDRESS_ID = 301;
	static final int VISIT_STATUS_ID = 302;
	static final int VISIT_TYPE_ID = 303;
	static final int VISIT_GPS_COORDS_OK = 304;
	static final int VISIT_COMMENT_ID = 305;
	static final int VISIT_BLOCK = 306;
	static final int VISIT_AGENT = 307;
	static final int VISIT_DATE = 308;
}
