/*
 * Holds an ordered list of license ids with no duplicates and judges them by one bit mask built
 * from their types through LicenseType.fromId. A bundle can be built from one id, from a
 * collection, or from the semicolon text that asText writes. combine builds a new bundle only when
 * canCombine accepts the added type against the current mask, and it leaves the receiver
 * unchanged. The type queries and equals all read mask(), so two bundles with the same combined
 * bits behave alike whatever their ids or order.
 */
package ru.pelraro.android.optimum.sync.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import ru.pelraro.android.optimum.common.util.Convert;

public class LicenseBundle implements Iterable<Integer> {
	public LicenseBundle(int licenseId) {
		// Every constructor passes ids through add, so repeats are dropped and the order of first
		// appearance is kept.
		_licenseIds = new ArrayList<Integer>(3);
		add(licenseId);
	}
		
	public LicenseBundle(String text) {
		_licenseIds = new ArrayList<Integer>(3);
		// Empty tokens are skipped, so the trailing ';' from asText adds nothing and "5;7;" gives
		// ids 5 and 7.
		String[] tokens = text.split(";");
		for (String token : tokens) {
			if (token.isEmpty())
				continue;
			
			add(Convert.toInteger(token));
		}
	}
	
	public LicenseBundle(Collection<Integer> ids) {
		_licenseIds = new ArrayList<Integer>(3);
		for (Integer licenseId : ids)
			add(licenseId);
	}
	
	/**
	 * The master type is the first id, and on an empty bundle ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public int getMasterLicenseType() {
		return _licenseIds.get(0);
	}

	/**
	 * Overwrites position 0 directly without the duplicate check in add, and throws on an empty
	 * bundle.
	 */
	public void setMasterLicenseType(int licenseId) {
		_licenseIds.set(0, licenseId);
	}
	
	public void activate(int licenseId) {
		add(licenseId);
	}
	
	public void deactivate(int licenseId) {
		// The boxed argument selects remove(Object), which removes the matching id rather than the
		// element at that index.
		_licenseIds.remove(new Integer(licenseId));
	}
	
	public void clear() {
		_licenseIds.clear();
	}
	
	/**
	 * Each id is followed by ';', so ids 5 and 7 give "5;7;", which the String constructor reads
	 * back.
	 */
	public String asText() {
		StringBuilder sb = new StringBuilder();
		for (Integer id : _licenseIds) {
			sb.append(id).append(';');
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// Returns the display name set by setName, which is empty by default, not the ids.
		return _name;
	}
	
	public void setName(String value) {
		_name = value;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
		    return true;
		if ((obj == null) || (obj.getClass() != this.getClass()))
		    return false;

		LicenseBundle rhs = (LicenseBundle) obj;
		// Bundles are equal when their combined type bits match, even if their ids differ.
		int mask1 = this.mask();
		int mask2 = rhs.mask();
		
		return mask1 == mask2;
	}
	
	private void add(int licenseId) {
		if (!_licenseIds.contains(licenseId))
			_licenseIds.add(licenseId);
	}
	
	private ArrayList<Integer> _licenseIds;
	private String _name = "";
	
	public final int size() {
	    return _licenseIds.size();  
	}
	
	/**
	 * Returns null when the type is rejected, otherwise a copy of this bundle's ids with licenseId
	 * added.
	 */
	public LicenseBundle combine(int licenseId) {
	    LicenseBundle b = null;
	    if (canCombine(licenseId)) {
	        b = new LicenseBundle(_licenseIds);
	        b.add(licenseId);
	    }
	    
	    return b;
	}
	
	private boolean canCombine(int licenseId) {
        int mask1 = this.mask();
        int mask2 = LicenseType.fromId(licenseId);
        // XOR, not OR: bits set on both sides cancel out, so the checks below see only the bits
        // the two masks do not share.
        int resMask = mask1 ^ mask2;

        // When the differing bits include Smartlook or POSM, the answer is decided here and the
        // later branches are skipped: it is accepted only if those bits also hold the full trading
        // pair or supervisor.
        if ( LicenseType.isSmartlook(resMask) ) {
            return LicenseType.isTrading(resMask) || LicenseType.isSupervisor(resMask);
        }
        else if (LicenseType.isPosm(resMask)) {
        	return LicenseType.isTrading(resMask) || LicenseType.isSupervisor(resMask);
        }

        if (LicenseType.isSupervisor(mask1) || LicenseType.isSupervisor(mask2)) {
            // supervisor licenses never combine with trading
            if (LicenseType.isTrading(mask1) || LicenseType.isTrading(mask2)) {
                return false;
            }
            // If the two sides differ in supervisor or monitoring, the differing bits must contain
            // both supervisor and monitoring.
            if (   (LicenseType.isSupervisor(mask1) != LicenseType.isSupervisor(mask2))
                    || (LicenseType.isMonitoring(mask1) != LicenseType.isMonitoring(mask2))) {
                if (   !(LicenseType.isSupervisor(resMask)
                        && LicenseType.isMonitoring(resMask)) ) {
                    return false;
                }
            }
        } 
        else if (LicenseType.isExpeditor(mask1) || LicenseType.isExpeditor(mask2)) {
            // expeditor licenses never combine with trading
            if (LicenseType.isTrading(mask1) || LicenseType.isTrading(mask2)) {
                return false;
            }
            if (( LicenseType.isExpeditor(mask1) != LicenseType.isExpeditor(mask2))
                    || (LicenseType.isMonitoring(mask1) != LicenseType.isMonitoring(mask2))) {
                // A mismatch is allowed when the differing bits hold expeditor together with
                // monitoring or with OMK.
                if (   !(LicenseType.isExpeditor(resMask)
                        && LicenseType.isMonitoring(resMask)) ) {
                    if (!(LicenseType.isExpeditor(resMask)
                            && LicenseType.isOmk(resMask)) ) {
                    	return false;
                    }
                }
            }
        } 
        else {
            // For all other types, both sides must agree on the Android bit.
            boolean isAndroid1 = isAndroid();
            boolean isAndroid2 = LicenseType.isAndroid(LicenseType.fromId(licenseId)) ;
            if ( ((isAndroid1 && !isAndroid2) || (!isAndroid1 && isAndroid2)) ) {
                return false;
            }
        }
        
        return true;
    }
	
    @Override
    public Iterator<Integer> iterator() {
        return _licenseIds.iterator();
    }
    
    public final boolean isTrading() {
		return LicenseType.isTrading(mask());
	}
    
    public final boolean isMonitoring() {
		return LicenseType.isMonitoring(mask());
	}
    
    public final boolean isAndroid() {
		return LicenseType.isAndroid(mask());
	}
    
    public final boolean isSupervisor() {
		return LicenseType.isSupervisor(mask());
	}
    
    public final boolean isEducation() {
		return LicenseType.isEducation(mask());
	}
    
    public final boolean isExpeditor() {
		return LicenseType.isExpeditor(mask());
	}
    
    public final boolean isSmartlook() {
		return LicenseType.isSmartlook(mask());
	}

    public final boolean isOmk() {
		return LicenseType.isOmk(mask());
	}
    
    public final int mask() {
		int mask = 0;
		// Each id adds its type bits, so an empty bundle gives 0.
		for (Integer id : _licenseIds)
			mask |= LicenseType.fromId(id);
		return mask;
	}
}
