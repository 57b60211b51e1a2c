/*
 * Maps incoming agreement records onto the 39 DS_OSAGO columns. The constructor passes rowsCount
 * and isFullReceive straight to the base class and registers column types in index order 0 to 37,
 * passing MasterfID and AgreementID by name. It then adds the active flag and a fixed IDServ value
 * of 15 in column 38.
 */
package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class OSAGOTableReceive extends TableReceive {

    public OSAGOTableReceive(int rowsCount, boolean isFullReceive) {
        super("DS_OSAGO", rowsCount, isFullReceive);
        // Only these first two registrations carry a column name. Every other column is registered
        // by index alone.
        ToReceive(ColumnValueType.R_int, 0, "MasterfID");        //MasterFID
        ToReceive(ColumnValueType.R_int, 1, "AgreementID");        //AgreementID
        ToReceive(ColumnValueType.R_string, 2);                // Series_A
        ToReceive(ColumnValueType.R_string, 3);                // Number_A
        ToReceive(ColumnValueType.R_string, 4);                // Series_T
        ToReceive(ColumnValueType.R_string, 5);                // Number_T
        // Columns 6 to 10 are the only time values here. The integers at 11 to 13 and the license
        // text fields follow them.
        ToReceive(ColumnValueType.R_time, 6);                   // StartDate_A
        ToReceive(ColumnValueType.R_time, 7);                   // EndDate_A
        ToReceive(ColumnValueType.R_time, 8);                   // DocumentDT
        ToReceive(ColumnValueType.R_time, 9);                   // SrokStart
        ToReceive(ColumnValueType.R_time, 10);                  // SrokStop
        ToReceive(ColumnValueType.R_int, 11);                    // Kbm
        ToReceive(ColumnValueType.R_int, 12);                    // CarrierInfo_type
        ToReceive(ColumnValueType.R_int, 13);                    // DriverInfo_type
        ToReceive(ColumnValueType.R_string, 14);                // CarrierInfo_LicenseSeries
        ToReceive(ColumnValueType.R_string, 15);                // CarrierInfo_LicenseNumber
        ToReceive(ColumnValueType.R_string, 16);                // CarrierInfo_LicenseIssuing
        ToReceive(ColumnValueType.R_string, 17);                // DriverInfo_LicenseSeries
        ToReceive(ColumnValueType.R_string, 18);                // DriverInfo_LicenseNumber
        ToReceive(ColumnValueType.R_string, 19);                // DriverInfo_LicenseIssuing
        // Columns 20 and 37 are the only columns registered as doubles. The other numeric fields
        // are integers.
        ToReceive(ColumnValueType.R_double, 20);                // TimeDiff
        ToReceive(ColumnValueType.R_int, 21);                    // CarrierInfo_NDS
        ToReceive(ColumnValueType.R_string, 22);                // CarrierInfo_Passport
        ToReceive(ColumnValueType.R_string, 23);                // CarrierInfo_INN
        ToReceive(ColumnValueType.R_string, 24);                // CarrierInfo_SurName
        ToReceive(ColumnValueType.R_string, 25);                // CarrierInfo_FirstName
        ToReceive(ColumnValueType.R_string, 26);                // CarrierInfo_Patronymic
        ToReceive(ColumnValueType.R_string, 27);                // CarrierInfo_Phone
        ToReceive(ColumnValueType.R_int, 28);                    // CarrierInfoSame
        ToReceive(ColumnValueType.R_string, 29);                // CarrierInfo_ShortName
        ToReceive(ColumnValueType.R_string, 30);                // CarrierInfo_FullName
        ToReceive(ColumnValueType.R_string, 31);                // CarrierInfo_CountryCode
        ToReceive(ColumnValueType.R_string, 32);                // CarrierInfo_Address
        // Driver fields are split: license fields sit at 17 to 19 and names at 33 and 34, with
        // carrier fields between them.
        ToReceive(ColumnValueType.R_string, 33);                // DriverInfo_SurName
        ToReceive(ColumnValueType.R_string, 34);                // DriverInfo_FirstName
        ToReceive(ColumnValueType.R_int, 35);                    //LimitedDrivers
        ToReceive(ColumnValueType.R_int, 36);                    //DoorsCount
        ToReceive(ColumnValueType.R_double, 37);                // AgreementSum

        // The active flag is registered after all 38 data columns and before the fixed IDServ
        // value.
        ToReceiveActiveFlag();
        ToWrite(38, Integer.valueOf(15));                // IDServ

    }

}
