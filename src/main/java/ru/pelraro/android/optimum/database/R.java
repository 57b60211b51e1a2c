package ru.pelraro.android.optimum.database;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name=2131689858;
        public static final int license_type_education=2131690664;
        public static final int license_type_monitoring=2131690665;
        public static final int license_type_recognition=2131690666;
        public static final int license_type_service=2131690667;
        public static final int license_type_supervisor=2131690668;
        public static final int license_type_trading=2131690669;
        private string() {}
    }
    public static final class array {
        public static final int license_types=2130903051;
        private array() {}
    }
}
