/*
 * Static launchers that open each kind of dialog fragment for a calling fragment, so callers
 * supply only the parent, a request code and a Bundle filled with DialogParam keys. Every launcher
 * builds the dialog from the Bundle and registers the parent as target fragment with the request
 * code. It then adds the dialog to the parent's fragment manager under a fixed tag. The dialogs in
 * this package report back through the target's onActivityResult with that same code. The waiting
 * dialog is the one case with a matching teardown call, which finds it again by its tag.
 */
package ru.pelraro.android.optimum.core.dialogs;

import ru.pelraro.android.optimum.baseui.dialog.StringEditDialogFragment;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Диалоги для фрагментов. Основной смысл этого класса в сокрытии деталей вызова диалогового фрагмента -
 * имя класса фрагмента и тэг. Входные параметры :
 * 1 - фрагмент из которого вызывается диалог,
 * 2 - код возврата,
 * 3 - набор параметров для настройки диалога
 */
public class DialogsFragment {

	/**
	 * Тэг диалога ожидания
	 */
	public static final String TAG_WAITING_DIALOG = "WaitingDialogFragment";	

    /**
     * Bundle keys for passing dialog parameters.
     */
    public class DialogParam {
        // общие
        public static final String TITLE = "title";
        /**
         * When both TITLE_RESID and TITLE are present, the dialogs shown here read the resource id
         * and ignore the literal title.
         */
        public static final String TITLE_RESID = "title_resid";
        public static final String MESSAGE = "message";
        public static final String MESSAGE_RESID = "message_resid";
        public static final String CANCELABLE = "cancelable";
        public static final String ICON_RESID = "icon_resid";
        public static final String BUTTON_POSITIVE_RESID = "button_positive_resid";
        public static final String BUTTON_NEGATIVE_RESID = "button_negative_resid";
        public static final String BUTTON_NEUTRAL_RESID = "button_neutral_resid";

        public static final String READ_ONLY = "read_only";
        public static final String STRING_VALUE = "string_value";
        public static final String BOOLEAN_VALUE = "boolean_value";
        
        public static final String SHOW_CLEAR_BUTTON = "show_clear_button";
        public static final String CLEAR_BUTTON_TITLE = "clear_button_title";
        
        // один выбор из списка
        public static final String IVALUE_LIST = "string_list";
        public static final String SELECTED_POSITION = "selected_position";
        
        public static final String NUMBER_VALUE = "number_value";
        /**
         * DoubleEditDialogFragment reads this key as the initial value and writes it back as the
         * result. It is absent from the result when the entry was empty or could not be parsed.
         */
        public static final String DOUBLE_VALUE = "double_value";
        public static final String HINT_RESID = "hint_resid";
        public static final String HINT = "hint";
        public static final String MAX_LENGTH = "max_length";

        public static final String HAS_CHOICE_MODE = "has_choice_mode";

        public static final String DATE_VALUE = "date_value";
        public static final String DATE_FROM_VALUE = "date_from_value";
        public static final String DATE_TO_VALUE = "date_to_value";
        public static final String DATE_MIN_VALUE = "date_min_value";
        public static final String DATE_MAX_VALUE = "date_max_value";
        public static final String ALLOWED_DAYS_OF_WEEK = "allowed_days_of_week";
        public static final String SELECTED_LIST = "selected_list";
        public static final String SELECTED_MAX_COUNT = "selected_max_count";
        public static final String IS_QUICK_MODE = "is_quick_mode";
        /**
         * This is the input list of FilesListDialogFragment; the edited list comes back under
         * STRING_ARRAY instead. Keys that share a string value would overwrite each other in the
         * same Bundle, so a new key needs a distinct value.
         */
        public static final String STRING_ARRAY_LIST = "string_array_list";
        public static final String DATE_WITH_TIME = "date_with_time";
        public static final String STRING_ARRAY = "string_array";
        public static final String DOUBLE_ARRAY = "double_array";
    }

	/**
	 * Unlike the launchers that call show(), this one and twoButtonDialog build the transaction by
	 * hand and commit it with commitAllowingStateLoss. They therefore do not throw when called
	 * after the parent's state has been saved, but the dialog can then be lost if the activity is
	 * recreated.
	 */
	public static void oneButtonDialog(Fragment parent, int code, Bundle initValues)	{
		Fragment df = OneButtonDialogFragment.newInstance(initValues);
		df.setTargetFragment(parent, code);
		FragmentTransaction ft = parent.getFragmentManager().beginTransaction();
		ft.add(df, "OneButtonDialogFragment");
		ft.commitAllowingStateLoss();
	}
	public static void twoButtonDialog(Fragment parent, int code, Bundle initValues) {
		Fragment df = TwoButtonDialogFragment.newInstance(initValues);
		df.setTargetFragment(parent, code);
		FragmentTransaction ft = parent.getFragmentManager().beginTransaction();
		ft.add(df, "TwoButtonDialogFragment");
		ft.commitAllowingStateLoss();
	}
	/**
	 * From here on the launchers use DialogFragment.show, which commits normally, so calling them
	 * after the parent has saved its state throws IllegalStateException.
	 */
	public static void threeButtonDialog(Fragment parent, int code,	Bundle initValues) {
		ThreeButtonDialogFragment df = ThreeButtonDialogFragment.newInstance(initValues);
		df.setTargetFragment(parent, code);
		df.show(parent.getFragmentManager(), "ThreeButtonDialogFragment");
	}
	public static void singleChoiceDialog(Fragment parent,
			int code, Bundle initValues) {
		SingleChoiceDialogFragment df =
			SingleChoiceDialogFragment.newInstance(initValues);
		df.setTargetFragment(parent, code);
		df.show(parent.getFragmentManager(), "SingleChoiceDialogFragment");
	}

    /**
     * Вызов диалога ввода строки.
     *
     * @param parent     - фрагмент, который вызывает диалог
     * @param code       - код запроса
     * @param initValues - набор параметров
     */
	public static void stringEditDialog(Fragment parent, int code, Bundle initValues) {
		StringEditDialogFragment df =
			StringEditDialogFragment.newInstance(initValues);
		df.setTargetFragment(parent, code);
		df.show(parent.getFragmentManager(), "StringEditDialogFragment");
	}
	public static void textEditDialog(Fragment parent, int code, Bundle initValues)	{
		TextEditDialogFragment df =
			TextEditDialogFragment.newInstance(initValues);
		df.setTargetFragment(parent, code);
		df.show(parent.getFragmentManager(), "TextEditDialogFragment");
	}
	public static void numberEditDialog(Fragment parent, int code, Bundle initValues) {
		NumberEditDialogFragment df =
			NumberEditDialogFragment.newInstance(initValues);
		df.setTargetFragment(parent, code);
		df.show(parent.getFragmentManager(), "NumberEditDialogFragment");
	}
	public static void doubleEditDialog(Fragment parent, int code, Bundle initValues) {
		DoubleEditDialogFragment df =
			DoubleEditDialogFragment.newInstance(initValues);
		df.setTargetFragment(parent, code);
		df.show(parent.getFragmentManager(), "DoubleEditDialogFragment");
	}
	public static void timeDialog(Fragment parent, int code, Bundle initValues)	{
		TimePickerDialogFragment df =
			TimePickerDialogFragment.newInstance(initValues);
		df.setTargetFragment(parent, code);
		df.show(parent.getFragmentManager(), "TimePickerDialogFragment");
	}
	public static void calendarDialog(Fragment parent, int code, Bundle initValues) {
		CalendarDialogFragment df =
				CalendarDialogFragment.newInstance(initValues);
		df.setTargetFragment(parent, code);
		df.show(parent.getFragmentManager(), "CalendarDialogFragment");
	}
	public static void calendarPeriodDialog(Fragment parent, int code, Bundle initValues) {
		CalendarPeriodDialogFragment df =
			CalendarPeriodDialogFragment.newInstance(initValues);
		df.setTargetFragment(parent, code);
		df.show(parent.getFragmentManager(), "CalendarPeriodDialogFragment");
	}
	public static void multiChoiceDialog(Fragment parent, int code, Bundle initValues) {
		MultiChoiceDialogFragment df =
			MultiChoiceDialogFragment.newInstance(initValues);
		df.setTargetFragment(parent, code);
		df.show(parent.getFragmentManager(), "MultiChoiceDialogFragment");
	}
	public static void stringArrayShowDialog(Fragment parent, int code, Bundle initValues) {
		StringArrayShowDialog df =
			StringArrayShowDialog.newInstance(initValues);
		df.setTargetFragment(parent, code);
		df.show(parent.getFragmentManager(), "StringArrayShowDialog");
	}
	public static void filesListDialog(Fragment parent, int code, Bundle initValues) {
		FilesListDialogFragment df =
				FilesListDialogFragment.newInstance(initValues);
		df.setTargetFragment(parent, code);
		df.show(parent.getFragmentManager(), "FilesListDialogFragment");
	}
	/**
	 * Returns the dialog so the caller can keep a reference and dismiss it directly instead of
	 * going through dismissWaitingDialog's tag lookup.
	 */
	public static WaitDialogFragment waitingDialog(Fragment parent,
			int code, Bundle initValues) {
		WaitDialogFragment df =
			WaitDialogFragment.newInstance(initValues);
		df.setTargetFragment(parent, code);
		df.show(parent.getFragmentManager(), TAG_WAITING_DIALOG);
		return df;
	}
	/**
	 * Looks the waiting dialog up by TAG_WAITING_DIALOG and reports whether it was dismissed. For
	 * a dialog opened with code 5, passing 5 or 0 dismisses it and returns true, and passing 3
	 * leaves it open and returns false. With no waiting dialog present the result is false.
	 */
	public static boolean dismissWaitingDialog(Fragment parent, int code) {
		DialogFragment df =
			(DialogFragment)
			parent.getFragmentManager().findFragmentByTag(TAG_WAITING_DIALOG);
		if (df != null){
			// A non-positive code acts as a wildcard. The equality check is reached only for
			// positive codes, so a dialog opened with code 0 or less can be closed here only
			// through the wildcard branch.
			if ((code <= 0) ||
					(df.getTargetRequestCode() == code)){
				df.dismiss();
				return true;
			}
		}
		return false;		
	}

    /**
     * Вызов диалога ввода пароля.
     *
     * @param parent     - фрагмент, который вызывает диалог
     * @param code       - код запроса
     * @param initValues - набор параметров
     */
    public static void passwordEnterDialog(Fragment parent, int code, Bundle initValues) {
        // A null Bundle is replaced so the flag can still be added; a non-null one is the caller's
        // own object and gets the flag written into it.
        if (initValues == null) {
            initValues = new Bundle();
        }
        // The flag uses a literal key rather than a DialogParam constant, so the code that reads
        // it must use the same literal.
        initValues.putBoolean("IS_PASSWORD", true);
        stringEditDialog(parent, code, initValues);
    }
}
