package ru.pelraro.optimum;

import ru.pelraro.optimum.integrity.GroupIntegrityMode;

/**
 * Application data integrity policy
 */
public enum GroupIntegrityPolicy {
    /**
     * Each constant maps to the integrity mode of the same name.
     */
    DEFAULT {
        @Override
        GroupIntegrityMode toMode() {
            return GroupIntegrityMode.DEFAULT;
        }
    },
    GROUP_ENTIRELY {
        @Override
        GroupIntegrityMode toMode() {
            return GroupIntegrityMode.GROUP_ENTIRELY;
        }
    };


    /**
     * Maps this policy to the corresponding internal mode.
     */
    abstract GroupIntegrityMode toMode();
}
