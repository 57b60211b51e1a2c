/*
 * Static helpers that build each dialog fragment from a parameters Bundle, attach a result target
 * and show it under a fixed tag. Fragment overloads call setTargetFragment with the request code
 * and show through that fragment's FragmentManager. Activity overloads keep the request code on
 * the BaseDialogFragment through setTargetActivityRequestCode and show through the activity's
 * support FragmentManager. The dismiss helpers look dialogs up with findFragmentByTag, so a
 * dismiss works only with the same tag and the same manager that were used to show the dialog. The
 * nested DialogParam holds the Bundle key strings these dialogs read and write.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class DialogsFragment {

    /**
     * Shared by waitingDialog and dismissWaitingDialog; the dismiss lookup finds a waiting dialog
     * only when it was shown under this exact tag.
     */
    public static final String TAG_WAITING_DIALOG = "WaitingDialogFragment";

    /**
     * The request code becomes the fragment's target request code, which the dismiss helpers later
     * compare against.
     */
    public static void oneButtonDialog(Fragment fragment, int requestCode, Bundle dialog_params) {
        DialogFragment d = OneButtonDialogFragment.newInstance(dialog_params);
        d.setTargetFragment(fragment, requestCode);
        d.show(fragment.getFragmentManager(), "OneButtonDialogFragment");
    }

    /**
     * No target fragment is set here, so the request code is kept with
     * setTargetActivityRequestCode; the private dismissDialog falls back to it when the target
     * request code is 0 or less.
     */
    public static void oneButtonDialog(AppCompatActivity activity, int requestCode, Bundle dialog_params) {
        BaseDialogFragment d = OneButtonDialogFragment.newInstance(dialog_params);
        d.setTargetActivityRequestCode(requestCode);
        d.show(activity.getSupportFragmentManager(), "OneButtonDialogFragment");
    }

    public static void twoButtonDialog(Fragment fragment, int requestCode, Bundle dialog_params) {
        DialogFragment d = TwoButtonDialogFragment.newInstance(dialog_params);
        d.setTargetFragment(fragment, requestCode);
        d.show(fragment.getFragmentManager(), "TwoButtonDialogFragment");
    }

    public static void twoButtonDialog(AppCompatActivity activity, int requestCode, Bundle doalog_params) {
        BaseDialogFragment d = TwoButtonDialogFragment.newInstance(doalog_params);
        d.setTargetActivityRequestCode(requestCode);
        d.show(activity.getSupportFragmentManager(), "TwoButtonDialogFragment");
    }

    public static void twoButtonWithCheckboxDialog(Fragment fragment, int requestCode, Bundle dialog_params) {
        // The factory is reached through the Companion object rather than a static method on the
        // class.
        DialogFragment d = TwoButtonWithCheckboxDialogFragment.Companion.newInstance(dialog_params);
        d.setTargetFragment(fragment, requestCode);
        d.show(fragment.getFragmentManager(),
                "TwoButtonWithCheckboxDialogFragment");
    }

    public static void twoButtonWithCheckboxDialog(AppCompatActivity activity, int requestCode, Bundle dialog_params) {
        BaseDialogFragment d = TwoButtonWithCheckboxDialogFragment.Companion.newInstance(dialog_params);
        d.setTargetActivityRequestCode(requestCode);
        d.show(activity.getSupportFragmentManager(), "TwoButtonWithCheckboxDialogFragment");
    }

    public static void threeButtonDialog(Fragment fragment, int requestCode, Bundle dialog_params) {
        DialogFragment d = ThreeButtonDialogFragment.newInstance(dialog_params);
        d.setTargetFragment(fragment, requestCode);
        d.show(fragment.getFragmentManager(), "ThreeButtonDialogFragment");
    }

    public static void threeButtonDialog(AppCompatActivity activity, int requestCode, Bundle dialog_params) {
        BaseDialogFragment d = ThreeButtonDialogFragment.newInstance(dialog_params);
        d.setTargetActivityRequestCode(requestCode);
        d.show(activity.getSupportFragmentManager(), "ThreeButtonDialogFragment");
    }

    /**
     * Show dialog with list of one choice, no buttons
     */
    public static void singleChoiceDialog(Fragment fragment, int requestCode, Bundle dialog_params) {
        DialogFragment d = SingleChoiceDialogFragment.newInstance(dialog_params);
        d.setTargetFragment(fragment, requestCode);
        d.show(fragment.getFragmentManager(), "SingleChoiceDialogFragment");
    }

    public static void singleChoiceDialog(AppCompatActivity activity, int requestCode, Bundle dialog_params) {
        BaseDialogFragment d = SingleChoiceDialogFragment.newInstance(dialog_params);
        d.setTargetActivityRequestCode(requestCode);
        d.show(activity.getSupportFragmentManager(), "SingleChoiceDialogFragment");
    }

    public static void stringEditDialog(Fragment fragment, int requestCode, Bundle dialog_params) {
        DialogFragment d = StringEditDialogFragment
                .newInstance(dialog_params);
        d.setTargetFragment(fragment, requestCode);
        d.show(fragment.getFragmentManager(), "StringEditDialogFragment");
    }

    /**
     * String edit dialog with password input.
     */
    public static void passwordEnterDialog(Fragment fragment, int requestCode, Bundle dialog_params) {
        // A null Bundle is replaced so the flag has somewhere to go; a non-null Bundle is changed
        // in place, so the caller's Bundle still holds IS_PASSWORD after the call.
        if (dialog_params == null) {
            dialog_params = new Bundle();
        }

        dialog_params.putBoolean("IS_PASSWORD", true);
        // Delegates to stringEditDialog, so the password dialog is a StringEditDialogFragment
        // shown under the "StringEditDialogFragment" tag.
        stringEditDialog(fragment, requestCode, dialog_params);
    }

    public static void textEditDialog(Fragment fragment, int requestCode, Bundle dialog_params) {
        DialogFragment d = TextEditDialogFragment.newInstance(dialog_params);
        d.setTargetFragment(fragment, requestCode);
        d.show(fragment.getFragmentManager(), "TextEditDialogFragment");
    }

    public static void numberEditDialog(Fragment fragment, int requestCode, Bundle dialog_params) {
        DialogFragment d = NumberEditDialogFragment.newInstance(dialog_params);
        d.setTargetFragment(fragment, requestCode);
        d.show(fragment.getFragmentManager(), "NumberEditDialogFragment");
    }

    public static void doubleEditDialog(Fragment fragment, int requestCode, Bundle dialog_params) {
        DialogFragment d = DoubleEditDialogFragment.newInstance(dialog_params);
        d.setTargetFragment(fragment, requestCode);
        d.show(fragment.getFragmentManager(), "DoubleEditDialogFragment");
    }

    public static void calendarDialog(Fragment fragment, int requestCode, Bundle dialog_params) {
        DialogFragment d = CalendarDialogFragment.newInstance(dialog_params);
        d.setTargetFragment(fragment, requestCode);
        d.show(fragment.getFragmentManager(), "CalendarDialogFragment");
    }

    public static void calendarPeriodDialog(Fragment fragment, int requestCode, Bundle dialog_params) {
        DialogFragment d = CalendarPeriodDialogFragment.newInstance(dialog_params);
        d.setTargetFragment(fragment, requestCode);
        d.show(fragment.getFragmentManager(), "CalendarPeriodDialogFragment");
    }

    public static void timeDialog(Fragment f, int requestCode, Bundle dialog_params) {
        DialogFragment d = TimePickerDialogFragment.newInstance(dialog_params);
        d.setTargetFragment(f, requestCode);
        d.show(f.getFragmentManager(), "TimePickerDialogFragment");
    }

    public static void multiChoiceDialog(Fragment fragment, int requestCode, Bundle dialog_params) {
        // Search is off unless the four-argument overload is used.
        multiChoiceDialog(fragment, requestCode, dialog_params, false);
    }

    public static void multiChoiceDialog(Fragment fragment, int requestCode, Bundle dialog_params, boolean withSearch) {
        // dialog_params must not be null here, because the flag is written into it before the
        // fragment is created; the caller's Bundle keeps search_enabled_key afterwards.
        dialog_params.putBoolean("search_enabled_key", withSearch);
        DialogFragment d = MultiChoiceDialogFragment.newInstance(dialog_params);
        d.setTargetFragment(fragment, requestCode);

        d.show(fragment.getFragmentManager(), "MultiChoiceDialogFragment");
    }

    public static WaitDialogFragment waitingDialog(Fragment fragment, int requestCode, Bundle arguments) {
        // The created fragment is returned so the caller can keep a handle on the dialog it
        // started.
        WaitDialogFragment d = WaitDialogFragment.newInstance(arguments);

        d.setTargetFragment(fragment, requestCode);
        d.show(fragment.getFragmentManager(), TAG_WAITING_DIALOG);
        return d;
    }

    /**
     * @param requestCode    > 0 to check request code before dismiss
     */
    public static boolean dismissWaitingDialog(Fragment targetFragment, int requestCode) {
        // Searches only the target fragment's FragmentManager, so a waiting dialog shown through
        // another manager is not found.
        DialogFragment instance = (DialogFragment) targetFragment.getFragmentManager()
                .findFragmentByTag(TAG_WAITING_DIALOG);

        if (instance != null) {
            // A requestCode of 0 or less dismisses any waiting dialog, while a positive one must
            // match. For example, with a dialog shown with code 5, passing 5 or 0 dismisses it and
            // returns true, and passing 6 leaves it open and returns false.
            if (requestCode > 0 && instance.getTargetRequestCode() != requestCode) {
                return false;
            }
            // Allowing state loss lets the dismissal go through even after the host has saved its
            // instance state, where a plain dismiss would throw.
            instance.dismissAllowingStateLoss();
            return true;
        }

        // When no waiting dialog is present, the request code is stored in the static field
        // WaitDialogFragment.InstantDissmiss, and false is still returned.
        WaitDialogFragment.InstantDissmiss = requestCode;
        return false;
    }

    public static void stringArrayShowDialog(Fragment fragment, int requestCode, Bundle dialog_params) {
        StringArrayShowDialog dialogFragment = StringArrayShowDialog.newInstance(dialog_params);
        dialogFragment.setTargetFragment(fragment, requestCode);
        dialogFragment.show(fragment.getFragmentManager(), "StringArrayShowDialog");
    }
    
    public static void dismissDialog(Fragment fragment, int requestCode) {
        // Uses the "OneButtonDialogFragment" tag, so only one-button dialogs are reached. Any
        // other dialog needs the tag overload with the tag used when it was shown, for example
        // "TwoButtonDialogFragment".
        dismissDialog(fragment, "OneButtonDialogFragment", requestCode);
    }

    public static void dismissDialog(AppCompatActivity activity, int requestCode) {
        dismissDialog(activity, "OneButtonDialogFragment", requestCode);
    }

    public static void dismissDialog(Fragment fragment,String tag, int requestCode) {
        FragmentManager fm = fragment.getFragmentManager();
        dismissDialog(fm, tag, requestCode);
    }

    public static void dismissDialog(AppCompatActivity activity, String tag, int requestCode) {
        FragmentManager fm = activity.getSupportFragmentManager();
        dismissDialog(fm, tag, requestCode);
    }

    /**
     * A missing tag does nothing. Otherwise the fragment's target request code is used, or, when
     * that is 0 or less on a BaseDialogFragment, the activity request code. The dialog is
     * dismissed only on an exact match. For example, an activity that showed a two-button dialog
     * with code 7 has no target fragment, so the lookup falls back to 7: passing 7 dismisses it
     * and passing 8 leaves it open.
     */
    private static void dismissDialog(FragmentManager fm, String tag, int requestCode) {
        DialogFragment instance = (DialogFragment) fm.findFragmentByTag(tag);

        if (instance != null) {
            int targetRequestCode = instance.getTargetRequestCode();
            if (instance instanceof BaseDialogFragment && targetRequestCode <= 0) {
                targetRequestCode = ((BaseDialogFragment)instance).getTargetActivityRequestCode();
            }

            if (targetRequestCode == requestCode) {
                instance.dismissAllowingStateLoss();
            }
        }
    }

    public static void numberPickDialog(Fragment fragment, int requestCode, Bundle dialog_params) {
        DialogFragment d = NumberPickDialogFragment
                .newInstance(dialog_params);
        d.setTargetFragment(fragment, requestCode);
        // Shown under the same tag as numberEditDialog, so dismissDialog with
        // "NumberEditDialogFragment" reaches either one and tells them apart only by request code.
        d.show(fragment.getFragmentManager(), "NumberEditDialogFragment");
    }

    public static void fourButtonDialog(Fragment fragment, int requestCode, Bundle dialog_params) {
        DialogFragment d = FourButtonDialogFragment.newInstance(dialog_params);
        d.setTargetFragment(fragment, requestCode);
        d.show(fragment.getFragmentManager(), "FourButtonDialogFragment");
    }




    /**
     * Holds only String constants, used as DialogParam.KEY without any instance of this inner
     * class.
     */
    public class DialogParam {
        public static final String IVALUE_LIST = "string_list";

        public static final String EXTRA_LIST_IMAGES = "extra_images";
        public static final String EXTRA_LIST_SUBTITLES = "extra_subtitles";

        public static final String ALLOWED_DAYS_OF_WEEK = "allowed_days_of_week";
        /**
         * int position - list position that needs to be selected
         */
        public static final String SELECTED_POSITION = "selected_position";
        public static final String SELECTED_LIST = "selected_list";
        public static final String SELECTED_MAX_COUNT = "selected_max_count";
        public static final String SELECTED_MIN_COUNT = "selected_min_count";


        public static final String ICON_RESID = "icon_resid";
        /**
         * FourButtonDialogFragment checks TITLE_RESID before TITLE, so when both are present the
         * resource string wins.
         */
        public static final String TITLE_RESID = "title_resid";
        public static final String TITLE = "title";

        /**
         * MESSAGE_RESID takes precedence over MESSAGE in the same way as the title keys.
         */
        public static final String MESSAGE_RESID = "message_resid";
        public static final String MESSAGE = "message";
        public static final String MESSAGE_AS_HTML = "message_as_html";
        /**
         * Integer res for positive button text.
         */
        public static final String BUTTON_POSITIVE_RESID = "button_positive_resid";

        /**
         * Integer res for neutral button text.
         */
        public static final String BUTTON_NEUTRAL_RESID = "button_neutral_resid";

        /**
         * Integer res for negative button text.
         */
        public static final String BUTTON_NEGATIVE_RESID = "button_negative_resid";

        /**
         * boolean
         */
        public static final String CANCELABLE = "cancelable";

        public static final String BOOLEAN_VALUE = "boolean_value";
        /**
         * int
         */
        public static final String CHECKBOX_TEXT_RESID = "checkbox_text_resid";

        /**
         * boolean
         */
        public static final String HAS_CHOICE_MODE = "has_choice_mode";
        /**
         * boolean
         */
        public static final String HAS_OTHER_VALUE = "has_other_value";
        public static final String CLEAR_BUTTON_TITLE = "clear_button_title";
        public static final String HAS_NOT_SET_VALUE = "has_not_set_value";

        /**
         * Integer
         */
        public static final String MAX_LENGTH = "max_length";

        /**
         * Double
         */
        public static final String DOUBLE_VALUE = "double_value";


        /**
         * Boolean
         */
        public static final String IS_QUICK_MODE = "is_quick_mode";
        public static final String NUMBER_VALUE = "number_value";
        public static final String SHOW_CLEAR_BUTTON = "show_clear_button";

        public static final String STRING_VALUE = "string_value";
        public static final String STRING_ARRAY = "string_array";


        /**
         * Date
         */
        public static final String DATE_VALUE = "date_value";
        public static final String DATE_WITH_TIME = "date_with_time";
        public static final String DATE_MIN_VALUE = "date_min_value";
        public static final String DATE_MAX_VALUE = "date_max_value";
        public static final String DATE_FROM_VALUE = "date_from_value";
        public static final String DATE_TO_VALUE = "date_to_value";

        public static final String DOUBLE_ARRAY = "double_array";

    }

}
