/*
 * Metadata shared by packets being written and packets being read, with the packet type encoded as
 * an int code.
 */
package ru.pelraro.optimum.cache;

import androidx.annotation.NonNull;

public interface PacketMeta {

    int getLength();

    int getChecksumValue();

    @NonNull
    PacketType getType();

    enum PacketType {
        PARTIAL(0),
        FULL(1);

        private final int code;

        PacketType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Codes other than 0 and 1 return null instead of throwing, so callers must check the
         * result.
         */
        public static PacketType fromCode(int code) {
            switch (code) {
                case 0:
                    return PARTIAL;
                case 1:
                    return FULL;
            }
            return null;
        }

    }

}
