/*
 * Shows one realogram photo with pins drawn over it. In view mode a tap on a pin slides in a bar
 * with the pin's text and price. In edit mode the user can select, move and resize boxes and price
 * tags. Page data loads through the ProgressFragment path into a RealogramPageData in _data, and
 * applyData pushes the photo, pins and tags into the RealogramPinView. Adding, deleting, moving
 * and repricing are recorded as action objects in a RecognitionHistory, which a second loader
 * provides and which backs undo and redo. Selection is held both here and inside _data, so
 * updateSelectedPoints must run before updateWindow to keep the two in step.
 */
package ru.pelraro.android.optimum.core.recognition.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.fragments.NumPadDialogFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.recognition.history.RecognitionHistory;
import ru.pelraro.android.optimum.core.recognition.history.RecognitionHistoryLoader;
import ru.pelraro.android.optimum.core.recognition.history.actions.AddBox;
import ru.pelraro.android.optimum.core.recognition.history.actions.AddPriceTag;
import ru.pelraro.android.optimum.core.recognition.history.actions.ChangePricePriceTag;
import ru.pelraro.android.optimum.core.recognition.history.actions.ChangePriceTag;
import ru.pelraro.android.optimum.core.recognition.history.actions.DeleteBox;
import ru.pelraro.android.optimum.core.recognition.history.actions.DeletePriceTag;
import ru.pelraro.android.optimum.core.recognition.history.actions.MoveBox;
import ru.pelraro.android.optimum.core.recognition.history.actions.MovePriceTag;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.recognition.RealogramPoint;
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagPoint;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class RealogramPageFragment extends ProgressFragment {
	/**
	 * Keys of the arguments Bundle; the same Bundle is also passed whole to startLoader in
	 * onActivityCreated.
	 */
	public static final String EXTRA_SHOW_DETAILS = "show_details";
	public static final String EXTRA_IMAGE_GUID = "image_guid";
	public static final String EXTRA_PIN_COLOR = "pin_resource";
	public static final String EXTRA_EDITING = "extra_editing";
	/**
	 * Extra key under which the product-selection activity returns the chosen ObjId to
	 * onActivityResult.
	 */
	public static final String KEY_OBJ_ID = "key_obj_id";

	/**
	 * Saved-state keys for the two price-tag mode flags of _data; written in onSaveInstanceState
	 * and read back in onActivityCreated.
	 */
	public static final String SELECTED_PRICE_TAG_FLAG = "selected_price_tag";

	public static final String CREATE_PRICE_TAG_FLAG = "create_price_tag";

	private TextView _header;
	private ListView _listView;
	private LinearLayout _snackBar;
	private TextView _snackText;
	private TextView _snackTitle;
	private TextView _snackPrice;
	private TextView tvManual;
	private TextView tvAuto;
	private ImageView ivA;
	private ImageView ivM;
	private LinearLayout ll;
	private LinearLayout priceTagLayout;
	private SlidingUpPanelLayout _slide;
	private RealogramPinView _imageView;
	/**
	 * Built lazily on the first pin tap in view mode and then reused; each tap reposts it with a
	 * delay so the bar hides on its own.
	 */
	private Runnable _runnableSnack = null;
	private Handler _handler = null;
	Handler handler;
	Runnable runnable;
	/**
	 * Assigned only by recognitionHistoryLoaderCallbacks, so it is null until that loader delivers
	 * and again after a reset.
	 */
	private RecognitionHistory history;
	/**
	 * Created once in onActivityCreated; because the fragment is retained, it outlives
	 * configuration changes together with its loaded state.
	 */
	private RealogramPageData _data;
	/**
	 * Local copies of the pin and tag selected inside _data; updateSelectedPoints refreshes them
	 * from _data.
	 */
	private RealogramPoint selectedPoint = null;
	private RealogramPriceTagPoint selectedPriceTag = null;
	private EditText priceTagChange;
	private ImageButton priceTagAdd;
	private ImageButton priceTagDelete;
	private ImageButton priceTagSelect;
	/**
	 * Request code for the numeric pad dialog; like REQUEST_PRODUCT, its result arrives in
	 * onActivityResult.
	 */
	private static final int DIALOG_EDITOR = 2;
	private boolean _editing = false;
	private LinearLayout delAddLayout;
	private static final int REQUEST_PRODUCT = 1;
	private static final int LOADER_ID = 101;
	/**
	 * Delay in milliseconds before the view-mode bar slides away, 10000 ms being ten seconds after
	 * the last tap.
	 */
	private static final int TOAST_DURATION = 10000;

	public static Fragment getInstance(Bundle args) {
		RealogramPageFragment result = new RealogramPageFragment();
		result.setArguments(args);
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Drops a pending auto-hide so the bar's animation does not run on a destroyed fragment;
		// _handler is always set before _runnableSnack can exist.
		if (_runnableSnack != null) {
			_handler.removeCallbacks(_runnableSnack);
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// With retained instances _data usually survives, but after the process is recreated only
		// these two flags come back and are applied to a fresh _data.
		outState.putBoolean(SELECTED_PRICE_TAG_FLAG,
				_data.isSelectedPriceTag());
		outState.putBoolean(CREATE_PRICE_TAG_FLAG, _data.isCreatePriceTag());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.realogram_page);
		Bundle args = getArguments();
		// The argument overrides the field's default of false, so a missing key means view mode.
		_editing = args.getBoolean(EXTRA_EDITING, _editing);
		_imageView = (RealogramPinView) v.findViewById(R.id.pinView);
		_imageView.setOrientation(-1);
		_handler = new Handler();
		// Pins are drawn in green unless the caller passes a colour.
		int pin = args.getInt(EXTRA_PIN_COLOR, Color.GREEN);
		_imageView.initPin(pin);
		ivA = (ImageView) v.findViewById(R.id.ivA);
		ivM = (ImageView) v.findViewById(R.id.ivM);
		ll = (LinearLayout) v.findViewById(R.id.rlRealogram);
		tvAuto = (TextView) v.findViewById(R.id.tvAuto);
		tvManual = (TextView) v.findViewById(R.id.tvManual);
		priceTagLayout = (LinearLayout) v.findViewById(R.id.price_tag_layout);
		_snackBar = (LinearLayout) v.findViewById(R.id.llSnackbar);
		_snackText = (TextView) v.findViewById(R.id.tvSnackbar);
		_snackTitle = (TextView) v.findViewById(R.id.tvSnackbarTitle);
		_snackPrice = (TextView) v.findViewById(R.id.tvSnackbarPrice);
		priceTagAdd = (ImageButton) v.findViewById(R.id.add_priceTag);
		priceTagDelete = (ImageButton) v.findViewById(R.id.delete_priceTag);
		priceTagSelect = (ImageButton) v
				.findViewById(R.id.select_different_priceTag);
		priceTagChange = (EditText) v.findViewById(R.id.edit_PriceTag);
		delAddLayout = (LinearLayout) v.findViewById(R.id.del_add_layout);
		// Every part of the bar starts hidden; the tap handler and showItemCode reveal only the
		// parts they fill.
		_snackTitle.setVisibility(View.GONE);
		_snackBar.setVisibility(View.GONE);
		priceTagLayout.setVisibility(View.GONE);
		_snackText.setVisibility(View.GONE);
		_snackPrice.setVisibility(View.GONE);
		// Edit mode shows the editing views and hands raw touches to EditTouchListener; view mode
		// only reacts to confirmed single taps.
		if (_editing) {
			ivA.setVisibility(View.VISIBLE);
			ivM.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
			tvAuto.setVisibility(View.VISIBLE);
			tvManual.setVisibility(View.VISIBLE);
			priceTagLayout.setVisibility(View.VISIBLE);
			_imageView.setOnTouchListener(new EditTouchListener(this.getContext()));
		} else {
			ivA.setVisibility(View.GONE);
			ivM.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			tvAuto.setVisibility(View.GONE);
			tvManual.setVisibility(View.GONE);
			// onSingleTapConfirmed fires only once the detector knows no second tap follows, so
			// double taps on the image are not read as pin taps.
			final GestureDetector d = new GestureDetector(getContext(),
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {
							// Cancels the pending hide so that the ten-second timer restarts from
							// this tap.
							if (_runnableSnack != null)
								_handler.removeCallbacks(_runnableSnack);
							if (_imageView.isReady()) {
								PointF sCoord = new PointF(e.getX(), e.getY());
								RealogramPoint index = _imageView
										.getPinIndex(sCoord);
								// A tap that hits no pin closes an open bar at once by running the
								// hide animation now, instead of waiting.
								if (index == null) {
									if (_snackBar.getVisibility() == View.VISIBLE) {
										if (_runnableSnack != null) {
											_handler.post(_runnableSnack);
										}
									}
									return false;
								}
								String s = index.getText();
								// Pins with empty or null text are not selected; the bar is closed
								// and the tap is still consumed.
								if (s != null && s.length() > 0) {
									_snackText.setVisibility(View.VISIBLE);
									_snackText.setText(s);
									showItemCode(index);
								} else {
									_snackText.setVisibility(View.GONE);
									if (_snackBar.getVisibility() == View.VISIBLE) {
										if (_runnableSnack != null) {
											_handler.post(_runnableSnack);
										}
									}
									return true;
								}
								_imageView.setSelectedPin(index);
								RealogramPriceTagPoint priceTagIndex = _imageView
										.getPriceTagByPoint(index);
								// The price line shows the manual price of the tag linked to this
								// pin, for example 12.5 formatted into price_tag_price.
								if (priceTagIndex != null) {
									_snackPrice.setVisibility(View.VISIBLE);
									_snackPrice
											.setText(getContext()
													.getString(
															R.string.price_tag_price,
															Double.toString(priceTagIndex
																	.getManualPrice())));
								} else {
									_snackPrice.setVisibility(View.GONE);
								}
								if (_runnableSnack == null) {

									_runnableSnack = new Runnable() {
										@Override
										public void run() {
											// Slides the bar down by its own height over 100 ms;
											// only when the slide ends are the bar and its parts
											// hidden and the pin view told to hide the price tag.
											TranslateAnimation anim = new TranslateAnimation(
													0, 0, 0, _snackBar
															.getHeight());
											anim.setDuration(100);
											anim.setInterpolator(new DecelerateInterpolator());
											anim.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void onAnimationStart(
														Animation arg0) {
												}

												@Override
												public void onAnimationRepeat(
														Animation arg0) {
												}

												@Override
												public void onAnimationEnd(
														Animation arg0) {
													if (_snackBar != null) {
														_snackBar
																.setVisibility(View.GONE);
														_snackText
																.setVisibility(View.GONE);
														_snackTitle
																.setVisibility(View.GONE);
													}
													_imageView.priceTagGone();
												}
											});
											_snackBar
													.startAnimation(anim);
										}
									};
								}
								_handler.postDelayed(_runnableSnack,
										TOAST_DURATION);
								// The slide-in plays only when the bar is hidden, so tapping
								// another pin while it is open just replaces the contents and
								// restarts the timer.
								if (_snackBar.getVisibility() != View.VISIBLE) {
									_snackBar.setVisibility(View.VISIBLE);
									TranslateAnimation anim = new TranslateAnimation(
											0, 0, _snackBar.getHeight(), 0);
									anim.setDuration(100);
									anim.setInterpolator(new AccelerateInterpolator());
									_snackBar.startAnimation(anim);
								}
							}
							return true;
						}
					});
			_imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return d.onTouchEvent(event);
				}
			});
		}
		_slide = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);
		// A panel height of zero keeps the sliding panel closed until applyData finds a non-empty
		// details list.
		_slide.setPanelHeight(0);
		_header = (TextView) v.findViewById(R.id.pageHeader);
		// _listView stays null when details are off, and applyData uses that null to skip the list
		// and header text.
		boolean showDetails = args.getBoolean(EXTRA_SHOW_DETAILS, false);
		if ( !showDetails) {
			_header.setVisibility(View.GONE);
		} else {
			_listView = (ListView) v.findViewById(R.id.listView);
			_header.setVisibility(View.VISIBLE);
		}
		// Without a selected box the tap does nothing. Otherwise the product list opens in
		// selection mode, and the chosen product comes back under REQUEST_PRODUCT.
		tvManual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedPoint != null) {
					Intent intent = new Intent("cdc.intent.action.PRODUCTS_LIST");
					Bundle bundle = new Bundle();
					bundle.putBoolean("key_product_select", true);
					bundle.putInt("key_product_select_attrid",
							RecognitionHelper.getCodeAttributeId());
					intent.putExtra("KEY_BUNDLE", bundle);
					startActivityForResult(intent, REQUEST_PRODUCT);
				}
			}
		});
		priceTagAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A box may hold one price tag, so adding is allowed only when the selected box
				// has none.
				if (selectedPoint != null
						&& _imageView.getPriceTagByPoint(selectedPoint) == null) {
					history.Add(new AddPriceTag(_data, _imageView));
					// prepareCreatePriceTag reads the tag selected in _data and calls
					// getManualPrice on it, so it relies on the AddPriceTag action having set one.
					prepareCreatePriceTag();
				}
			}
		});
		priceTagDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedPoint != null && selectedPriceTag != null) {
					history.Add(new DeletePriceTag(_data));
					setPriceTagText(null);
					// Re-reads the selection from _data after the delete action has run, which
					// normally leaves no tag selected.
					selectedPriceTag = _data.getSelectedPriceTag();
					updateWindow();
				}
			}
		});
		priceTagSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button has three roles. In create mode it confirms the new tag and leaves
				// the mode without a history entry. In select mode it records a ChangePriceTag.
				// Otherwise it enters select mode.
				if (_data.isCreatePriceTag() && selectedPriceTag != null) {
					_data.setCreatePriceTagFlag(false);
					_imageView.setCreatePriceTag(false);
					updateWindow();
				} else if (_data.isSelectedPriceTag()
						&& selectedPriceTag != null) {
					history.Add(new ChangePriceTag(_data));
					updateWindow();
				} else {
					_data.setSelectedPriceTagFlag(true);
					prepareSelectPriceTag();
				}
			}
		});
		priceTagChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the numeric pad for a decimal value; the result comes back to
				// onActivityResult under DIALOG_EDITOR in KEY_BUNDLE as string_value.
				Bundle args = new Bundle();
				args.putBoolean("is_decimal", true);
				NumPadDialogFragment dialog = NumPadDialogFragment.newInstance(args);
				dialog.setTargetFragment(RealogramPageFragment.this, DIALOG_EDITOR);
				dialog.show(RealogramPageFragment.this.getFragmentManager(), null);
			}
		});
		return v;
	}

	private void showItemCode(RealogramPoint point) {
		_snackBar.bringToFront();
		// An agent attribute picks the bar title. 1 shows the recognised id, 2 the item text from
		// the database, 3 its barcode, and any other number falls to the id. A null or empty
		// attribute leaves the bar untouched.
		String tmp = Persons.getAgentAttributeString(Attributes.ID.ATTR_REALOGRAM_SHOW_ITEM_CODE, null);
		if (tmp != null && tmp.length() > 0) {
			int id = point.getAutoID();
			boolean show = false;
			// For example "3" looks up the barcode for getAutoID, while "7" takes the default
			// branch and shows the id itself.
			switch (Integer.valueOf(tmp)) {
			case 1:
			default:
				_snackTitle.setText(String.valueOf(id));
				show = true;
				break;
			case 2:
				tmp = PersistentFacade.getInstance().getSingle(String.class,
						RecognitionDbOperations.getRealogramItemText(id));
				if (tmp != null && tmp.length() > 0) {
					_snackTitle.setText(tmp);
					show = true;
				}
				break;
			case 3:
				tmp = PersistentFacade.getInstance().getSingle(String.class,
						RecognitionDbOperations.getRealogramItemBarcode(id));
				if (tmp != null && tmp.length() > 0) {
					_snackTitle.setText(tmp);
					show = true;
				}
				break;
			}
			// Modes 2 and 3 hide the bar when the lookup returns nothing, so a pin without stored
			// text or barcode shows no title.
			if (show) {
				_snackBar.setVisibility(View.VISIBLE);
				_snackTitle.setVisibility(View.VISIBLE);
				if (handler != null && runnable != null) {
					handler.removeCallbacks(runnable);
				}
			} else {
				_snackBar.setVisibility(View.GONE);
				_snackTitle.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_PRODUCT:
				// The product is written straight onto the selected point and marked edited; this
				// change is not added to history, so undo does not reverse it.
				if (resultCode == Activity.RESULT_OK && data != null) {
					ObjId obj = (ObjId) data.getSerializableExtra(KEY_OBJ_ID);
					if (obj != null) {
						String name = RecognitionHelper.getItemName(obj.getId());
						tvManual.setText(name);
						if (selectedPoint != null) {
							selectedPoint.setManualID(obj.getId());
							selectedPoint.setEdited();
							selectedPoint.setManualName(name);
							updateWindow();
						}
					}
				}
				break;
			case DIALOG_EDITOR:
				// A missing intent or bundle is ignored; a present value goes to savePrice, which
				// parses it.
				if (resultCode == Activity.RESULT_OK) {
					Bundle extra = data == null ? null : data.getBundleExtra("KEY_BUNDLE");
					if (extra != null) {
						String value = extra.getString("string_value", null);
						savePrice(value);
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining the instance is what keeps _data, the selection and the loaded state across
		// rotation.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		// First creation makes empty data and starts loading. On a re-attach, the existing data is
		// reapplied to the new views only if loading has already finished; otherwise
		// onLoadFinished does it.
		if (_data == null) {
			_data = new RealogramPageData();
			startLoader(getArguments());
		} else {
			if ( ! isLoading() ) {
				applyData();
				applyFlags();
			}
		}
		// Saved flags take precedence over whatever the retained data held, and applyFlags
		// refreshes the controls to match.
		if (savedInstanceState != null){
			_data.setSelectedPriceTagFlag(savedInstanceState.getBoolean(SELECTED_PRICE_TAG_FLAG, false));
			_data.setCreatePriceTagFlag(savedInstanceState.getBoolean(CREATE_PRICE_TAG_FLAG, false));
			applyFlags();
		}
		// The history loader is started on every attach; initLoader reuses an existing loader with
		// this id, so history is not rebuilt.
		getLoaderManager().initLoader(LOADER_ID, null, recognitionHistoryLoaderCallbacks);
	}

	@Override
	public void onLoadFinished() {
		applyData();
		applyFlags();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (_editing) {
			inflater.inflate(R.menu.menu_realogram_editor, menu);
			// The delete item shows only while a box is selected; invalidateOptionsMenu reruns
			// this method whenever the selection changes.
			menu.findItem(R.id.action_realogram_delete_box).setVisible(selectedPoint != null);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Box add and delete are ignored while either price-tag mode is on, but undo and redo
		// below work in every mode.
		if (!_data.isCreatePriceTag() && !_data.isSelectedPriceTag()) {
			if (item.getItemId() == R.id.action_realogram_add_box) {
				// Adding is refused while the selected box has neither an auto nor a manual
				// product, so the user must fill it first.
				if (selectedPoint != null && selectedPoint.getManualID() == 0
						&& selectedPoint.getAutoID() == 0) {
					Toaster.showShortToast(getContext().getApplicationContext(),
							R.string.msg_choose_product);
					return false;
				}
				history.Add(new AddBox(_data, _imageView));
				updateSelectedPoints();
				updateWindow();
				invalidateOptionsMenu();
			} else if (item.getItemId() == R.id.action_realogram_delete_box && selectedPoint != null) {
				// An empty box is deleted at once; a box with a product needs confirmation through
				// showDialog.
				if (selectedPoint.getAutoID() == 0 && selectedPoint.getManualID() == 0) {
					history.Add(new DeleteBox(_data));
					updateSelectedPoints();
					updateWindow();
				} else {
					showDialog();
				}
			}
		}
		if (item.getItemId() == R.id.action_realogram_undo){
			// An undone or redone action can change the selection inside _data, so the local
			// copies and controls are refreshed afterwards.
			history.Undo();
			updateSelectedPoints();
			updateWindow();
		} else if (item.getItemId() == R.id.action_realogram_redo){
			history.Redo();
			updateSelectedPoints();
			updateWindow();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles touches in edit mode. A press picks a grab mode from the pin view (-1 means nothing
	 * grabbed) and snapshots the box or tag. Moves then apply scaled deltas, and release either
	 * commits one history entry or, for a plain tap, changes the selection.
	 */
	private class EditTouchListener implements View.OnTouchListener {
		private static final int VIBRATE_DURATION = 100;
		/**
		 * Threshold in screen pixels below which a finger is still treated as a tap.
		 */
		private static final int CLICK_DISTANCE = 10;
		private MoveBox moveBoxHistory;

		private MovePriceTag movePriceTagHistory;
		private PointF _touchPoint = null;
		private int _mode = -1;
		private boolean moved = false;
		private Vibrator _vibrator;
		public EditTouchListener(Context context){
			_vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if ( !_imageView.isReady() ) {
				return false;
			}
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					_touchPoint = new PointF(event.getX(), event.getY());
					moved = false;
					if (_data.isCreatePriceTag()){
						// In create mode only the tag being created can be grabbed, which assumes
						// selectedPriceTag was set by prepareCreatePriceTag.
						_mode = _imageView.getMoveOrResizeMode(_touchPoint, selectedPriceTag, selectedPriceTag.width, selectedPriceTag.height);
						if (_mode != -1){
							movePriceTagHistory = new MovePriceTag(_data);
							// The state before the drag is captured here so a single history entry
							// can later span the whole drag.
							movePriceTagHistory.beforeChange();
						}
					} else {
						_mode = _imageView.getMoveOrResizeMode(_touchPoint);
						if (_mode != -1){
							moveBoxHistory = new MoveBox(_data);
							moveBoxHistory.beforeChange();
						}
					}
					_imageView.setMovingMode(_mode);
					if (_mode != -1){
						// A short vibration marks a successful grab; API 26 and later use
						// VibrationEffect, while older devices use the duration overload.
						if (Build.VERSION.SDK_INT >= 26) {
							_vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_DURATION, VibrationEffect.DEFAULT_AMPLITUDE));
						} else {
							_vibrator.vibrate(VIBRATE_DURATION);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// A release with no grab is handled as a possible tap. Moving beyond the
					// threshold on both axes discards it. Otherwise it counts only if no move
					// event exceeded the threshold: release at dx 5, dy 3 with no larger move
					// selects, while a 15 px sideways slide sets moved and does not.
					if (_touchPoint != null && _imageView.getMovingMode() == -1){
						if (Math.abs(event.getX() - _touchPoint.x) > CLICK_DISTANCE &&
								Math.abs(event.getY() - _touchPoint.y) > CLICK_DISTANCE){
						} else if (!moved){
							// In select mode a tap on a tag makes it the selected tag and shows
							// its price, with the rest of the window left as is.
							if (_data.isSelectedPriceTag()){
								RealogramPriceTagPoint index = _imageView.getPinIndexByPriceTag(_touchPoint);
								if (index != null) {
									selectedPriceTag = index;
									_data.setSelectedPriceTag(selectedPriceTag);
									_imageView.setSelectedPriceTag(selectedPriceTag);
									setPriceTagText(Double.toString(index.getManualPrice()));
									return false;
								}
							} else if ( !_data.isCreatePriceTag()) {
								RealogramPoint index = _imageView.getPinIndex(_touchPoint);
								// While the current box still has no product, a tap cannot move
								// the selection away from it; the toast asks for a product first.
								if (selectedPoint != null &&
										selectedPoint.getAutoID() == 0 &&
										selectedPoint.getManualID() == 0) {
									Toaster.showShortToast(getContext().getApplicationContext(),
											R.string.msg_choose_product);
									index = selectedPoint;
									tvManual.setText(R.string.msg_click_to_choose_product);
								}
								// _data is updated first because updateSelectedPoints re-reads the
								// pin from it and then resolves the matching tag.
								_data.setSelectedPin(index);
								selectedPoint = index;
								updateSelectedPoints();
								updateWindow();
								updateSelectedPointViews();
								return false;
							}
						}
						_touchPoint = null;
					} else if (_touchPoint != null){
						if (_data.isCreatePriceTag()){
							movePriceTagHistory.afterChange();
							history.Add(movePriceTagHistory);
						} else {
							moveBoxHistory.afterChange();
							history.Add(moveBoxHistory);
						}
					}
					// Clearing the mode on every release stops later move events from editing
					// anything until the next grab.
					_mode = -1;
					_imageView.setMovingMode(_mode);
					break;
				case MotionEvent.ACTION_MOVE:
					if (_touchPoint != null &&
							(Math.abs(event.getX() - _touchPoint.x) > CLICK_DISTANCE ||
							Math.abs(event.getY() - _touchPoint.y) > CLICK_DISTANCE)){
						moved = true;
					}
					if (_touchPoint != null && _mode != -1){
						// Deltas come from the previous event and are divided by the image scale
						// to convert screen pixels into image units, so 20 px at scale 2 gives 10.
						float deltaX = (event.getX() - _touchPoint.x) / _imageView.getScale();
						float deltaY = (event.getY() - _touchPoint.y) / _imageView.getScale();
						// 0 moves the box, 1..4 resize one of its sides
						switch(_mode){
							case 1:
							case 2:
							case 3:
							case 4:
								if (_data.isCreatePriceTag()){
									_data.resizePriceTag(_mode, deltaX, deltaY);
								} else {
									_data.resizePoint(_mode, deltaX, deltaY);
								}
								break;
							case 0:
								if (_data.isCreatePriceTag()){
									_data.movePriceTag(deltaX, deltaY);
								} else {
									_data.movePoint(deltaX, deltaY);
								}
								break;
						}
						// Resetting the reference point makes each delta incremental rather than
						// measured from the initial press.
						_touchPoint.set(event.getX(), event.getY());
						_imageView.invalidate();
						return true;
					}
					break;
			}
			return false;
		}
	}

	private void showDialog() {
		// Confirmation for deleting a box that holds a product; only the positive button records
		// the DeleteBox action.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.msg_delete_product)
				.setPositiveButton(R.string.btn_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								history.Add(new DeleteBox(_data));
								updateSelectedPoints();
								updateWindow();
							}
						})
				.setNegativeButton(R.string.btn_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		builder.show();
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	private void applyData() {
		String photo = _data.getPhotoPath();
		// Without a photo path only a placeholder image is shown and no pins or tags are set.
		if (photo != null) {
			_imageView.setWidthForAll(_data.getMinWidth());
			_imageView.setUseCustomColors(_data.isUseCustomColors());
			_imageView.setFigureRect(_editing);
			_imageView.setImage(ImageSource.uri(photo));
			// Edit mode gets the editable pin and tag collections, while view mode gets the
			// display versions.
			if (_editing) {
				_imageView.setPins(_data.getPinsForEditing());
				_imageView.setPriceTagPoints(_data.getPriceTagPointsForEditing());
			} else {
				_imageView.setPins(_data.getPinPoints());
				_imageView.setPriceTagPoints(_data.getPriceTagPoints());
			}
		} else {
			_imageView.setImage(ImageSource.resource(
							R.drawable.empty));
		}
		if (_listView != null) {
			List details = _data.getDetailsList();
			// The sliding panel opens to its configured height only when there are details; an
			// empty or null list keeps it closed.
			if (details != null && details.size() > 0) {
				ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(
						getContext(),
						R.layout.planogram_action_item, details);
				_listView.setAdapter(adapter);
				_slide.setPanelHeight(this.getContext().getResources()
						.getDimensionPixelSize(R.dimen.planogram_slide_height));
			} else {
				_slide.setPanelHeight(0);
			}
			_header.setText(_data.getHeaderText());
		}
		updateSelectedPoints();
		updateWindow();
	}

	private void updateSelectedPointViews() {
		// Texts depend on the ids. With no selection both are blank. With no auto id the manual
		// name or a prompt shows. Otherwise the auto title shows, plus the manual name when one is
		// set.
		if (selectedPoint == null) {
			tvManual.setText("");
			tvAuto.setText("");
		} else if (selectedPoint.getAutoID() == 0) {
			if (selectedPoint.getManualID() != 0) {
				tvManual.setText(selectedPoint.getManualName());
			} else {
				tvManual.setText(R.string.msg_click_to_choose_product);
			}
			tvAuto.setText("");
		} else {
			tvAuto.setText(this.selectedPoint.getTitle());
			if (selectedPoint.getManualID() != 0) {
				tvManual.setText(selectedPoint.getManualName());
			} else {
				tvManual.setText("");
			}
		}
		_imageView.setSelectedPin(selectedPoint);
		_imageView.setSelectedPriceTag(selectedPriceTag);
		invalidateOptionsMenu();
	}

	private void invalidateOptionsMenu(){
		if (getActivity() != null){
			getActivity().invalidateOptionsMenu();
		}
	}

	public RealogramPoint getSelectedPoint(){
		return selectedPoint;
	}

	private void prepareCreatePriceTag() {
		// Puts the controls into create mode. A price of zero shows the placeholder text, so 0.0
		// reads as price_product and 12.5 as "12.5". Add is disabled and the select button becomes
		// a confirm check.
		selectedPriceTag = _data.getSelectedPriceTag();
		_imageView.setCreatePriceTag(_data.isCreatePriceTag());
		_imageView.setSelectedPriceTag(_data.getSelectedPriceTag());
		setPriceTagText(selectedPriceTag.getManualPrice() == 0 ? null
				: String.valueOf(selectedPriceTag.getManualPrice()));
		priceTagDelete.setEnabled(true);
		priceTagDelete.setAlpha(1f);
		priceTagAdd.setEnabled(false);
		priceTagAdd.setAlpha(0.25f);
		priceTagChange.setEnabled(true);
		delAddLayout.setVisibility(View.GONE);
		priceTagSelect.setEnabled(true);
		priceTagSelect.setAlpha(1f);
		priceTagSelect.setImageResource(R.drawable.price_tag_check);
	}

	private void prepareSelectPriceTag() {
		// Select mode enables delete and edit and turns the select button into a confirm check,
		// without touching the add button.
		priceTagChange.setEnabled(true);
		delAddLayout.setVisibility(View.GONE);
		priceTagDelete.setEnabled(true);
		priceTagDelete.setAlpha(1f);
		priceTagSelect.setEnabled(true);
		priceTagSelect.setAlpha(1f);
		priceTagSelect.setImageResource(R.drawable.price_tag_check);
	}

	private void applyFlags(){
		// Select mode is checked first, so if both flags are set the select controls win.
		if (_data.isSelectedPriceTag()){
			prepareSelectPriceTag();
		} else if (_data.isCreatePriceTag()){
			prepareCreatePriceTag();
		}
	}

	private void savePrice(String value) {
		double newPrice;
		// Nothing happens without a selected box. The field text is updated even when no tag is
		// selected, but a history entry is only made when one is.
		if (selectedPoint != null && value != null) {
			try {
				newPrice = Double.parseDouble(value);
				setPriceTagText(value);
				if (selectedPriceTag != null) {
					history.Add(new ChangePricePriceTag(_data, newPrice));
				}
			} catch (NumberFormatException e) {
				// A value such as "1,5" fails Double.parseDouble and only triggers this toast.
				Toast.makeText(getContext(), getContext().getText(R.string.Invalid_character), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void setPriceTagText(String value){
		Drawable imgDrawable = getContext().getResources().getDrawable(R.drawable.ic_action_edit);
		// The icon is drawn at 20 by 20 pixels.
		imgDrawable.setBounds(0,0,20,20);
		ImageSpan span = new ImageSpan(imgDrawable);
		String price = value == null ? getContext().getString(R.string.price_product) : value;
		// Two spaces are appended and the last one is replaced by the icon, so "12.5" becomes
		// "12.5  " of length 6 with the span on index 5.
		price += "  ";
		SpannableString ss = new SpannableString(price);
		ss.setSpan(span, price.length() - 1, price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		priceTagChange.setText(ss);
	}

	private void updateNoPriceTagOptions() {
		// With no selected box every price-tag control is disabled and dimmed to a quarter of its
		// opacity.
		setPriceTagText(null);
		priceTagAdd.setEnabled(false);
		priceTagAdd.setAlpha(0.25f);
		priceTagDelete.setEnabled(false);
		priceTagDelete.setAlpha(0.25f);
		priceTagChange.setEnabled(false);
		priceTagSelect.setEnabled(false);
		priceTagSelect.setAlpha(0.25f);
	}

	/**
	 * Order matters here. The pin must be read from _data before setSelectedPriceTag looks up its
	 * tag, and the result is then written back.
	 */
	public void updateSelectedPoints() {
		selectedPoint = _data.getSelectedPin();
		setSelectedPriceTag();
		_data.setSelectedPriceTag(selectedPriceTag);
	}

	public void updateWindow() {
		// Resets the select icon and shows the add and delete row first; the prepare methods below
		// hide or change them again in the price-tag modes.
		priceTagSelect.setImageResource(R.drawable.price_tag_change);
		delAddLayout.setVisibility(View.VISIBLE);
		boolean bCreatePriceTag = _data.isCreatePriceTag();
		boolean bSelectedPriceTag = _data.isSelectedPriceTag();
		if (bCreatePriceTag) {
			prepareCreatePriceTag();
		} else if (bSelectedPriceTag){
			prepareSelectPriceTag();
		} else if (selectedPoint == null) {
			updateNoPriceTagOptions();
		} else if (selectedPriceTag == null) {
			setPriceTagText(null);
			priceTagAdd.setEnabled(true);
			priceTagAdd.setAlpha(1f);
			priceTagDelete.setEnabled(false);
			priceTagDelete.setAlpha(0.25f);
			priceTagChange.setEnabled(false);
			priceTagSelect.setEnabled(true);
			priceTagSelect.setAlpha(1f);
		} else {
			priceTagAdd.setEnabled(false);
			priceTagAdd.setAlpha(0.25f);
			priceTagDelete.setEnabled(true);
			priceTagDelete.setAlpha(1f);
			priceTagChange.setEnabled(true);
			priceTagSelect.setEnabled(true);
			priceTagSelect.setAlpha(1f);
		}
		// This overrides the text set above, so in create mode a tag with price 0 shows "0.0"
		// instead of the placeholder.
		if (selectedPriceTag != null) {
			setPriceTagText(Double.toString(selectedPriceTag.getManualPrice()));
		}
		updateSelectedPointViews();
	}

	public void setSelectedPriceTag(){
		if (selectedPoint != null){
			// Tags are keyed by the pin's coordinates truncated to integers, so a pin at (120.7,
			// 45.2) finds the tag stored under Point(120, 45). With no selected pin, both fields
			// are left unchanged.
			RealogramPriceTagPoint priceTag = _data.getPriceTagPointsForEditing().get(new Point((int)selectedPoint.x, (int)selectedPoint.y));
			if (priceTag != null){
				selectedPriceTag = priceTag;
				_data.setSelectedPriceTag(selectedPriceTag);
			} else {
				selectedPriceTag = null;
				_data.setSelectedPriceTag(null);
			}
		}
	}

	LoaderManager.LoaderCallbacks<RecognitionHistory> recognitionHistoryLoaderCallbacks =
			new LoaderManager.LoaderCallbacks<RecognitionHistory>() {
				@Override
				@NonNull
				public Loader<RecognitionHistory> onCreateLoader(int id, @Nullable Bundle args) {
					// Only LOADER_ID gets a RecognitionHistoryLoader; the delivered history
					// replaces the field, and a reset clears it.
					return id == LOADER_ID ? new RecognitionHistoryLoader(getContext()) : null;
				}

				@Override
				public void onLoadFinished(@NonNull Loader<RecognitionHistory> loader, RecognitionHistory data) {
					history = data;
				}

				@Override
				public void onLoaderReset(@NonNull Loader<RecognitionHistory> loader) {
					history = null;
				}
			};
}
