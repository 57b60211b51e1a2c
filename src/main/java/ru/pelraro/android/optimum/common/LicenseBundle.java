/*
 * Keeps an ordered, duplicate-free list of license ids and answers questions about the license
 * type bits they add up to. mask() turns each id into type bits with LicenseType.fromId and ORs
 * them together. Every is... query, equals and the combine check work on that combined mask rather
 * than on the ids. combine returns a new bundle only when canCombine accepts the extra id.
 */
package ru.pelraro.android.optimum.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import ru.pelraro.android.optimum.common.util.Convert;

// Group of licenses for user convenience - user doesn't have to care
// about license type/id.
public class LicenseBundle implements Iterable<Integer> {
    /**
     * The list field is initialized before this body runs, so add can be used here, and this id
     * becomes the first entry.
     */
    public LicenseBundle(int licenseId) {
        add(licenseId);
    }

    /**
     * Splits on ';' and skips empty pieces, so the trailing ';' that asText writes, or an empty
     * string, adds nothing; each other piece goes through Convert.toInteger and add.
     */
    public LicenseBundle(String values) {
        for (String licenseId : values.split(";")) {
            if (!licenseId.isEmpty()) {
                add(Convert.toInteger(licenseId));
            }
        }
    }

    public LicenseBundle(Collection<Integer> collection) {
        for (Integer licenseId : collection) {
            add(licenseId);
        }
    }

    /**
     * Returns the first stored id; on an empty bundle ArrayList.get(0) throws
     * IndexOutOfBoundsException.
     */
    public int getMasterLicenseType() {
        return _licenseIds.get(0);
    }

    /**
     * Overwrites the first id in place, without the duplicate check that add performs, and needs
     * at least one id present.
     */
    public void setMasterLicenseType(int licenseId) {
        _licenseIds.set(0, licenseId);
    }

    public void activate(int licenseId) {
        add(licenseId);
    }

    public void deactivate(int licenseId) {
        // Boxing to Integer makes ArrayList remove the matching value rather than the element at
        // that index; an absent id leaves the list unchanged.
        _licenseIds.remove(new Integer(licenseId));
    }

    public void clear() {
        _licenseIds.clear();
    }

    /**
     * Each id is followed by ';', so ids 3 and 4 give "3;4;" and an empty bundle gives ""; the
     * String constructor reads this form back.
     */
    public String asText() {
        StringBuilder builder = new StringBuilder();

        for (Integer licenseId : _licenseIds) {
            builder.append(licenseId.intValue());
            builder.append(';');
        }

        return builder.toString();
    }

    @Override
    public String toString() {
        return _name;
    }

    /**
     * Two bundles are equal when their combined masks match, even if they hold different ids.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;

        if (other != null && other.getClass() == getClass()) {
            LicenseBundle bundle = (LicenseBundle) other;

            return (mask() == bundle.mask());
        }

        return false;
    }

    public final int size() {
        return _licenseIds.size();
    }

    /**
     * Returns a copy with the id appended, or null when canCombine rejects it; this bundle is left
     * unchanged.
     */
    public LicenseBundle combine(int licenseId) {
        LicenseBundle combined = null;

        if (canCombine(licenseId)) {
            combined = new LicenseBundle(_licenseIds);
            combined.add(licenseId);
        }

        return combined;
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

    public final boolean isRecognition() {
        return LicenseType.isRecognition(mask());
    }
    public final boolean isRecognitionWithoutSuperAndTrading(){
    	return LicenseType.isRecognition(mask())
    			&& !LicenseType.isTrading(mask())
    			&& !LicenseType.isSupervisor(mask());
    }
    

    public void setName(String name) {
        _name = name;
    }

    /**
     * Preserves insertion order, so the first id added stays at index 0, the one
     * getMasterLicenseType returns.
     */
    private void add(int licenseId) {
        if (!_licenseIds.contains(licenseId)) {
            _licenseIds.add(licenseId);
        }
    }

    /**
     * lhs is this bundle's mask and rhs the new id's type bits. With a supervisor on either side,
     * neither side may be trading. The pair is then accepted when both agree on supervisor and
     * monitoring, when they differ in both, or when either side has education or recognition.
     * Without a supervisor, only agreement on the Android bit counts.
     */
    private boolean canCombine(int licenseId) {
        boolean combined = false;

        int lhs = mask();
        int rhs = LicenseType.fromId(licenseId);

        if (LicenseType.isSupervisor(lhs) || LicenseType.isSupervisor(rhs)) {
            //
            // Supervisor licenses cannot hold trading functions.
            // Supervisor and trading is a dirty mix.
            //
            if (!LicenseType.isTrading(lhs) && !LicenseType.isTrading(rhs)) {
                //
                // So you can mix supervisor monitoring, supervisor education
                // and trade monitoring, trade education.
                // And you can mix trade education and supervisor monitoring.
                //
                if ((LicenseType.isSupervisor(lhs) == LicenseType
                    .isSupervisor(rhs))
                    && (LicenseType.isMonitoring(lhs) == LicenseType
                            .isMonitoring(rhs))) {
                    combined = true;
                } else {
                    // XOR keeps only the bits on which the sides differ; lhs 0x40 and rhs 0x02
                    // give 0x42, which has both the supervisor and monitoring bits, so the pair is
                    // accepted.
                    int flags = lhs ^ rhs;
                    if (LicenseType.isSupervisor(flags)
                        && LicenseType.isMonitoring(flags)) {
                        combined = true;
                    } else if (LicenseType.isEducation(lhs)
                            || LicenseType.isEducation(rhs)) {
                        combined = true;
                    } else if (LicenseType.isRecognition(lhs)
                            || LicenseType.isRecognition(rhs)) {
                        combined = true;
                    }
                }
            }
        } else {
        	// Android license can be combined only with other android licenses
            boolean androidLhs = LicenseType.isAndroid(mask());
            boolean androidRhs = LicenseType
                    .isAndroid(LicenseType.fromId(licenseId));

            // Accepted when both sides have the Android bit or neither does.
            if ((androidLhs && androidRhs) || (!androidLhs && !androidRhs)) {
                combined = true;
            }
        }

        return combined;
    }

    /**
     * ORs the type bits of every id; id 116001 maps to 0x10, the Android bit, and an empty bundle
     * gives 0.
     */
    public final int mask() {
        int mask = 0;

        for (Integer licenseId : _licenseIds) {
            mask |= LicenseType.fromId(licenseId);
        }

        return mask;
    }
    
    private ArrayList<Integer> _licenseIds = new ArrayList<>(3);
    private String _name = "";
}
