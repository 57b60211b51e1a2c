/*
 * Sets up receipt of the DS_OSAGO table of insurance agreements. The constructor registers indices
 * 0 to 37 in order, covering the agreement, the insurer, the vehicle, status and amount columns,
 * then adds the active flag and writes a fixed value at index 38. The caller supplies the row
 * count and the full-receive flag.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

public class OSAGOTableReceive extends TableReceive
{
	public OSAGOTableReceive(int itemCount, boolean isFullReceive)
	{
		// The row count and full-receive flag go straight to the base constructor, not through
		// SetDataCount as in MessagesCommand.
		super("DS_OSAGO", itemCount, isFullReceive);
		
		// Only MasterfID and AgreementID get names, and both are registered first.
		ToReceive(ColumnValueType.R_int, 0, "MasterfID");
		ToReceive(ColumnValueType.R_int, 1, "AgreementID");
		ToReceive(ColumnValueType.R_string, 2); // AgreementSerial
		ToReceive(ColumnValueType.R_string, 3); // AgreementNumber
		ToReceive(ColumnValueType.R_string, 4); // AgreementSerialInsurer ( по данным страхователя)
		ToReceive(ColumnValueType.R_string, 5); // AgreementNumberInsurer ( по данным страхователя)
		ToReceive(ColumnValueType.R_time, 6); // AgreementStart
		ToReceive(ColumnValueType.R_time, 7); // AgreementEnd
		ToReceive(ColumnValueType.R_time, 8); // LastPeriodStart
		ToReceive(ColumnValueType.R_time, 9); // LastPeriodEnd
		ToReceive(ColumnValueType.R_time, 10); // ProlongPeriodStart
		ToReceive(ColumnValueType.R_int, 11); // InitialBonusCampaign
		ToReceive(ColumnValueType.R_int, 12); // FinalBonusCampaign
		ToReceive(ColumnValueType.R_int, 13); // AgreementStatus
		ToReceive(ColumnValueType.R_string, 14); // InsurerName
		ToReceive(ColumnValueType.R_string, 15); // InsurerType
		ToReceive(ColumnValueType.R_string, 16); // InsurerINN
		ToReceive(ColumnValueType.R_string, 17); // InsurerKPP
		ToReceive(ColumnValueType.R_string, 18); // InsurerSubjectFID
		ToReceive(ColumnValueType.R_string, 19); // InsurerPlace
		// Indices 20 and 37 are the only doubles; every other column is an int, string or time.
		ToReceive(ColumnValueType.R_double, 20); // SumRate
		ToReceive(ColumnValueType.R_int, 21); // AutoCount
		ToReceive(ColumnValueType.R_string, 22); // AutoBrandModel
		ToReceive(ColumnValueType.R_string, 23); // AutoMaxMass
		ToReceive(ColumnValueType.R_string, 24); // AutoPower
		ToReceive(ColumnValueType.R_string, 25); // AutoExploitationTarget
		ToReceive(ColumnValueType.R_string, 26); // AutoCountry
		ToReceive(ColumnValueType.R_string, 27); // AutoDrivers
		ToReceive(ColumnValueType.R_int, 28); // AttrId
		ToReceive(ColumnValueType.R_string, 29); // AutoIdentifier
		ToReceive(ColumnValueType.R_string, 30); // AutoLicence
		ToReceive(ColumnValueType.R_string, 31); // AutoOwnershipCertificate
		ToReceive(ColumnValueType.R_string, 32); // AutoRegistration
		ToReceive(ColumnValueType.R_string, 33); // AutoATVolume
		ToReceive(ColumnValueType.R_string, 34); // AutoPassport
		ToReceive(ColumnValueType.R_int, 35); // AgreementStatusType
		ToReceive(ColumnValueType.R_int, 36); // Qty
		ToReceive(ColumnValueType.R_double, 37);
		ToReceiveActiveFlag();
		// As in FacesAttributesReceiver and MobileUsersTableReceive, the constant 15 is written
		// rather than received, here at index 38 after the active flag.
		ToWrite(38, 15);
	}
}
