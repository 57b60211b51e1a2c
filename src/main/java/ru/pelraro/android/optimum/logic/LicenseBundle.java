/*
 * Holds an ordered list of license ids without duplicates, plus a display name; the first id is
 * treated as the master license type. Capability checks OR together the type bits that
 * LicenseType.fromId derives from each id into a mask and test bits in it. Equality also compares
 * masks, so bundles with different ids but the same combined type are equal. Bundles can be parsed
 * from and written to semicolon-separated text.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import ru.pelraro.android.optimum.common.Convert;

public class LicenseBundle implements Iterable<Integer> {
    private ArrayList<Integer> _licenseIds;
    private String _name;

    public LicenseBundle(int licenseId) {
        _licenseIds = new ArrayList<Integer>(3);
        _name = "";

        add(licenseId);
    }

    public LicenseBundle(String text) {
        _licenseIds = new ArrayList<Integer>(3);
        _name = "";

        // Each piece between semicolons becomes an id; the trailing semicolon written by asText
        // adds no extra piece, since split drops trailing empty strings.
        for (String number : text.split(";")) {
            add(Convert.toInteger(number));
        }
    }

    public LicenseBundle(Collection<Integer> licenseIds) {
        _licenseIds = new ArrayList<Integer>(3);
        _name = "";

        for (int licenseId : licenseIds) {
            add(licenseId);
        }
    }

    public int getMasterLicenseType() {
        // Throws IndexOutOfBoundsException on an empty bundle, for example after clear().
        return _licenseIds.get(0);
    }

    public void setMasterLicenseType(int value) {
        _licenseIds.set(0, value);
    }

    public void activate(int licenseId) {
        add(licenseId);
    }

    public void deactivate(int licenseId) {
        // Boxing selects remove(Object), which removes the value rather than the element at that
        // index.
        _licenseIds.remove(new Integer(licenseId));
    }

    public void clear() {
        _licenseIds.clear();
    }

    /**
     * Every id is followed by a semicolon, so ids 5 and 7 give "5;7;".
     */
    public String asText() {
        StringBuilder b = new StringBuilder();

        for (int license : _licenseIds) {
            b.append(license);
            b.append(';');
        }

        return b.toString();
    }

    @Override
    public String toString() {
        return _name;
    }

    @Override
    public boolean equals(Object object) {
        // Only the combined mask is compared; names and id order are ignored.
        return object == this
                || (object != null
                && object.getClass() == this.getClass()
                && (mask() == ((LicenseBundle) object).mask()));
    }

    public final int size() {
        return _licenseIds.size();
    }

    /**
     * Returns a copy with the id added, or null when the bundle and the new id differ in being
     * Android-only; this bundle is left unchanged.
     */
    public LicenseBundle combine(int licenseId) {
        LicenseBundle bundle = null;

        if (canCombine(licenseId)) {
            bundle = new LicenseBundle(_licenseIds);
            bundle.add(licenseId);
        }

        return bundle;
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

    public void setName(String value) {
        _name = value;
    }

    private void add(int licenseId) {
        if (!_licenseIds.contains(licenseId)) {
            _licenseIds.add(licenseId);
        }
    }

    private boolean canCombine(int anotherId) {
        final boolean temp1 = LicenseType.isAndroidOnly(mask());
        final boolean temp2 = LicenseType.isAndroidOnly(LicenseType.fromId(anotherId));

        // Combining is allowed when both are Android-only or neither is.
        return temp1 && temp2 ||
                !temp1 && !temp2;
    }

    /**
     * Example: ids 116001 and 102001 map to 16 and 2, giving mask 18.
     */
    public final int mask() {
        int result = 0;
        for (int licenseId : _licenseIds) {
            result |= LicenseType.fromId(licenseId);
        }

        return result;
    }
}
