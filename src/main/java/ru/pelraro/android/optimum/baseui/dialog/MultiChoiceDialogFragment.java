/*
 * Shows a list dialog where the user checks several items, with optional search, subtitles,
 * images, limits on how many may be checked and an extra row for adding a custom item. Arguments
 * are parsed once in onCreate into the items map, which holds each value with its checked state.
 * The adapter is rebuilt from that map whenever it changes. OK delivers RESULT_OK only after the
 * minimum-count check passes, and cancelling delivers RESULT_CANCELED. Both write the checked
 * array back into the arguments bundle and pass that bundle to the target fragment's
 * onActivityResult under KEY_BUNDLE.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.adapter.FilterableMultiChoiceAdapter;
import ru.pelraro.android.optimum.baseui.adapter.ItemMap;
import ru.pelraro.android.optimum.baseui.token.EnumerableValue;
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil;
import ru.pelraro.android.optimum.common.token.IValue;

/**
 * Dialog for selecting several items from list.
 */
public class MultiChoiceDialogFragment extends BaseDialogFragment
{
    private static final int VALUE_OTHER = -2;
    private static final int REQUEST_OTHER_EDIT = 10001;

    /**
     * Used for every item when the arguments carry no selected_list.
     */
    private static final boolean DEFAULT_CHECKED_STATE = false;

    private String _title;
    private boolean _hasOtherValue = false;
    /**
     * Read back by index with keyAt when saving, so its order is taken to match the index order of
     * selected_list, subtitles and images.
     */
    private ItemMap<IValue, Boolean> items;
    /**
     * A value of zero or below, including the default -1, means there is no upper limit.
     */
    private int _maxCheckedCount;
    /**
     * A value of zero or below means there is no minimum, and no warning is shown.
     */
    private int _minCheckedCount;
    private boolean _selectAllEnabled;
    private HashMap<IValue, String> subtitles;
    private HashMap<IValue, String> images;
    private FilterableMultiChoiceAdapter<IValue> _adapter;
    private ListView _listView;
    private TextView _warning;
    private boolean _searchEnabled;
    private EditText _editSearch;

    private static final int MIN_ITEMS_NUMBER_FOR_SEARCH = 10;

    public static final String KEY_SEARCH_ENABLED =
            "search_enabled_key";

    public static DialogFragment newInstance(Bundle args)
    {
        DialogFragment f = new MultiChoiceDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A retained instance keeps the items map and its checked states across configuration
        // changes, so the arguments are parsed only when the fragment is first created.
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null)
        {
            parseArguments(args);
        }
    }

    /**
     * Parses arguments of dialog fragment.
     *
     * @param args Arguments of dialog fragment to be processed.
     */
    private void parseArguments(Bundle args)
    {
        // title
        if (args.containsKey("title_resid"))
        {
            // A title resource takes precedence over a title string. The dialog refuses to build
            // without one of them.
            _title = getString(args.getInt("title_resid"));
        }
        else if (args.containsKey("title"))
        {
            _title = args.getString("title");
        }
        else
        {
            throw new IllegalArgumentException("Arguments bundle must contain title resource or title string");
        }

        // When present, this array must be at least as long as the item list, because it is
        // indexed by item position.
        boolean[] selectedList = null;
        if (args.containsKey("selected_list"))
        {
            selectedList = args.getBooleanArray("selected_list");
        }

        // collect items
        List<String> xtra_subtitles = null;
        // Subtitles and images are parallel lists read by item index; items past the end of a
        // shorter subtitle list get none, the image list must be at least as long as the items.
        if (args.containsKey("extra_subtitles"))
        {
            xtra_subtitles = args.getStringArrayList("extra_subtitles");
            subtitles = new HashMap<>();
        }
        List<String> xtra_images = null;
        if (args.containsKey("extra_images"))
        {
            xtra_images = args.getStringArrayList("extra_images");
            images = new HashMap<>();
        }
        items = new ItemMap<>();
        if (args.containsKey("string_list"))
        {
            // Fetched with the generic get because saveDataToArguments stores this list as a
            // Serializable ArrayList.
            @SuppressWarnings("unchecked")
            List<IValue> list = (List<IValue>) args.get("string_list");
            if (list != null)
            {
                for (int i = 0; i < list.size(); ++i)
                {
                    IValue option = list.get(i);
                    boolean checked = (selectedList != null) ?
                            selectedList[i] : DEFAULT_CHECKED_STATE;
                    items.put(option, checked);

                    if (xtra_subtitles != null)
                        subtitles.put(option, i < xtra_subtitles.size() ? xtra_subtitles.get(i) : null);
                    if (xtra_images != null)
                        images.put(option, xtra_images.get(i));
                }
            }
        }
        else if (args.containsKey("string_array"))
        {
            String[] array = args.getStringArray("string_array");
            if (array != null)
            {
                for (int i = 0; i < array.length; ++i)
                {
                    // Plain strings are wrapped as values with id -1, and only their names survive
                    // a later save.
                    IValue option = getWrappedValue(array[i]);
                    boolean checked = (selectedList != null) ?
                            selectedList[i] : DEFAULT_CHECKED_STATE;
                    items.put(option, checked);

                    if (xtra_subtitles != null)
                        subtitles.put(option, i < xtra_subtitles.size() ? xtra_subtitles.get(i) : null);
                    if (xtra_images != null)
                        images.put(option, xtra_images.get(i));
                }
            }
        }
        else
        {
            throw new IllegalArgumentException("Arguments bundle must contain items collection");
        }

        // additional parameters
        _maxCheckedCount = args.getInt("selected_max_count", -1);
        _minCheckedCount = args.getInt("selected_min_count", -1);
        // Select-all is offered only when nothing could exceed the limit. For example, with 5
        // items a maximum of 3 gives false, while a maximum of 0 or 5 gives true.
        _selectAllEnabled = _maxCheckedCount <= 0 || _maxCheckedCount >= items.size();
        // Search also needs at least MIN_ITEMS_NUMBER_FOR_SEARCH items, which updateAdapter
        // checks.
        _searchEnabled = args.getBoolean(KEY_SEARCH_ENABLED, false);
        _hasOtherValue = args.getBoolean("has_other_value", false);
    }

    private static IValue getWrappedValue(String text){
        return new EnumerableValue(-1, text);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The positive button gets a null listener here because its real handler is attached in
        // onShow.
        builder.setTitle(HtmlUtil.fromHtml(_title))
                .setView(createView())
                .setPositiveButton(R.string.baseui_btn_ok, null)
                .setNegativeButton(R.string.baseui_btn_cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Replacing the button's click listener after the dialog is shown stops the
                // automatic dismiss, so a failed checkSave leaves the dialog open. On success,
                // sendResult dismisses it.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener((view) -> {
                            if (checkSave()) {
                                sendResult(Activity.RESULT_OK);
                            }
                        });
            }
        });
        return alertDialog;
    }

    /*
     * Create and fill list view widget.
     */
    private View createView(){

        // The layout must provide the warning, search, list and empty views looked up below.
        View view = View.inflate(getContext(), R.layout.baseui_dialog_choice, null);
        _warning = (TextView) view.findViewById(R.id.warning);
        _editSearch = (EditText) view.findViewById(R.id.search);
        _listView = (ListView) view.findViewById(android.R.id.list);

        // Must run after _editSearch and _listView are assigned, since updateAdapter uses both.
        updateAdapter();
        _listView.setOnItemClickListener(_itemClickListener);
        _listView.setEmptyView(view.findViewById(android.R.id.empty));
        // The minimum is announced up front. checkSave later makes this same warning shake and
        // turn bold.
        if (_minCheckedCount > 0){
            _warning.setText(getString(R.string.baseui_choice_min_warning, _minCheckedCount));
            _warning.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void updateAdapter(){

        // For example, 12 items with search enabled show the search field, while 9 items hide it
        // even if search is enabled.
        if (items.size() >= MIN_ITEMS_NUMBER_FOR_SEARCH && _searchEnabled){
            _editSearch.setVisibility(View.VISIBLE);
            _editSearch.addTextChangedListener(_textWatcher);
        }else{
            _editSearch.setVisibility(View.GONE);
            _editSearch.removeTextChangedListener(_textWatcher);
        }
        // Built from the items map, so checked states, including the toggles mirrored by select,
        // carry over when the adapter is rebuilt.
        _adapter = new FilterableMultiChoiceAdapter<>(getContext(), items, _selectAllEnabled,
                _hasOtherValue,false);
        _adapter.setImages(images);
        _adapter.setSubtitles(subtitles);
        _listView.setAdapter(_adapter);
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Any cancel, including the negative button, which calls dialog.cancel(), still reports
        // the current checked array, but with RESULT_CANCELED.
        sendResult(Activity.RESULT_CANCELED);
    }

    private void sendResult(int resultCode){

        Fragment target = getTargetFragment();
        // Without a target fragment nothing is delivered, and the dialog is not dismissed here.
        if (target == null){
            return;
        }
        // The result is written into the fragment's own arguments, so the target receives the
        // title, the items and the new selected_list in one bundle.
        Bundle args = getArguments();
        if(args.containsKey("selected_list")){
            args.remove("selected_list");
        }
        boolean[] checked = _adapter.getChecked();
        args.putBooleanArray("selected_list", checked);

        Intent intent = new Intent();
        intent.putExtra("KEY_BUNDLE", args);
        target.onActivityResult(getTargetRequestCode(), resultCode, intent);

        getDialog().dismiss();
    }

    private boolean canCheckMore(){
        // For example, with a maximum of 3, two checked items allow another check and three do
        // not.
        return (_maxCheckedCount <= 0 || _adapter.getCheckedItemsCount() < _maxCheckedCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the string edit dialog opened for the "other" row uses this request code. Other
        // codes fall through to the base class.
        if (requestCode == REQUEST_OTHER_EDIT){
            if (resultCode == Activity.RESULT_OK){
                String newValue = data.getBundleExtra("KEY_BUNDLE").getString("string_value");
                if(newValue != null && !newValue.trim().isEmpty()) {
                    // The new value gets id 0 and starts unchecked, so the select call below can
                    // toggle it on.
                    items.put(new EnumerableValue(0, newValue), false);
                    // Writing the extended list back keeps the arguments in step with the items
                    // map, so the next parse and the result both include the new value.
                    saveDataToArguments();
                    updateAdapter();
                    // Toggles the adapter row at a position equal to the new item count. This goes
                    // through the same maximum check as a tap, so it may show the limit toast
                    // instead.
                    select(items.size());
                    // Clearing the search text fires afterTextChanged when the watcher is
                    // attached, which resets the adapter filter.
                    _editSearch.setText("");
                }
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void saveDataToArguments(){
        Bundle args = getArguments();
        // The list is saved under whichever key the caller used. The string_array form keeps only
        // name(), so ids are lost.
        boolean isStringList = args.containsKey("string_list");
        ArrayList<IValue> objectList = new ArrayList<>(items.size());
        String[] stringArray = new String[items.size()];
        ArrayList<String> subtitleList = subtitles != null ? new ArrayList<String>(items.size()) : null;
        ArrayList<String> imageList = images != null ? new ArrayList<String>(items.size()) : null;

        for (int i =0 ;i < items.size(); i++) {
            IValue value = items.keyAt(i);
            if(isStringList) {
                objectList.add(value);
            }else {
                stringArray[i] = value.name();
            }
            // A value with no subtitle or image, such as one added through the "other" row,
            // contributes null at its index.
            if (subtitleList != null)
                subtitleList.add(subtitles.get(value));
            if (imageList != null)
                imageList.add(images.get(value));
        }

        // save it into arguments
        if (isStringList){
            args.putSerializable("string_list", objectList);
        }else {
            args.putStringArray("string_array", stringArray);
        }
        if (subtitleList != null){
            args.putStringArrayList("extra_subtitles", subtitleList);
        }
        if (imageList != null){
            args.putStringArrayList("extra_images", imageList);
        }
    }

    private void select(int position){
        // Unchecking is always allowed. Checking is allowed only while canCheckMore holds.
        if (_adapter.isChecked(position) || canCheckMore()){
            _adapter.toggleItem(position);
            IValue item = _adapter.getItem(position);
            if (item != null) {
                // Mirrors the new state into the items map so a later adapter rebuild keeps it.
                items.put(item, _adapter.isChecked(position));
            }
        }
        // too much items selected
        else {
            Toast.makeText(getActivity(),
                    getString(R.string.baseui_msg_too_much_items_selected, _maxCheckedCount),
                    Toast.LENGTH_LONG).show();
        }
    }

    private final AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView,
                int position, long id)
        {
            // The "other" row is never toggled. It opens a string edit dialog with this fragment
            // as target, and the typed text arrives in onActivityResult.
            if (_adapter.isOtherItem(position)){
                Bundle bundle = new Bundle();
                bundle.putInt("title_resid",
                        R.string.baseui_other_add_title);
                DialogsFragment.stringEditDialog(MultiChoiceDialogFragment.this, REQUEST_OTHER_EDIT, bundle);
                return;
            }
            select(position);
        }
    };

    private final TextWatcher _textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {}

        @Override
        public void afterTextChanged(Editable s)
        {
            // Reads the _adapter field at call time, so filtering always goes to the adapter most
            // recently built by updateAdapter.
            _adapter.filter(s);
        }
    };
    private boolean checkSave(){
        // With no minimum, OK always succeeds.
        if (_minCheckedCount <= 0)
            return true;

        if (_adapter.getCheckedItemsCount() < _minCheckedCount){
            // The warning moves between -offset and +offset for 50 ms per pass, reversing each
            // time. A repeat count of 5 gives 6 passes, about 300 ms in all.
            int shakeOffset = _warning.getContext().getResources().getDimensionPixelSize(R.dimen.viewShakeOffset);
            Animation animation = new TranslateAnimation(-shakeOffset, shakeOffset, 0, 0);
            animation.setDuration(50);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(5);
            _warning.startAnimation(animation);
            _warning.setTypeface(null, Typeface.BOLD);
            return false;
        }
        return true;
    }
}
