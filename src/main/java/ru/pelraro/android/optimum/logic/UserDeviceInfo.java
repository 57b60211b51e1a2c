/*
 * Records a device's identifiers and OS details for one master firm, along with the date its data
 * was sent. It is stored in the UserDevices table through the Persistent base, with State mapped
 * through setState. equalsWithoutDate lets callers compare two records while ignoring that date.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.Persistent;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;

/**
 * Информация об устройстве и статусе программы
 *
 */
@PersistentObject(table = "UserDevices")
public class UserDeviceInfo extends Persistent{

	/**
	 * Id мастер-фирмы
	 */
	@DatabaseField(name = "MasterFid")
	private int _masterFid;
	
	/**
	 * IMEI 1 слота
	 */
	@DatabaseField(name = "IMEI")
	private String _IMEI;
	
	/**
	 * SerialNumber устройства
	 */
	@DatabaseField(name = "SerialNumber")
	private String _serialNumber;
	
	/**
	 * Код приложения устройства
	 */
	@DatabaseField(name = "DeviceCode")
	private String _deviceCode;
	
	/**
	 * Версия OS
	 */
	@DatabaseField(name = "OSVersion")
	private String _osVersion;
	
	/**
	 * Модель устройства
	 */
	@DatabaseField(name = "DeviceModel")
	private String _deviceModel;
	
	/**
	 * Дата передачи данных
	 */
	@DatabaseField(name = "ActualDate")
	private Date _actualDate;

	/**
	 * Поле для хранения версии
	 */
	private static final long serialVersionUID = -6719074120666911439L;

	public UserDeviceInfo(){
		super(4);
	}
	
	/**
	 * Each null string argument is stored as the four-letter text "null", so records built here
	 * never hold null strings. The setters store values as given.
	 */
	public UserDeviceInfo(int _masterFid, String IMEI, String serialNumber, String deviceCode, String OSVersion, String deviceModel,  Date actualDate) {
		super(4);
		this._masterFid = _masterFid;
		this._IMEI = (IMEI == null) ? "null" : IMEI;
		this._serialNumber = (serialNumber == null) ? "null" : serialNumber;
		this._deviceCode = (deviceCode == null) ? "null" : deviceCode;
		this._osVersion = (OSVersion == null) ? "null" : OSVersion;
		this._deviceModel = (deviceModel == null) ? "null" : deviceModel;
		this._actualDate = actualDate;
	}
	
	/**
	 * Overridden only to attach the State column mapping; the state is handled entirely by the
	 * superclass.
	 */
	@Override
	@PersistentObjectMethod(column = "State", type=int.class)
	public void setState(int state)
	{
		super.setState(state);
	}

	public int getMasterFid() {
		return _masterFid;
	}

	public void setMasterFid(int mfId) {
		this._masterFid = mfId;
	}

	public String getIMEI() {
		return _IMEI;
	}

	public void setIMEI(String iMEI) {
		this._IMEI = iMEI;
	}

	public String getSerialNumber() {
		return _serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this._serialNumber = serialNumber;
	}

	public String getDeviceCode() {
		return _deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this._deviceCode = deviceCode;
	}

	public String getOsVersion() {
		return _osVersion;
	}

	public void setOsVersion(String osVersion) {
		this._osVersion = osVersion;
	}

	public String getDeviceModel() {
		return _deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this._deviceModel = deviceModel;
	}

	public Date getActualDate() {
		return _actualDate;
	}

	public void setActualDate(Date actualDate) {
		this._actualDate = actualDate;
	}

	//  сравнение объектов с игнорированием даты данных
	public boolean equalsWithoutDate(UserDeviceInfo obj) {
		// Compares the master firm id and then each string in turn, treating two nulls as equal;
		// the first difference returns false.
		if (this == obj) return true;
		if (obj == null) return false;
		if (_masterFid != obj._masterFid) return false;
		if (_IMEI != null ? !_IMEI.equals(obj._IMEI) : obj._IMEI != null) return false;
		if (_serialNumber != null ? !_serialNumber.equals(obj._serialNumber) : obj._serialNumber != null) return false;
		if (_deviceCode != null ? !_deviceCode.equals(obj._deviceCode) : obj._deviceCode != null) return false;
		if (_osVersion != null ? !_osVersion.equals(obj._osVersion) : obj._osVersion != null) return false;
		return !(_deviceModel != null ? !_deviceModel.equals(obj._deviceModel) : obj._deviceModel != null);
	}
}
