/*
 * Returns a list that always starts with a fixed code. It gains a second code only when a class
 * found by name exposes a public static final int field TYPE; any reflective lookup failure is
 * swallowed, leaving one code.
 */
package ru.pelraro.optimum.sync;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;

class LicenseCodes {
    static Collection<Integer> collectLicenseCodes() {
        ArrayList<Integer> codes = new ArrayList<>(2);
        codes.add(644001);
        // Optional license type, looked up reflectively
        try {
            Class<?> license = Class.forName("ru.pelraro.optimum.License");
            Field typeField = license.getField("TYPE");
            int fieldMods = typeField.getModifiers();
            // Static is required because getInt is called with a null instance.
            if (Modifier.isStatic(fieldMods) && Modifier.isFinal(fieldMods))
                if (typeField.getType() == int.class)
                    codes.add(typeField.getInt(null));
        } catch (IllegalAccessException | NoSuchFieldException | ClassNotFoundException ignored) {
        }
        return codes;
    }
}
