package ru.pelraro.android.optimum.printing.printing;

/**
 * Helper class for resources identification in this library.
 */
public final class R {

    private R() {
    }

    public static final class styleable {
        public static final int[] zxing_camera_preview = {R.attr.zxing_framing_rect_height, R.attr.zxing_framing_rect_width, R.attr.zxing_preview_scaling_strategy, R.attr.zxing_use_texture_view};

        private styleable() {
        }

        public static final int zxing_camera_preview_zxing_framing_rect_height = 0;
        public static final int zxing_camera_preview_zxing_framing_rect_width = 1;
        public static final int zxing_camera_preview_zxing_preview_scaling_strategy = 2;
        public static final int zxing_camera_preview_zxing_use_texture_view = 3;

        public static final int[] zxing_finder = {R.attr.zxing_possible_result_points, R.attr.zxing_result_view, R.attr.zxing_viewfinder_laser, R.attr.zxing_viewfinder_mask};
        public static final int zxing_finder_zxing_possible_result_points = 0;
        public static final int zxing_finder_zxing_result_view = 1;
        public static final int zxing_finder_zxing_viewfinder_laser = 2;
        public static final int zxing_finder_zxing_viewfinder_mask = 3;


        public static final int[] zxing_view = {R.attr.zxing_scanner_layout};
        public static final int zxing_view_zxing_scanner_layout = 0;

    }

    public static final class style {
        public static final int zxing_CaptureTheme = 0x7f1001de;


        private style() {
        }
    }


    public static final class string {

        public static final int zxing_app_name = 0x7f0f0ab2;
        public static final int zxing_button_ok = 0x7f0f0ab3;
        public static final int zxing_msg_camera_framework_bug = 0x7f0f0ab4;
        public static final int zxing_msg_default_status = 0x7f0f0ab5;

        public static final int printing_account_correspondent = 0x7f0f078b;
        public static final int printing_account_payment = 0x7f0f078c;
        public static final int printing_bik = 0x7f0f078d;

        public static final int printing_process = 0x7f0f0795;

        public static final int pref_printer_quality_normal = 0x7f0f073c;
        public static final int pref_printer_quality_high = 0x7f0f0739;
        public static final int pref_printer_quality_low = 0x7f0f073b;

        public static final int pref_printer_interval_max = 0x7f0f072f;
        public static final int pref_printer_interval_min = 0x7f0f0730;
        public static final int pref_printer_interval_normal = 0x7f0f0731;
        public static final int pref_printer_interval_fast = 0x7f0f072d;
        public static final int pref_printer_interval_small_super = 0x7f0f0733;
        public static final int pref_printer_interval_small_very = 0x7f0f0734;
        public static final int pref_printer_interval_small = 0x7f0f0732;

        public static final int not_set = 0x7f0f0603;

        public static final int printing_in = 0x7f0f0791;

        public static final int printing_inn = 0x7f0f0792;

        public static final int printing_telephone = 0x7f0f0796;

        private string() {
        }

    }

    public static final class raw {
        private raw() {
        }

        public static final int zxing_beep = 0x7f0e0016;
    }


    public static final class layout {

        public static final int zxing_barcode_scanner = 0x7f0b0172;

        public static final int zxing_capture = 0x7f0b0173;

        private layout() {
        }

    }

    public static final class id {
        private id() {
        }

        public static final int zxing_decode = 0x7f09039c;

        public static final int zxing_decode_failed = 0x7f09039d;

        public static final int zxing_decode_succeeded = 0x7f09039e;

        public static final int zxing_barcode_surface = 0x7f09039a;

        public static final int zxing_back_button = 0x7f090398;

        public static final int zxing_prewiew_size_ready = 0x7f0903a1;

        public static final int zxing_preview_failed = 0x7f0903a0;

        public static final int zxing_possible_result_points = 0x7f09039f;

        public static final int zxing_camera_error = 0x7f09039b;

        public static final int zxing_viewfinder_view = 0x7f0903a3;

        public static final int zxing_status_view = 0x7f0903a2;

        public static final int zxing_barcode_scanner = 0x7f090399;

        public static final int fitCenter = 0x7f090192;
        public static final int fitXY = 0x7f090193;
        public static final int centerCrop = 0x7f0900dd;
    }

    public static final class color {


        public static final int zxing_custom_viewfinder_laser = 0x7f0600a1;

        public static final int zxing_result_view = 0x7f0600a4;

        public static final int zxing_viewfinder_laser = 0x7f0600a7;

        public static final int zxing_custom_possible_result_points = 0x7f06009f;

        public static final int zxing_possible_result_points = 0x7f0600a3;

        public static final int zxing_transparent = 0x7f0600a6;

        public static final int zxing_viewfinder_mask = 0x7f0600a8;

        public static final int zxing_status_text = 0x7f0600a5;

        public static final int zxing_custom_result_view = 0x7f0600a0;

        public static final int zxing_custom_viewfinder_mask = 0x7f0600a2;

        private color() {
        }

    }

    public static final class attr {
        private attr() {
        }

        public static final int zxing_framing_rect_height = 0x7f040224;

        public static final int zxing_framing_rect_width = 0x7f040225;

        public static final int zxing_preview_scaling_strategy = 0x7f040227;

        public static final int zxing_use_texture_view = 0x7f04022a;


        public static final int zxing_possible_result_points = 0x7f040226;

        public static final int zxing_result_view = 0x7f040228;

        public static final int zxing_viewfinder_laser = 0x7f04022b;

        public static final int zxing_viewfinder_mask = 0x7f04022c;


        public static final int zxing_scanner_layout = 0x7f040229;
    }

}
