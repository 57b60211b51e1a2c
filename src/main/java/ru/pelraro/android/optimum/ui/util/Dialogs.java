/*
 * Builds ready-made Android dialogs (wait spinners, message boxes, choosers, text and number
 * editors, date, address, goto and discount editors) and connects them to the app's callback and
 * context interfaces. Most factories configure an AlertDialog.Builder and return the created
 * dialog without showing it; the void singleChooserDialog overload is the one that calls show
 * itself. The context-based overloads read their initial values from the context object, then
 * write the user's choice back through its choose, setChecked or onStringEntered methods. List
 * choosers pick a row layout from the menu-style preference. When a list is long, they add a
 * filter field, and their click listeners are wrapped so a filtered position is mapped back to an
 * index in the source list. The goto dialog keeps its last text and category in static fields
 * shared by every instance.
 */
package ru.pelraro.android.optimum.ui.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.sync.NetworkAddress;
import ru.pelraro.android.optimum.ui.ChooseDialogAdapter;
import ru.pelraro.android.optimum.ui.IChooseDialogItem;
import ru.pelraro.android.optimum.ui.common.AttributesEditor;
import ru.pelraro.android.optimum.ui.common.DatetimeDialog;
import ru.pelraro.android.optimum.ui.common.IAttributeEditorContext;
import ru.pelraro.android.optimum.ui.common.IChooserContext;
import ru.pelraro.android.optimum.ui.common.IDateChooserContext;
import ru.pelraro.android.optimum.ui.common.IIpAddressChooserContext;
import ru.pelraro.android.optimum.ui.common.IMultiChooserContext;
import ru.pelraro.android.optimum.ui.common.INumberPickerContext;
import ru.pelraro.android.optimum.ui.common.IPAddressDialog;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.common.IStringEditorContext;
import ru.pelraro.android.optimum.ui.common.IStringEditorListener;
import ru.pelraro.android.optimum.ui.common.NumberPickerDialog;
import ru.pelraro.android.optimum.ui.data.DocumentContentDataController;
import ru.pelraro.android.optimum.ui.states.IErrorContext;

/**
 * Various common dialogs
 */
public class Dialogs {

	// ///////////////////////////////////////////////////////////////////
	// ProgressDialog helpers
	// ///////////////////////////////////////////////////////////////////

	/**
	 * Creates simple not-cancelable WAIT dialog
	 */
	public static ProgressDialog createWaitDialog(Context context, String message) {
		// The anonymous subclass returns false from onSearchRequested so the search key cannot
		// open a search UI over the wait screen. With setCancelable(false) the back key does not
		// close it either, so only code holding the returned dialog can dismiss it.
		ProgressDialog progressDialog = new ProgressDialog(context) {
			@Override
			public boolean onSearchRequested() {
				return false;
			}
		};
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		return progressDialog;
	}

	/**
	 * Resolves the string resource and delegates, so the dialog is set up exactly as in the String
	 * overload.
	 */
	public static ProgressDialog createWaitDialog(Context context, int resourceId) {
		String s = context.getString(resourceId);
		return createWaitDialog(context, s);
	}

	/**
	 * Uses the generic loading-data message as the default text.
	 */
	public static ProgressDialog createWaitDialog(Context context) {
		return createWaitDialog(context, R.string.dialog_loading_data);
	}

	/*
	 * Cancelable WAIT dialog
	 */
	public static ProgressDialog createCancelableWaitDialog(Context context,
			String message, final ISimpleCallback cancelCallback) {
		// Configured like createWaitDialog, with Back still blocked, so the button added below is
		// the user's only way to close it.
		ProgressDialog progressDialog = new ProgressDialog(context) {
			@Override
			public boolean onSearchRequested() {
				return false;
			}
		};
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		// The callback runs before cancel(), so it executes while the dialog is still showing. The
		// cancel() then fires any cancel listener the caller attached. With a null callback the
		// button only closes the dialog.
		progressDialog.setButton(context.getString(R.string.btn_cancel_task),
								new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				if (cancelCallback != null) {
					cancelCallback.callback();
				}
				dialog.cancel();
			}
		});
		return progressDialog;
	}

	// ///////////////////////////////////////////////////////////////////
	// StringEditor support
	// ///////////////////////////////////////////////////////////////////

	public static Dialog createOkButtonStringDialog(Context context, final IStringEditorContext sec) {
		// The context object supplies caption, initial text, input flags and password mode, and it
		// also receives the entered text as the listener. Unlike createStringEditor, this dialog
		// has no Cancel button and accepts only a nonzero number.
		return createStringEditorOkButtonDialog(context, sec.caption(), sec.initialValue(), sec, sec.inputTypeFlags(), sec.isPassword());
	}

	/**
	 * Builds a text editor that cannot be left until a number other than zero is entered. Back is
	 * swallowed, and OK validates the text before it passes that text on to the listener and
	 * closes the dialog.
	 */
	private static Dialog createStringEditorOkButtonDialog(final Context context, String caption, 
			String initialValue, final IStringEditorListener listener, int inputTypeFlags, boolean isPassword) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View dialog = factory.inflate(R.layout.dialog, null);
		final EditText editText = (EditText) dialog.findViewById(R.id.dialog_value);
		int inputStyle = inputTypeFlags;
		if (isPassword) {
			// The password variation is OR-ed into the caller's flags. For example,
			// TYPE_CLASS_TEXT combined with isPassword gives TYPE_CLASS_TEXT |
			// TYPE_TEXT_VARIATION_PASSWORD.
			inputStyle |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		
		editText.setInputType(inputStyle);
		editText.setText(initialValue);

		// The transformation method is set explicitly in both branches, so the text is masked only
		// when isPassword is true, whatever the input flags imply.
		if (isPassword) {
			editText.setTransformationMethod(new PasswordTransformationMethod());
		} else {
			editText.setTransformationMethod(null);
		}	

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(caption);
		alertBuilder.setView(dialog);
		// The empty handler is a placeholder that makes the builder create a positive button. The
		// onShow code below looks that button up and replaces its click behaviour.
		alertBuilder.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				});
		// Consuming KEYCODE_BACK stops the dialog from being cancelled by Back. A toast asks for
		// the value instead, so entering a valid number is the only exit.
		alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			public boolean onKey(DialogInterface dialog0, int keyCode, 
					KeyEvent e) {				
				boolean eventConsumed = false;
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					// Block Cancel Button
					eventConsumed = true;
					Toaster.showShortToast(OptimumApplication.app().getApplicationContext(), OptimumApplication.app().getString(R.string.MSG_COEFF_IS_NEEDED));

				}
					
				return eventConsumed;
			}
		});

		Dialog d = alertBuilder.create();
		// The positive button exists only once the dialog is shown, hence the OnShowListener. A
		// View.OnClickListener set directly on the button replaces the dialog's built-in click
		// handling, so pressing OK no longer closes the dialog on its own. It stays open until the
		// cancel() call below.
		d.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Text that cannot be parsed leaves value at 0.0, so it is treated like an
						// entered zero. For example, "2.5" is accepted, while "0", "" and "abc"
						// keep the dialog open.
						double value = 0.0;
						String strValue = editText.getText().toString();
						
						try { 
							value = Double.parseDouble(strValue); 
						} catch (NumberFormatException e) {  
							Toaster.showShortToast(context, context.getString(R.string.MSG_COEFF_IS_NEEDED));
						}
						if(value != 0.0){
							if (listener != null){
								listener.onStringEntered(strValue);		
							}
							// The dialog closes only after the listener has received the accepted
							// text.
							dialog.cancel();
						}else{
							Toaster.showShortToast(context.getApplicationContext(), context.getString(R.string.MSG_COEFF_IS_NEEDED));
						}						
					}
				});
			}
		});
		return d;
	}

	/**
	 * Creates dialog with OK button and optional text/icon
	 */
	public static Dialog createCommonOneButtonMsgBox(Context context,
			int iconResourceId, String title, String message,
			String okButtonCaption, final ISimpleCallback okCallback) {

		// Variant with an icon. The same okCallback is bound to the OK button and to cancellation,
		// so the caller sees one outcome whether the user taps OK, presses Back or touches
		// outside.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(iconResourceId);
		builder.setMessage(message);
		builder.setPositiveButton(okButtonCaption, 
				Helper.toListener(okCallback));
		builder.setCancelable(true);
		builder.setOnCancelListener(Helper.toCancelListener(okCallback));

		return builder.create();
	}

	/**
	 * Create simple OK message box
	 */
	public static Dialog createCommonOneButtonMsgBox(Context context,
			String message, String okButtonCaption, final ISimpleCallback okCallback) {

		// Icon-less variant. okCallback runs on OK and also on cancel by Back or an outside touch,
		// and a null callback just closes the box.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(okButtonCaption, 
				Helper.toListener(okCallback));
		builder.setCancelable(true);
		builder.setOnCancelListener(Helper.toCancelListener(okCallback));

		return builder.create();
	}

	/**
	 * creates dialog with a title, a message and two buttons
	 */
	public static Dialog createCommonTwoButtonsMsgBox(Context context,
			int titleResId, String message, String mainBtnCaption,
			String cancelBtnCaption, final ISimpleCallback mainCallback,
			final ISimpleCallback cancelCallback) {

		// The title comes from a resource ID. cancelCallback is bound both to the negative button
		// and to cancellation, so Back behaves like the second button.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(titleResId);

		builder.setPositiveButton(mainBtnCaption, 
				Helper.toListener(mainCallback));

		builder.setNegativeButton(cancelBtnCaption, 
				Helper.toListener(cancelCallback));

		builder.setCancelable(true);
		builder.setOnCancelListener(Helper.toCancelListener(cancelCallback));

		return builder.create();
	}

	public static Dialog createCommonTwoButtonsMsgBox(Context context,
			String message, String mainBtnCaption,
			String cancelBtnCaption, final ISimpleCallback mainCallback,
			final ISimpleCallback cancelCallback) {

		// Same two-button layout without a title. Cancelling runs cancelCallback, the same
		// callback as the negative button.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);

		builder.setPositiveButton(mainBtnCaption, 
				Helper.toListener(mainCallback));

		builder.setNegativeButton(cancelBtnCaption, 
				Helper.toListener(cancelCallback));

		builder.setCancelable(true);
		builder.setOnCancelListener(Helper.toCancelListener(cancelCallback));

		return builder.create();
	}

	/**
	 * creates dialog with a message and 3 buttons
	 */
	public static Dialog createCommonThreeButtonsMsgBox(Context context,
			String message, String firstButtonCaption,
			String secondButtonCaption, String cancelBtnCaption,
			final ISimpleCallback firstCallback,
			final ISimpleCallback secondCallback, final ISimpleCallback cancelCallback) {

		// The first caption goes to the positive button, the second to the negative button and the
		// cancel caption to the neutral button. Cancelling by Back or an outside touch runs the
		// same cancelCallback as the neutral button.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);

		builder.setPositiveButton(firstButtonCaption, 
				Helper.toListener(firstCallback));

		builder.setNegativeButton(secondButtonCaption, 
				Helper.toListener(secondCallback));

		builder.setNeutralButton(cancelBtnCaption, 
				Helper.toListener(cancelCallback));

		builder.setCancelable(true);
		builder.setOnCancelListener(Helper.toCancelListener(cancelCallback));

		return builder.create();
	}

	/**
	 * Creates simple OK msg_box
	 */
	public static Dialog createOkMsgBox(Context context, int resourceId) {
		// Resolves the message resource and builds an OK box with no callback, so OK only
		// dismisses it.
		String s = context.getString(resourceId);
		return createOkMsgBox(context, s, null);
	}

	/**
	 * OK box with the given text and no callback.
	 */
	public static Dialog createOkMsgBox(Context context, String message) {
		return createOkMsgBox(context, message, null);
	}

	/**
	 * Simple OK message box
	 */
	public static Dialog createOkMsgBox(Context context,
			String message, final ISimpleCallback okCallback) {
		// The OK caption comes from R.string.btn_ok, and okCallback runs on OK and on cancel.
		return createCommonOneButtonMsgBox(context, message,
				context.getString(R.string.btn_ok), okCallback);
	}

	public static Dialog createOkMsgBox(Context context, int iconResourceId,
			int titleResourceId, int msgResourceId) {
		// All three texts are resolved from resources, and the callback is null, so closing the
		// box has no further effect.
		return createCommonOneButtonMsgBox(context, iconResourceId, context
				.getString(titleResourceId), context.getString(msgResourceId),
				context.getString(R.string.btn_ok), null);
	}

	/**
	 * Creates dialog with ok and cancel buttons
	 */
	public static Dialog createConfirmDialog(Context context, int titleId,
			String message, final ISimpleCallback yesCallback, final ISimpleCallback noCallback) {
		// The main button gets the OK caption and yesCallback. Cancel and Back both run
		// noCallback.
		return createCommonTwoButtonsMsgBox(context, titleId, message, context
				.getString(R.string.btn_ok), context
				.getString(R.string.btn_cancel), yesCallback, noCallback);
	}

	public static Dialog createConfirmDialog(Context context,
			String message, final ISimpleCallback yesCallback, final ISimpleCallback noCallback) {
		// Title-less confirm. Back or an outside touch runs noCallback, the same as the Cancel
		// button.
		return createCommonTwoButtonsMsgBox(context, message, context
				.getString(R.string.btn_ok), context
				.getString(R.string.btn_cancel), yesCallback, noCallback);
	}

	public static Dialog createConfirmDialog(Context context,
			int messageId, final ISimpleCallback yesCallback, final ISimpleCallback noCallback) {
		// Resolves the message resource and delegates to the title-less confirm.
		return createConfirmDialog(context, context.getString(messageId), yesCallback,
		noCallback);
	}

	public static Dialog createSaveYesNoCancelDialog(Context context,
			String message, final ISimpleCallback yesCallback,
			final ISimpleCallback noCallback, final ISimpleCallback cancelCallback) {
		// yesCallback maps to exit-with-saving, noCallback to exit-without-saving, and
		// cancelCallback to the neutral Cancel button and to Back.
		return createCommonThreeButtonsMsgBox(context, message, context
				.getString(R.string.btn_exit_with_saving), context
				.getString(R.string.btn_exit_without_saving),
				context.getString(R.string.btn_cancel), yesCallback,
				noCallback, cancelCallback);
	}

	// ///////////////////////////////////////////////////////////////////
	// IErrorContext support
	// ///////////////////////////////////////////////////////////////////

	/**
	 * Создает ErrorDialog, показывая пользователю сообщение об ошибке с заданым набором вариантов ответа
	 * 
	 * @param errorContext - контекст ошибки, содержашей в себе сообщение об ошибке и массив вариантов действий с этой ошибой
	 * @param dialogProvider - контекст, к которому относится этот диалог (после того как пользователь выберет вариант действий
	 * 	этот контекст будет просначен внуть интерфейса IErrorContext у errorContext)
	 */
	public static Dialog createErrorDialog(Context c, 
			IErrorDialogContext errorContext, IErrorContext dialogProvider) {
		// The variant count picks the message box type, and each button reports its own variant
		// index. With 2 variants, Back reports index 1, the same as the second button. With 3,
		// Back reports index 2.
		Dialog d = null;
		String msg = errorContext.getMessage();
		// Counts other than 1, 2 or 3 match no case, so d stays null and the caller receives null.
		switch(errorContext.getVariantCount()) {
		case 1:
			d = createCommonOneButtonMsgBox(c, 
					msg, errorContext.getVariantAt(0), 
					createUserChoiceCallback(errorContext, 0, dialogProvider));
			break;
		case 2:
			d = createCommonTwoButtonsMsgBox(c,
					msg, errorContext.getVariantAt(0), errorContext.getVariantAt(1), 
					createUserChoiceCallback(errorContext, 0, dialogProvider),
					createUserChoiceCallback(errorContext, 1, dialogProvider));
			break;
		case 3:
			d = createCommonThreeButtonsMsgBox(c, 
					msg, errorContext.getVariantAt(0), errorContext.getVariantAt(1),
					errorContext.getVariantAt(2), 
					createUserChoiceCallback(errorContext, 0, dialogProvider),
					createUserChoiceCallback(errorContext, 1, dialogProvider),
					createUserChoiceCallback(errorContext, 2, dialogProvider));
			break;
		}
		return d;
	}
	
	/**
	 * Binds one variant index to a callback, so each button forwards its own index together with
	 * dialogProvider to onVariantChosen.
	 */
	private static final ISimpleCallback createUserChoiceCallback(final IErrorDialogContext errorContext, 
			final int index, final IErrorContext dialogProvider) {
		return new ISimpleCallback() {
			public void callback() {
				errorContext.onVariantChosen(index, dialogProvider);
			}
		};
	}

	// ///////////////////////////////////////////////////////////////////
	// IMultiChooserContext support
	// ///////////////////////////////////////////////////////////////////

	/**
	 * Обрабатывает multi-dialog с помощью callback'ов, кторые можно передавать
	 * извне По-хорошему, надо переводить всё на IMultiChooserContext
	 */
	private static <T> AlertDialog multiChoiceDialog(Context c, String caption,
			CharSequence[] items, boolean[] checkedItems,
			DialogInterface.OnMultiChoiceClickListener listener, final ISimpleCallback exitCallback) {
		// The multi-choice list reads its initial check marks from checkedItems, and each toggle
		// goes to listener. OK and cancellation both run exitCallback, so the caller learns the
		// dialog ended either way.
		AlertDialog ad = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(caption);
		builder.setMultiChoiceItems(items, checkedItems, listener);
		builder.setPositiveButton(R.string.btn_ok,
				Helper.toListener(exitCallback));

		builder.setCancelable(true);
		builder.setOnCancelListener(Helper.toCancelListener(exitCallback));

		ad = builder.create();
		return ad;
	}

	public static AlertDialog multiChoiceDialog(Context c, final IMultiChooserContext cc,
			final ISimpleCallback exitCallback) {
		// Names and check states are copied into arrays once, when the dialog is built. Later
		// changes to the context do not update an open dialog.
		int len = cc.itemCount();

		CharSequence[] items = new CharSequence[len];
		boolean[] checkedItems = new boolean[len];

		for (int i = 0; i < len; i++) {
			items[i] = cc.itemName(i);
			checkedItems[i] = cc.checked(i);
		}

		// Each toggle is written straight back through setChecked, so the context already holds
		// the final states by the time exitCallback runs.
		DialogInterface.OnMultiChoiceClickListener listener = new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, 
					int which, boolean isChecked) {
				cc.setChecked(which, isChecked);
			}

		};

		return multiChoiceDialog(c, cc.caption(), items, checkedItems, listener,
				exitCallback);
	}

	// ///////////////////////////////////////////////////////////////////
	// IChooserContext & ArrayList support
	// ///////////////////////////////////////////////////////////////////

	public static <T> AlertDialog singleChoiceDialog(Context c, String caption,
			ArrayList<T> data,
			int checkedItem, DialogInterface.OnClickListener listener) {
		// Builds a radio-style list over data with checkedItem preselected. The dialog cannot be
		// cancelled, so it closes only when the listener dismisses it.
		AlertDialog ad = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(caption);

		SharedPreferences settings =
			OptimumApplication.app().getSharedPreferences();
		String key = c.getResources().getString(R.string.pref_key_menu_style);
		// The menu-style preference is stored as a string and defaults to "0".
		int value = Integer.parseInt(settings.getString(key, "0"));

		int layoutId = R.layout.select_dialog_singlechoice_item;
		// Style 1 picks the compact row layout, 2 the large one, and 0 or any other number the
		// normal layout.
		switch (value) {
		case 1:
			layoutId = R.layout.select_dialog_singlechoice_item_compact;
			break;
		case 2:
			layoutId = R.layout.select_dialog_singlechoice_item_large;
			break;
		case 0:
		default:
			layoutId = R.layout.select_dialog_singlechoice_item;
			break;
		}

		ArrayAdapter<T> adapter = new ArrayAdapter<T>(c, layoutId,
				data);

		// The wrapper turns the clicked row, which may be a filtered position, into the item's
		// index in data before the caller's listener runs.
		listener = createWrapper(data, listener);
		
		builder.setSingleChoiceItems(adapter,
				checkedItem, listener);
		builder.setCancelable(false);
		
		// This must run before create(), because it adds its filter field through the builder.
		makeSearchable(c, adapter, builder);
		
		ad = builder.create();

		return ad;
	}

	public static <T> AlertDialog singleChoiceDialog(Context c,
			String caption, final IChooserContext<T> cc) {
		// Dismisses first, then passes the index to the context. That index has already been
		// mapped back to cc.items() by the wrapper.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, 
					int which) {
				dialog.dismiss();
				cc.choose(which);
			}
		};
		return singleChoiceDialog(c, caption, cc.items(), cc.selection(), listener);
	}

	public static <T> AlertDialog cancelableSingleChoiceDialog(Context c,
			String caption, ArrayList<T> data, int checkedItem,
			DialogInterface.OnClickListener listener) {
		// Same list as singleChoiceDialog, but with a Cancel button, and Back and outside touches
		// also close it. No callback is told about a cancel.
		AlertDialog ad = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(caption);

		SharedPreferences settings =
			OptimumApplication.app().getSharedPreferences();
		String key = c.getResources().getString(R.string.pref_key_menu_style);
		int value = Integer.parseInt(settings.getString(key, "0"));

		int layoutId = R.layout.select_dialog_singlechoice_item;
		switch (value) {
		case 1:
			layoutId = R.layout.select_dialog_singlechoice_item_compact;
			break;
		case 2:
			layoutId = R.layout.select_dialog_singlechoice_item_large;
			break;
		case 0:
		default:
			layoutId = R.layout.select_dialog_singlechoice_item;
			break;
		}

		ArrayAdapter<T> adapter = new ArrayAdapter<T>(c, layoutId,
				data);

		listener = createWrapper(data, listener);

		builder.setSingleChoiceItems(adapter, checkedItem, listener);
		// The Cancel button only cancels the dialog; nothing is chosen.
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		
		makeSearchable(c, adapter, builder);
		
		builder.setCancelable(true);
		ad = builder.create();
		return ad;
	}

	public static <T> AlertDialog cancelableSingleChoiceDialog(Context c,
			String caption, final IChooserContext<T> cc) {
		// A tap dismisses the list and hands the mapped index to cc.choose. Cancelling calls
		// nothing on cc.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, 
					int which) {
				dialog.dismiss();
				cc.choose(which);
			}
		};
		return cancelableSingleChoiceDialog(c, caption, cc.items(), cc.selection(), listener);
	}

	public static <T> AlertDialog cancelableSingleChoiceDialog(Context c, final IChooserContext<T> cc) {
		// Takes the caption from the context itself.
		return cancelableSingleChoiceDialog(c, cc.caption(), cc);
	}

	public static Dialog numberPickerDialog(Context c, final INumberPickerContext npc) {
        // The picker starts at npc.value(), and a confirmed value is passed to npc.choose.
        NumberPickerDialog numberPickerDialog =
        	new NumberPickerDialog(c, npc.descriprion(), npc.value());
         
        numberPickerDialog.setOnValueChangeListener(new NumberPickerDialog.OnValueChangeListener() {			
			public void OnValueSet(int value) {
				npc.choose(value);
			}
		});
        
        return numberPickerDialog;	
	}

	// ///////////////////////////////////////////////////////////////////
	// String[] support
	// ///////////////////////////////////////////////////////////////////

	public static Dialog cancelableSingleChooserDialog(Context c, 
			String caption, String[] items, DialogInterface.OnClickListener clickListener) {
		// Plain item list with no radio marks, filtering or index mapping. clickListener receives
		// the raw position in items.
		AlertDialog ad = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(caption);
		builder.setItems(items, clickListener);
		builder.setCancelable(true);
		ad = builder.create();
		return ad;
	}

	public static Dialog chooserDialog(Context c, 
			String caption, String[] items, DialogInterface.OnClickListener clickListener) {
		// Configured the same way as cancelableSingleChooserDialog: cancellable, titled and
		// item-based.
		AlertDialog ad = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setCancelable(true);

		builder.setTitle(caption);
		builder.setItems(items, clickListener);
		ad = builder.create();

		return ad;
	}

	public static Dialog singleChooserDialog(Context c, String title,
	                                           String[] items, int curIndex, 
	                                           DialogInterface.OnClickListener clickListener) {
		// Radio list with curIndex preselected. A null title leaves the dialog without one.
		// Selecting a row goes only to clickListener, and Cancel cancels the dialog.
		AlertDialog ad = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setSingleChoiceItems(items, curIndex, clickListener);
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		ad = builder.create();
		return ad;
	}

	
	public static void singleChooserDialog(Context c, String title, String[] items, 
			DialogInterface.OnClickListener clickListener) {
		// Unlike the other factories, this one shows the dialog itself and returns nothing, so the
		// caller has no reference with which to dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setCancelable(true);

		builder.setTitle(title);
		builder.setItems(items, clickListener);
		builder.setNeutralButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	// ///////////////////////////////////////////////////////////////////
	// Datetime dialog helpers
	// ///////////////////////////////////////////////////////////////////

	public static Dialog datetimeDialog(Context context, boolean undefineable, 
			DatetimeDialog.OnDateTimeSetListener callBack, Date date, boolean dateOnly) {
		// Direct pass-through to the DatetimeDialog constructor.
		return new DatetimeDialog(context, undefineable, callBack, date, dateOnly);
	}
	
	public static Dialog datetimeDialog(Context context, final IDateChooserContext dcc) {
		// Bridges the dialog's date callback to dcc.choose, and takes the undefinable flag, start
		// date and date-only mode from the context.
		DatetimeDialog.OnDateTimeSetListener listener = new DatetimeDialog.OnDateTimeSetListener() {
			public void onDateTimeSet(Date date) {
				dcc.choose(date);
			}
		};
		return new DatetimeDialog(context, dcc.isUndefinable(), listener, dcc.date(), dcc.dateOnly());
	}

	public static Dialog datetimeDialog(Context context, final IChooserContext<Date> dcc, boolean isUndefineable, 
			DatetimeDialog.OnDateTimeSetListener listener) {
		// The start date is the element at dcc.selection(), so that index must be valid for
		// dcc.items(). dateOnly is always false here.
		Date date = dcc.items().get(dcc.selection());
		return new DatetimeDialog(context, isUndefineable, listener, date, false);
	}

	public static Dialog addressDialog(Context context, final IIpAddressChooserContext aec) {
		// The dialog opens on aec.value(), and a confirmed address is forwarded to aec.choose.
		return new IPAddressDialog(context, aec.description(), aec.value(),
				new IPAddressDialog.OnIpAddressChangeListener() {
					public void onChange(NetworkAddress ip) {
						aec.choose(ip);
					}
				});
	}

	// ///////////////////////////////////////////////////////////////////
	// Generic select dialog
	// ///////////////////////////////////////////////////////////////////

	public static <T> AlertDialog selectDialog(Context c, int titleId,
			ArrayList<T> data, DialogInterface.OnClickListener listener) {
		// Resolves the title resource and delegates to the String overload.
		String title = c.getString(titleId);
		return selectDialog(c, title, data, listener);
	}

	public static <T> AlertDialog selectDialog(Context c, String title,
			ArrayList<T> data, DialogInterface.OnClickListener listener) {
		// Builds a cancellable item list over data in the user's chosen row style. Rows can be
		// disabled, long lists can be filtered, and the caller's listener receives indices into
		// data.
		AlertDialog ad = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(c);

		builder.setTitle(title);
		builder.setCancelable(true);

		SharedPreferences settings =
			OptimumApplication.app().getSharedPreferences();
		String key = c.getResources().getString(R.string.pref_key_menu_style);
		int value = Integer.parseInt(settings.getString(key, "0"));

		int layoutId = R.layout.select_dialog_item;
		switch (value) {
		case 1:
			layoutId = R.layout.select_dialog_item_compact;
			break;
		case 2:
			layoutId = R.layout.select_dialog_item_large;
			break;
		case 0:
		default:
			layoutId = R.layout.select_dialog_item;
			break;
		}
		
		String keyCancelButton = c.getResources().getString(R.string.pref_key_menu_cancel_button);
		// One preference controls two things: centred row text and an extra neutral Cancel button.
		final boolean isHaveToAdd = settings.getBoolean(keyCancelButton, false);
		ChooseDialogAdapter<T> adapter = new ChooseDialogAdapter<T>(c, layoutId, data) {
		    @Override
			public View getView(int position, View convertView, ViewGroup parent) {
		        // Only rows whose view is a TextView get centred; other row views keep their
		        // layout.
		        View view = super.getView(position, convertView, parent);
		        if(isHaveToAdd){
			        if(view instanceof TextView){
			        	((TextView)view).setGravity(Gravity.CENTER);
			        }
		        }
		        return view;
		    }
		};

		listener = createWrapper(data, listener);
		listener = createWrapperChoose(data, listener);
		
		builder.setAdapter(adapter, listener);
		if(isHaveToAdd)
			builder.setNeutralButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		makeSearchable(c, adapter, builder);

		
		ad = builder.create();

		return ad;
	}
	
	public static <T> AlertDialog selectDialog(Context c, ArrayList<T> data,
			DialogInterface.OnClickListener listener) {
		// Uses an empty string as the title.
		return selectDialog(c, "", data, listener);
	}

	public static <T> AlertDialog selectDialog(Context c, 
			final IChooserContext<T> cc) {
		// Dismisses, then reports the index. After the two wrappers this index points into
		// cc.items(), not into the filtered list.
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
				cc.choose(which);
			}
		};
		return selectDialog(c, cc.caption(), cc.items(), l);
	}

	private static AlertDialog createBuilderViewDialog(AlertDialog.Builder builder,
			String caption, View view, DialogInterface.OnClickListener readyListener) {
		// Adds a title, a custom view, an OK button wired to readyListener and a Cancel button to
		// the caller's builder, then creates the dialog. The setView call replaces any view the
		// builder already had.
		AlertDialog ad = null;
		builder.setTitle(caption);
		builder.setView(view);
		builder.setPositiveButton(R.string.btn_ok,
				readyListener);
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		ad = builder.create();
		return ad;
	}
	
	public static Dialog createStringEditor(Context context, 
			final IStringEditorContext sec) {
		// Builds the editor from the context with no length limit. The context is also the
		// listener for text and end-of-edit events.
		return createStringEditorDialog(context, sec.caption(), sec.initialValue(), 
				sec, sec.inputTypeFlags(), sec.isPassword(), null);		
	}
	
	public static Dialog createStringEditor(Context context, 
			final IStringEditorContext sec, Integer maxLength) {
		// Same as above, but a non-null maxLength caps how many characters can be typed.
		return createStringEditorDialog(context, sec.caption(), sec.initialValue(), 
				sec, sec.inputTypeFlags(), sec.isPassword(), maxLength);		
	}
	
	public static Dialog createIntegerStringDialog(Context context, String caption,
			String initialValue, IStringEditorListener listener, boolean isPassword) {
		// Numeric keyboard with no decimal point; isPassword masks the digits.
		return createStringEditorDialog(context, caption, initialValue, listener, InputType.TYPE_CLASS_NUMBER, isPassword, null);
	}
	
	public static Dialog createIntegerStringDialog(Context context, String caption,
			String initialValue, IStringEditorListener listener) {
		// Unmasked integer editor.
		return createStringEditorDialog(context, caption, initialValue, listener, InputType.TYPE_CLASS_NUMBER, false, null);
	}

	public static Dialog createDoubleStringDialog(Context context, String caption, 
			String initialValue, IStringEditorListener listener) {
		// The decimal flag lets a dot be entered.
		return createStringEditorDialog(context, caption, initialValue, listener, 
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, false, null);
	}
	
	public static Dialog createStringDialog(Context context, String caption, 
			String initialValue, IStringEditorListener listener) {
		// Plain unmasked text editor with no limit.
		return createStringEditorDialog(context, caption, initialValue, listener, 
				InputType.TYPE_CLASS_TEXT, false, null);
	}

	/**
	 * Builds the general text editor with OK and Cancel. OK passes the text to the listener, and
	 * every close path ends with listener.onEndEdit.
	 */
	private static Dialog createStringEditorDialog(Context context, String caption, String initialValue,
			final IStringEditorListener listener, int inputTypeFlags, boolean isPassword, Integer maxLength) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View dialog = factory.inflate(R.layout.dialog, null);
		final EditText editText = (EditText) dialog.findViewById(R.id.dialog_value);
		int inputStyle = inputTypeFlags;
		if (isPassword) {
			inputStyle |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		
		editText.setInputType(inputStyle);
		editText.setText(initialValue);

		if (isPassword) {
			editText.setTransformationMethod(new PasswordTransformationMethod());
		} else {
			editText.setTransformationMethod(null);
		}
		
		// setFilters replaces the field's filter list, so the length filter is its only filter.
		// For example, maxLength 5 stops input after five characters.
		if(maxLength != null){
			InputFilter fa[] = new InputFilter[1];
			fa[0] = new InputFilter.LengthFilter(maxLength);
			editText.setFilters(fa);
		}
			
				
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// OK passes the text first and then cancels. Cancel does not call onStringEntered.
		Dialog d = createBuilderViewDialog(builder, caption, dialog, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String strValue = editText.getText().toString();
						if (listener != null)
							listener.onStringEntered(strValue);
						
						dialog.cancel();
					}
				});
		if(d != null){
			// Because cancel() also dismisses, this listener fires after OK, Cancel and Back
			// alike, so onEndEdit is the single end-of-editing signal.
			d.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(listener != null)
						listener.onEndEdit();
					
				}				
			});
		}
		return d;
	}
	
	/**
	 * Static state shared by every goto dialog in the process: the last submitted text and the
	 * last selected category. Each new dialog starts from them.
	 */
	private static String _gotoString = "";
	private static int _gotoCategory = 0;

	/**
	 * These values match positions in the category list, starting from 0, which is also the
	 * default category.
	 */
	public static final int GOTO_CATEGORY_SHORTNAME = 0;
	public static final int GOTO_CATEGORY_FULLNAME = 1;
	public static final int GOTO_CATEGORY_EXTERNAL_ID = 2;
	
	/**
	 * Receives the entered text together with the selected category index.
	 */
	public interface IGotoStringEditorListener {
		public void onStringEntered(String strValue, int category);
	}

	/**
	 * Builds the goto dialog: a category radio list above a text field that is prefilled with the
	 * last submitted text.
	 */
	public static Dialog createGotoStringEditorDialog(Context context, final IGotoStringEditorListener listener) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View dialog = factory.inflate(R.layout.dialog, null);
		String[] categories = context.getResources().getStringArray(R.array.menu_goto_categories);
		final EditText editText = (EditText) dialog.findViewById(R.id.dialog_value);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setText(_gotoString);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The builder shows both this radio list and the custom text view, with the last chosen
		// category preselected.
		builder.setSingleChoiceItems(categories, _gotoCategory,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A new category is stored as soon as it is tapped, so it is remembered even
					// if the dialog is then cancelled. Any negative value is stored as -1.
					_gotoCategory = which < 0 ? -1 : which;
				}
			}
		);
		
		Dialog d = createBuilderViewDialog(builder, context.getString(R.string.dialog_goto), dialog,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String strValue = editText.getText().toString();
						// Only the text from an OK press is remembered; cancelling keeps the
						// previous text.
						_gotoString = strValue;
						if (listener != null)
							listener.onStringEntered(strValue, _gotoCategory);
						
						dialog.cancel();
					}
				});
		
		return d;
	}

	/**
	 * Receives the chosen discount and whether it should count as the maximum.
	 */
	public interface IDiscountEditorListener {
		public void onDiscountChoose(double discount, boolean isMax);
	}
	
	/**
	 * Builds the discount editor. It starts at the default discount, warns while the typed value
	 * is outside [min, max], and a checkbox locks the value to the maximum.
	 */
	public static Dialog createDiscountEditorDialog(final Context context, 
			final DocumentContentDataController.DiscountRange discountRange, final IDiscountEditorListener listener) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View dialog = factory.inflate(R.layout.dialog_discount, null);
		final EditText editText = (EditText) dialog.findViewById(R.id.dlg_discount_percent);

		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// The field is prefilled with the range's default value, formatted as money.
		editText.setText(ToString.money(discountRange.def));
		
		final CheckBox isSetMax = (CheckBox) dialog.findViewById(R.id.dlg_discount_setmax);
		// Either toggle direction rewrites the text to the maximum. Checking also disables the
		// field and clears its input type, so it cannot be edited.
		isSetMax.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton but, boolean checked) {
				editText.setText(ToString.money(discountRange.max));
				editText.setEnabled(!checked);
				editText.setInputType(checked ? 0 : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}   
	    });

		editText.addTextChangedListener(new TextWatcher(){  
			@Override
			public void afterTextChanged(Editable s) {
				// Empty or unparsable text counts as 0.0. A long toast with the range appears
				// whenever the value falls outside [min, max], but the text is left as typed.
				Double value = 0.0;
				try { 
					value = Double.parseDouble(editText.getText().toString()); 
				} catch (NumberFormatException e) {  
				}
				
				if(value < discountRange.min || value > discountRange.max) 
					Toaster.showLongToast(context, 
							context.getString(R.string.dlg_discount_range, 
									ToString.money(discountRange.min), 
									ToString.money(discountRange.max)));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
	    });

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// OK revalidates the value. Out of range shows the toast, in range notifies the listener,
		// and a null listener skips both.
		Dialog d = createBuilderViewDialog(builder, context.getString(R.string.dlg_discount_percent_title), dialog,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (listener != null) {
							Double value = 0.0;
							try { 
								value = Double.parseDouble(editText.getText().toString()); 
							} catch (NumberFormatException e) {  
							}
							
							if(value < discountRange.min || value > discountRange.max)
								Toaster.showLongToast(context, 
										context.getString(R.string.dlg_discount_range, 
												ToString.money(discountRange.min), 
												ToString.money(discountRange.max)));
							else {
								boolean isMax = isSetMax.isChecked();
								// A value that matches the maximum to hundredths also counts as
								// the maximum. For example, with max 12.509 and value 12.5, both
								// floors give 1250, so isMax becomes true.
								if(!isMax && Math.floor(value*100) == Math.floor(discountRange.max*100))
									isMax = true;
								listener.onDiscountChoose(value, isMax);
							}
						}
					}
				});
		
		return d;
	}
	
	/**
	 * The AttributesEditor built from the context supplies the dialog through edit().
	 */
	public static Dialog editAttribute(final Context context, final IAttributeEditorContext attrEditorContext) {
		final AttributesEditor attrEditor = new AttributesEditor(context, attrEditorContext);
		return attrEditor.edit();
	}
		
	/**
	 * Adds a single-line filter field to the builder when the list has enough items. Each text
	 * change filters the adapter, which is why click positions must be mapped back afterwards.
	 */
	public static void makeSearchable(final Context context, final ArrayAdapter<?> adapter, 
			AlertDialog.Builder builder) {
		// The item count is checked once, when this is called. For example, 14 items get no search
		// field and 15 or more do.
		if(adapter.getCount() >= MIN_ITEMS_FOR_SEARCH) {
			final EditText edit = new EditText(context);
		    edit.setSingleLine(true);
			edit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			edit.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				public void afterTextChanged(Editable s) {
					adapter.getFilter().filter(s.toString());
				}
			});
			// Becomes the builder's custom view, so it must be added before create() and will
			// replace any earlier view.
			builder.setView(edit);
		}
	}

	/**
	 * Lists with fewer items than this get no filter field.
	 */
	private static final int MIN_ITEMS_FOR_SEARCH = 15;
	
	private static class Helper {
		/**
		 * Dismisses the dialog first and then runs the callback; a null callback only closes the
		 * dialog.
		 */
		private static DialogInterface.OnClickListener toListener(final ISimpleCallback callback) {
			return new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					if (null != callback) {
						callback.callback();
					}
				}
				
			};
		};
		
		/**
		 * No dismiss here, because cancelling already closes the dialog; it only runs the callback
		 * if one is given.
		 */
		private static DialogInterface.OnCancelListener toCancelListener(final ISimpleCallback callback) {
			return new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (null != callback) {
						callback.callback();
					}
				}
			};
		}
	}

	// Ignores clicks on items that report themselves as disabled
	private static <T> DialogInterface.OnClickListener createWrapperChoose(
			final ArrayList<T> data, final DialogInterface.OnClickListener listener) {
		
		// Looks the item up through the dialog's list adapter, because selectDialog applies
		// createWrapper first and this wrapper around it. The
		// outer wrapper, which is this one, runs first on a click, so "which" here is still the
		// filtered position. An item that is not an IChooseDialogItem is always treated as
		// enabled. When the item is disabled the click is dropped and the dialog stays open.
		DialogInterface.OnClickListener listenerWrapper = new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {				
				Object item = ((AlertDialog)dialog).getListView().getAdapter().getItem(which);
				
				boolean isEnabled = true;
				if(item instanceof IChooseDialogItem) {
					isEnabled = ((IChooseDialogItem)item).isEnabled();
				}
				
				if(isEnabled) {         
					listener.onClick(dialog, which);
				}
			}
		};
				
		return listenerWrapper;
	}
	
	// Maps the clicked position of a (possibly filtered) list back to the index in the source data
	private static DialogInterface.OnClickListener createWrapper(
			final ArrayList<?> data, final DialogInterface.OnClickListener listener) {
		
		DialogInterface.OnClickListener listenerWrapper = new DialogInterface.OnClickListener() {
			
			// Finds the tapped item in the dialog's possibly filtered adapter and replaces which
			// with its index in data. For example, if data is [A, B, C, D] and the filter shows
			// [C, D], tapping position 1 gives D, so index 3 is reported.
			public void onClick(DialogInterface dialog, int which) {				
				AlertDialog alert = (AlertDialog)dialog;
				ListView list = alert.getListView();
				Object item = list.getAdapter().getItem(which);
				
				int count = data.size();
				for(int i = 0; i < count; i++) {
					// Items are compared by reference, not equals. If the same object occurs more
					// than once, the first occurrence's index is used.
					if(data.get(i) == item) {
						which = i;
						break;
					}
				}
				
				// If the item is not found in data, which keeps its adapter position.
				listener.onClick(dialog, which);
			}
		};
				
		return listenerWrapper;
	}
	
}
