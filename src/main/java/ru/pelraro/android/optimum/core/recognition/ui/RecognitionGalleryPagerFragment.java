/*
 * Shows a list of photo files in a pager, one page per file, where the user can view, draw and
 * label rectangular zones on each image and, unless read-only, delete photos. Data is loaded
 * through the ProgressFragment loader into a RecognitionGalleryPagerData; onLoadFinished then
 * builds the inner adapter from it and, on a fresh start, jumps to the start position. Each page
 * is filled by applyPage, which wires the title, buttons, image view and popups, and writes zone
 * changes back into the shared data object by page position. A delete goes through a confirm
 * dialog; onActivityResult then removes the attachment from the data and from the adapter, or
 * closes the activity if it was the only photo. A help dialog appears the first time the screen
 * opens, tracked by a shared preferences flag.
 */
package ru.pelraro.android.optimum.core.recognition.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.davemorrissey.labs.subscaleview.ImageSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.baseui.gallery.IFileItem;
import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment;
import ru.pelraro.android.optimum.baseui.view.ExtendedViewPager;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.recognition.ui.gallery.RecognitionGalleryPagerData;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Persons;

public class RecognitionGalleryPagerFragment extends ProgressFragment {

	/**
	 * Key under which the delete button stores the file id in the dialog arguments;
	 * onActivityResult reads it back with the same key.
	 */
	private final static String EXTRA_ID = "extra_id";

	private final static String SP_HELP_DIALOG_SHOWN = "recognition_photo_view_help_shown";

	private final static int REQUEST_HELP = 1;
	private final static int DIALOG_DELETE = 2;

	private ExtendedViewPager _viewPager;
	/**
	 * True only when there was no saved state, so a restored pager keeps its own page instead of
	 * being reset to the start position.
	 */
	private boolean _needSetStartPosition;
	/**
	 * Shared between the loader, the adapter and the dialog results; it is created once per
	 * fragment instance.
	 */
	private RecognitionGalleryPagerData _data;
	private CustomPagerAdapter adapter;


	public static RecognitionGalleryPagerFragment newInstance(Bundle flags) {
		RecognitionGalleryPagerFragment fragment = new RecognitionGalleryPagerFragment();
		fragment.setArguments(flags);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.recognition_fragment_gallery);

		_viewPager = v.findViewById(R.id.viewpager);
		// With swiping turned off, each page's arrow buttons are used to move between photos.
		_viewPager.setSwipeable(false);

		ImageButton buttonHelp = v.findViewById(R.id.btn_help);
		buttonHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHelpDialog();
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		_needSetStartPosition = (bundle == null);

		// The loader starts only when no data object exists yet, so an instance that already holds
		// data does not load again.
		if (_data == null) {
			_data = new RecognitionGalleryPagerData();
			startLoader(getArguments());
		}

		SharedPreferences sp = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
		// Showing help dialog for the first time
		if (!sp.getBoolean(SP_HELP_DIALOG_SHOWN, false)) {
			// The flag is written before the dialog is shown, so the help appears once even if the
			// dialog is not closed normally.
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(SP_HELP_DIALOG_SHOWN, true);
			editor.apply();
			showHelpDialog();
		}

	}

	@Override
	protected InitableImpl getInitableData() {
		return  _data;
	}

	/**
	 * Runs after loading; it must come after onActivityCreated because it relies on _viewPager and
	 * on the _needSetStartPosition flag set there.
	 */
	protected void onLoadFinished() {

		ArrayList<IFileItem> recognitionFiles = _data.getFiles();
		adapter =
			new CustomPagerAdapter(getActivity(), recognitionFiles, _data.isReadOnly(), _data.isShowTitles(), _data.getAreasAttributeValue(), _data.getCategoryAttr());

		_viewPager.setAdapter(adapter);

		// The flag is cleared after the first jump so that a later reload does not move the user
		// back to the start position.
		if (_needSetStartPosition) {
			_viewPager.setCurrentItem(_data.getStartPosition());
			_needSetStartPosition = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case DIALOG_DELETE:
				// Удаление текущей фотографии
				if (resultCode == Activity.RESULT_OK) {
					// The id comes back from the dialog result under the same EXTRA_ID key that
					// the delete button put into the dialog arguments.
					Bundle b = data.getBundleExtra("KEY_BUNDLE");
					int id = b.getInt(EXTRA_ID);

					// The attachment is removed from the data first; the adapter is then updated
					// separately, so both stay in step.
					_data.removeAttachment(id);

					FragmentActivity a = getActivity();
					if (Services.getSessionManager().isRecognition() && a instanceof RecognitionGalleryActivity)
						((RecognitionGalleryActivity)a).startBackgroundRecognition();

					// With one file or fewer there is nothing left to show after the delete, so
					// the activity closes instead of leaving an empty pager.
					if (adapter.isSingleFile())
						a.finish();
					else
						adapter.remove(id);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}


	private void showHelpDialog() {
		Bundle args = new Bundle();
		args.putInt("title_resid", R.string.MSG_ATTENTION);
		args.putInt("message_resid", R.string.recognition_photo_view_help_message);
		args.putBoolean("cancelable", false);
		DialogsFragment.oneButtonDialog(this, REQUEST_HELP, args);
	}


	/**
	 * Keeps each live page in pages, keyed by position, so that updatePages can refill them in
	 * place after a delete.
	 */
	private class CustomPagerAdapter extends PagerAdapter {

		private final SparseArray<ViewGroup> pages = new SparseArray<>();
		private final ArrayList<IFileItem> _files;
		private final LayoutInflater _inflater;

		private final boolean isReadOnly;
		private final boolean isShowTitles;
		private final int _areasAttributeValue;
		private final Attribute _categoryAttr;

		public CustomPagerAdapter(Context context, ArrayList<IFileItem> files, boolean isReadOnly, boolean isShowTitles, int areasAttributeValue, Attribute categoryAttr) {
			_files = files;
			_inflater = LayoutInflater.from(context);

			this.isReadOnly = isReadOnly;
			this.isShowTitles = isShowTitles;

			_areasAttributeValue = areasAttributeValue;
			_categoryAttr = categoryAttr;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// The inflated layout itself is returned as the page key, which is why
			// isViewFromObject compares by identity.
			final ViewGroup layout = (ViewGroup)_inflater.inflate(R.layout.recognition_item_gallery, container, false);
			applyPage(layout, position);
			container.addView(layout);
			pages.put(position, layout);

			return layout;
		}

		private void applyPage(final ViewGroup layout, final int position) {
			final IFileItem file = _files.get(position);

			File f = new File(file.getPathName());

			// Title
			TextView title = layout.findViewById(R.id.title);
			String name = file.getComment();
			if (name == null || name.isEmpty())
				name = f.getName();
			// Shows the position as "n of total", for example the second of five photos;
			// updatePages refreshes this after a delete changes the count.
			title.setText(getString(R.string.baseui_gallery_title, (position + 1), getCount(), name));

			// Delete file
			View buttonDelete = layout.findViewById(R.id.button_delete);
			if (!isReadOnly) {
				buttonDelete.setVisibility(View.VISIBLE);
				buttonDelete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Bundle args = new Bundle();
						args.putInt("message_resid", R.string.qst_delete_photo);
						args.putInt("button_positive_resid", R.string.baseui_btn_yes);
						args.putInt("button_negative_resid", R.string.baseui_btn_no);
						args.putInt(EXTRA_ID, file.getId());
						DialogsFragment.twoButtonDialog(RecognitionGalleryPagerFragment.this, DIALOG_DELETE, args);
					}
				});
			} else
				buttonDelete.setVisibility(View.GONE);

			// Ok button
			layout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getActivity().finish();
				}
			});

			final RecognitionGalleryImageView imageView = layout.findViewById(R.id.image);
			imageView.setOrientation(-1);
			imageView.init(getContext(), isReadOnly);
			imageView.setDrawTitles(isShowTitles);
			imageView.setImage(ImageSource.uri(f.getAbsolutePath()));
			// Zones are loaded and saved by page position, so position must still match the data's
			// order of attachments.
			imageView.loadRectsFromString(_data.loadRects(position));
			if (!isReadOnly) {
				imageView.setOnLongClickListener(new RecognitionGalleryImageView.LongClickListener() {
					public void onLongClick(View view, float x, float y) {
						PopupMenu popup = createPopupAtSpecificPosition(layout, x, y);
						// inflating menu from xml resource
						popup.inflate(R.menu.recognition_gallery_popup);
						// adding click listener
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								if (item.getItemId() == R.id.action_delete) {
									imageView.deleteSelected();
									return true;
								}
								return false;
							}
						});

						popup.show();
					}
				});
				imageView.setOnUpdateListener(new RecognitionGalleryImageView.UpdateListener() {
					@Override
					public void onUpdate(String data) {
						_data.updateAttachmentAttributes(position, data);
					}

					@Override
					public void onDrawCompleted(final RecognitionZone rect) {
						// The zone's bottom-left corner is converted from image coordinates to
						// view coordinates so that the popup opens just under the drawn rectangle.
						PointF p = imageView.sourceToViewCoord(rect.left, rect.bottom);

						PopupMenu popup = createPopupAtSpecificPosition(layout, p.x, p.y);

						Menu menu = popup.getMenu();
						MenuItem m = null;
						// The list of choices comes from an agent attribute read through Persons,
						// with -1 as its default.
						Attribute attribute = Attribute.create(Persons.getAgentAttributeInteger(16000273, -1));
						final List<AttributeValue> values = attribute.values();
						for (int i = 0; i < values.size(); i++) {
							AttributeValue value = values.get(i);
							// Each item id is the index into values, which lets the click handler
							// below map the item straight back with values.get.
							MenuItem aa = menu.add(0, i, i, value.getText());
							aa.setCheckable(true);
							AttributeValue rectValue = rect.getAttributeValue();
							if (rectValue != null && value.id() == rectValue.id())
								m = aa;
						}
						// This makes group 0 a single-choice group; the zone's current value, if
						// it matches one of the ids, is shown as checked.
						menu.setGroupCheckable(0, true, true);
						if (m != null)
							m.setChecked(true);

						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								rect.setAttributeValue(values.get(item.getItemId()));
								// onUpdate is called so that the changed value reaches the update
								// listener and is stored, and invalidate redraws the label.
								imageView.onUpdate();
								imageView.invalidate();
								return true;
							}
						});

						popup.show();
					}
				});

				TextView messageText = layout.findViewById(R.id.text_message);

				// 0 shows the area limit message; 1 and 2 show the category message with the
				// category name lowercased, or an empty name if there is no category; any other
				// value hides the message.
				switch (_areasAttributeValue) {
					case 0:
						messageText.setText(R.string.recognition_gallery_message_area_limit);
						messageText.setVisibility(View.VISIBLE);
						break;
					case 1:
					case 2:
						messageText.setText(getString(R.string.recognition_gallery_message_area_category,
								(_categoryAttr != null ? lowercaseFirst(_categoryAttr.name()) : "")));
						messageText.setVisibility(View.VISIBLE);
						break;
					default:
						messageText.setVisibility(View.GONE);
				}
			}

			// Quality info
			View qualityInfo = layout.findViewById(R.id.description_bad_quality);
			// The warning is visible only for files whose quality check failed.
			qualityInfo.setVisibility(file.isQualityOk() ? View.GONE : View.VISIBLE);

			// Left arrow
			View arrowLeft = layout.findViewById(R.id.button_prev);
			arrowLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Stops at the first page, so no index below 0 is ever requested.
					if (_viewPager.getCurrentItem() <= 0)
						return;
					_viewPager.setCurrentItem(_viewPager.getCurrentItem() - 1);
				}
			});

			// Right arrow
			View arrowRight = layout.findViewById(R.id.button_next);
			arrowRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Stops at the last page; with an empty list the limit is -1, so the button
					// does nothing.
					if (_viewPager.getCurrentItem() >= _files.size() - 1)
						return;
					_viewPager.setCurrentItem(_viewPager.getCurrentItem() + 1);
				}
			});
		}

		/**
		 * Returns null or empty input unchanged; "Category" becomes "category".
		 */
		private String lowercaseFirst(String s) {
			if(s == null || s.isEmpty()) {
				return s;
			}
			return Character.toLowerCase(s.charAt(0)) + s.substring(1);
		}

		@Override
		public int getCount() {
			return _files.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			container.removeView((View) object);
			// Dropping destroyed pages keeps updatePages to views that are still attached.
			pages.remove(position);
		}

		/**
		 * Refills only the pages that are currently live, so their titles and position-bound
		 * listeners match the shortened list.
		 */
		private void updatePages() {
			for (int i = 0; i < _files.size(); i++) {
				ViewGroup vg = pages.get(i);
				if (vg != null) {
					applyPage(vg, i);
				}
			}
		}

		// Anchors the popup to an invisible 1x1 view at the given point; the view is removed on dismiss
		private PopupMenu createPopupAtSpecificPosition(final ViewGroup viewGroup, float x, float y) {
			final View menuAnchor = new View(getContext());
			menuAnchor.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
			menuAnchor.setBackgroundColor(Color.TRANSPARENT);
			viewGroup.addView(menuAnchor);
			menuAnchor.setX(x);
			menuAnchor.setY(y);
			PopupMenu menu = new PopupMenu(getContext(), menuAnchor);
			menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
				public void onDismiss(PopupMenu menu) {
					viewGroup.removeView(menuAnchor);
				}
			});
			return menu;
		}

		public boolean isSingleFile() {
			return _files.size() <= 1;
		}

		/**
		 * Does nothing if no file has the id. If the last page was current, for example index 2 of
		 * three files, the list shrinks to two and the pager steps back to index 1.
		 */
		public void remove(int id) {
			for (int i = 0; i < _files.size(); i++) {
				IFileItem file = _files.get(i);
				if (file.getId() == id) {
					_files.remove(file);
					// notifyDataSetChanged runs before the position check so that the pager
					// already knows the new count.
					notifyDataSetChanged();
					if (_viewPager.getCurrentItem() == i && i >= _files.size())
						_viewPager.setCurrentItem(_viewPager.getCurrentItem() - 1);
					updatePages();
					break;
				}
			}
		}
	}

}
