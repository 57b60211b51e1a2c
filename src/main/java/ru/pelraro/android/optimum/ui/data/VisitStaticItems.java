/*
 * Fixed ids for visit screen rows, matched against SimpleItem ids and click positions.
 */
package ru.pelraro.android.optimum.ui.data;

public interface VisitStaticItems {

    int VISIT_CLIENT_ID  = 0;
    int VISIT_ADDRESS_ID = 1;
    int VISIT_STATUS_ID = 2;
    int VISIT_TYPE_ID   = 3;
    int VISIT_COMMENT_ID = 5;
    int VISIT_GPS_COORDS_OK = 4;
    int VISIT_BLOCK = 6;
}
