package ru.pelraro.android.optimum.gps.core;

public final class R {
    private R() {

    }

    public static final class string {

        public static final int app_name = 0x7f0f0182;

        private string() {

        }
    }
}
