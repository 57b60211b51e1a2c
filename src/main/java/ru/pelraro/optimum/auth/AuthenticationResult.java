/*
 * Maps numeric server result codes to Code constants and describes an outcome as a required code
 * plus an optional user-facing error. Only constants built with a number can be found by that
 * number.
 */
package ru.pelraro.optimum.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * Результат аутентификации - доступ пользователя либо ошибка.
 */
public interface AuthenticationResult {
    /**
     * Код.
     */
    enum Code {
        SUCCESS(0),
        INVALID_CREDENTIALS(1),
        INVALID_SERVER_CONFIGURATION(2),
        ERROR(3),
        UNHANDLED_PLUGIN_EXCEPTION_ERROR(4),
        UNHANDLED_EXCEPTION_ERROR(5),
        DISABLED(8),
        FAIL,
        OFFLINE_NOTEXISTS,
        OFFLINE_DENIED,
        OFFLINE_EXPIRED;

        /**
         * Filled once by the static block below. Java initializes the enum constants before later
         * static fields, so values() is complete at that point.
         */
        private static final HashMap<Integer, Code> codesByServerCode = new HashMap<>(values().length);

        static {
            for (Code code : values()) {
                // MIN_VALUE marks constants built by the no-argument constructor, so FAIL and the
                // OFFLINE_ codes never come back from fromServerCode.
                if (code.serverCode != Integer.MIN_VALUE) {
                    codesByServerCode.put(code.serverCode, code);
                }
            }
        }

        private final int serverCode;

        Code(int errorCode) {
            this.serverCode = errorCode;
        }

        Code() {
            this(Integer.MIN_VALUE);
        }

        /**
         * Returns null for any number without a constant, for example 6 or 7.
         */
        public static Code fromServerCode(int code) {
            return codesByServerCode.get(code);
        }
    }

    /**
     * Получение кода результата аутентификации.
     *
     * @return код
     */
    @NonNull
    Code getCode();

    /**
     * Получение сообщения об ошибке аутентификации.
     *
     * @return сообщение об ошибке, либо {@code null} если отсутствует
     */
    @Nullable
    UserError getUserError();
}
