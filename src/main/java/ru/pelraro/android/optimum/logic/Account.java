package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.database.persistent.Persistent;

/**
 * Account description class.
 */
public class Account extends Persistent
{
    /** Serialization identifier **/
    private static final long serialVersionUID = 1L;

    /**
     * Shared default account with empty fields; setters change this one instance for all users.
     */
    public static final Account Empty = new Account();
	
    private String	_bikName; 
	private String	_bikAccount;
	private String	_bik;  
	private String	_corrAccount;
	private String	_inn;
	private String	_okpo;
	private String  _okonh;
	
	public final String getBankName() {
		return _bikName;
	}

	public final String getBankAccount() {
		return _bikAccount;
	}

	public final String getBik() {
		return _bik;
	}

	public final String getCorrAccount() {
		return _corrAccount;
	}

	public final String getInn() {
		return _inn;
	}

	public final String getOkpo() {
		return _okpo;
	}

	public final String getOkonh() {
		return _okonh;
	}		
	
	/**
	 * Class constructor.
	 * 
	 * @param id          account identifier;
	 * @param bankName    name of bank;
	 * @param clientAcct1 client account;
	 * @param bik         BIK (bank identification code);
	 * @param clientAcct2 correspondent account;
	 * @param inn         INN (organization taxpayer identifier);
	 * @param okpo        OKPO (organization id in statistics);
	 * @param okonh       OKONH (All-Russian classifier of organization activity).
	 */
	
	public Account(int id, String bankName, String clientAcct1,
						   String bik, String clientAcct2,
						   String inn, String okpo, String okonh) {

        super(id);
		_bikName = bankName;
		_bikAccount = clientAcct1;
		_bik = bik;  
		_corrAccount = clientAcct2;
		_inn = inn;
		_okpo = okpo;
		_okonh = okonh;

	}

	/**
	 * Uses fixed id 4 and empty strings for every field, so getters never return null for a
	 * default account.
	 */
	public Account() {
        this(4, "", "", "", "", "", "", "");
    }

	public void setBankName(String name) {

		_bikName = name;

	}

	public void setBankAccount(String acct) {

		_bikAccount = acct;

	}

	public void setBik(String bik) {

		_bik = bik;

	}

	public void setCorrAccount(String corrAccount) {

		_corrAccount = corrAccount;
	}

	public void setInn(String inn){

		_inn = inn;

	}

	public void setOkpo(String okpo){

		_okpo = okpo;

	}

	public void setOkonh(String okonh){

		_okonh = okonh;

	}
}
