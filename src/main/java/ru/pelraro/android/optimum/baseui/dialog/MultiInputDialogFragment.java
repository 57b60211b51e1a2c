/*
 * Lets the user edit a list of values of one attribute inside a two-button dialog.
 * createCustomView reads the arguments, builds a MultiInputDialogAdapter over a copy of the values
 * and shows it in a vertical RecyclerView whose rows are built in code. Each row owns a
 * MultiInputTextWatcher, which writes typed text back into the adapter, and a
 * MultiInputFocusListener, which records the selected row. The adapter reports every change to its
 * listener, which stores the non-empty values back into the fragment's arguments. On OK,
 * sendResult copies the final values into the arguments once more before the base class sends the
 * result.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.ToString;

/**
 * Editor of an attribute with several values: one input row per value and an empty row at the end
 * for a new one. Arguments: "title", "extra_attr_type" (0 text, 2 integer, 4 date, 8 number),
 * "selected_max_count" and the values in "extra_values"; OK returns the edited values in
 * "extra_values" of the result bundle.
 */
public class MultiInputDialogFragment extends TwoButtonDialogFragment {

    public static final String EXTRA_VALUES = "extra_values";
    public static final String EXTRA_ATTR_TYPE = "extra_attr_type";
    public static final String SELECTED_MAX_COUNT = "selected_max_count";

    /**
     * Created in createCustomView and null until the dialog's view is built, which sendResult
     * checks.
     */
    private MultiInputDialogAdapter _adapter;

    /**
     * One value of the attribute as the user sees and edits it.
     */
    public static class Value implements Serializable {
        public String text;

        public Value(String text) {
            this.text = text;
        }

        public Value(Date date) {
            this(date == null ? "" : ToString.date(date));
        }
    }

    public static MultiInputDialogFragment newInstance(Bundle args) {
        MultiInputDialogFragment f = new MultiInputDialogFragment();
        f.setArguments(args);
        return f;
    }

    public static void show(Fragment fragment, int requestCode, Bundle args) {
        MultiInputDialogFragment f = newInstance(args);
        f.setTargetFragment(fragment, requestCode);
        f.show(fragment.getFragmentManager(), "MultiInputDialogFragment");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected View createCustomView(LayoutInflater inflater) {
        Bundle args = getArguments();
        // Unchecked cast of the serialized list; a missing entry gives null, which is replaced
        // below by an empty list so the adapter still shows one empty row.
        List<Value> values = (List<Value>) args.getSerializable(EXTRA_VALUES);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Every edit or deletion rewrites the arguments with the current non-empty values, so the
        // arguments hold what the user last typed even before OK is pressed.
        _adapter = new MultiInputDialogAdapter(imm, new MultiInputDialogAdapter.Listener() {
            @Override
            public void onValuesUpdated(int attrId, MultiInputDialogAdapter adapter) {
                getArguments().putSerializable(EXTRA_VALUES, adapter.getValues());
            }
        });
        // A missing limit reads as -1, which the adapter treats as unlimited.
        _adapter.setMaxCount(args.getInt(SELECTED_MAX_COUNT, -1));
        // The target request code is passed as the attribute id, and the adapter only hands it
        // back to the listener.
        _adapter.setData(getTargetRequestCode(), args.getInt(EXTRA_ATTR_TYPE, 0),
                values == null ? new ArrayList<Value>() : values);

        RecyclerView recycler = new RecyclerView(getActivity());
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(_adapter);
        return recycler;
    }

    @Override
    protected void sendResult(int resultCode) {
        // Only OK refreshes the values here; the null check covers a result sent before the view
        // was ever created.
        if (resultCode == Activity.RESULT_OK && _adapter != null) {
            getArguments().putSerializable(EXTRA_VALUES, _adapter.getValues());
        }
        super.sendResult(resultCode);
    }

    /**
     * Rows of values; the last row is always empty while the maximum count is not reached.
     */
    public static class MultiInputDialogAdapter extends RecyclerView.Adapter<MultiInputDialogAdapter.MultiInputViewHolder> {

        public interface Listener {
            void onValuesUpdated(int attrId, MultiInputDialogAdapter adapter);
        }

        final InputMethodManager imm;
        final Listener listener;
        int _attrId;
        int _attrType;
        int _maxCount = -1;
        /**
         * Adapter position of the row that last gained focus, -1 when there is none;
         * onBindViewHolder draws that row selected and may give it focus again.
         */
        int selectedPosition = -1;
        /**
         * Holds the adapter's own Value copies, and rows are edited in place through updateValue.
         */
        final List<Value> list = new ArrayList<>();
        private boolean _deleteOnLeft = false;
        private boolean _focusByDefault = true;

        public MultiInputDialogAdapter(InputMethodManager imm, Listener listener) {
            this.imm = imm;
            this.listener = listener;
        }

        public void setDeleteOnLeft(boolean deleteOnLeft) {
            _deleteOnLeft = deleteOnLeft;
        }

        public void setFocusByDefault(boolean focusByDefault) {
            _focusByDefault = focusByDefault;
        }

        public boolean isFocusByDefault() {
            return _focusByDefault;
        }

        /**
         * @param maxCount the most values allowed; -1 or 0 means no limit
         */
        public void setMaxCount(int maxCount) {
            _maxCount = maxCount;
        }

        /**
         * Copies each value so that edits in the rows never change the caller's objects, then
         * appends the trailing empty row: ["a", "b"] becomes ["a", "b", ""]. It does not notify
         * the adapter, so rows already on screen are not redrawn by this call.
         */
        public void setData(int attrId, int attrType, List<Value> values) {
            _attrId = attrId;
            _attrType = attrType;
            list.clear();
            for (Value value : values) {
                list.add(new Value(value.text));
            }
            // An old selection could point past the end of the new list, so it is cleared.
            selectedPosition = -1;
            addEmptyValue();
        }

        /**
         * @return the values entered, without empty rows
         */
        public ArrayList<Value> getValues() {
            // Returns fresh copies and drops empty rows wherever they are, so ["a", "", "b", ""]
            // gives ["a", "b"]. Text made only of spaces counts as empty because the watcher
            // stores trimmed text.
            ArrayList<Value> result = new ArrayList<>();
            for (Value value : list) {
                if (value.text != null && !value.text.isEmpty())
                    result.add(new Value(value.text));
            }
            return result;
        }

        void updateValue(String text, int position) {
            // Positions outside the list, such as -1 from a holder that is no longer bound, are
            // ignored.
            if (position >= 0 && position < list.size())
                list.get(position).text = text;
        }

        /**
         * Appends an empty row when the last one is filled in and the limit allows one more.
         *
         * @return true if a row was added
         */
        boolean addEmptyValue() {
            // An empty list always gets its first row, even with a limit, because size 0 is below
            // any positive limit.
            if (!list.isEmpty()) {
                String last = list.get(list.size() - 1).text;
                if (last == null || last.isEmpty())
                    return false;
            }
            // With a limit of 3, rows ["a", "b", "c"] get no new row, while ["a", "b"] gets an
            // empty third row, so filled rows plus the empty one never exceed the limit.
            if (_maxCount > 0 && list.size() >= _maxCount)
                return false;
            list.add(new Value(""));
            return true;
        }

        private void removeValue(int position) {
            if (position < 0 || position >= list.size())
                return;
            list.remove(position);
            notifyItemRemoved(position);
            // A removal can make room again: with a limit of 3, deleting "b" from ["a", "b", "c"]
            // leaves ["a", "c"]. Its last row is filled, so an empty row is appended and
            // announced.
            if (addEmptyValue())
                notifyItemInserted(list.size() - 1);
            // The listener hears of every removal, so the fragment's arguments follow the
            // deletion.
            listener.onValuesUpdated(_attrId, this);
        }

        /**
         * Maps the attribute type code to a keyboard: 2 gives signed integers, 4 dates, 8 signed
         * decimals, and any other code plain text.
         */
        private int getInputType() {
            switch (_attrType) {
                case 2:
                    return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                case 4:
                    return InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
                case 8:
                    return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                            | InputType.TYPE_NUMBER_FLAG_SIGNED;
                default:
                    return InputType.TYPE_CLASS_TEXT;
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public MultiInputViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            EditText edit = new EditText(context);
            ImageButton delete = new ImageButton(context);
            delete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            delete.setBackground(null);

            // Zero width with weight 1 lets the text field take all the width that the delete
            // button leaves.
            LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            // The side is read when a holder is created, so changing it later only affects rows
            // created afterwards.
            if (_deleteOnLeft) {
                row.addView(delete);
                row.addView(edit, editParams);
            } else {
                row.addView(edit, editParams);
                row.addView(delete);
            }
            return new MultiInputViewHolder(row, edit, delete);
        }

        @Override
        public void onBindViewHolder(MultiInputViewHolder holder, int position) {
            // Only the row at selectedPosition is drawn selected and, when focus by default is on,
            // asked to take focus.
            holder.bind(list.get(position).text, position == selectedPosition);
        }

        public class MultiInputViewHolder extends RecyclerView.ViewHolder {
            final EditText edit;
            final View delete;
            private final MultiInputTextWatcher _watcher;

            MultiInputViewHolder(View itemView, EditText edit, View delete) {
                super(itemView);
                this.edit = edit;
                this.delete = delete;
                // One watcher and one focus listener belong to each holder and are reused when it
                // is rebound; both look up the holder's position when an event arrives.
                _watcher = new MultiInputTextWatcher(
                        this, MultiInputDialogAdapter.this);
                // The input type is fixed when the holder is created, from the attribute type
                // current at that moment.
                edit.setInputType(getInputType());
                edit.setOnFocusChangeListener(
                        new MultiInputFocusListener(
                                MultiInputDialogAdapter.this, this));
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Focus and keyboard are dropped first, so the removed row's field does
                        // not keep them while its view is recycled.
                        edit.clearFocus();
                        if (imm != null)
                            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                        // getAdapterPosition is -1 while a layout is pending, and removeValue
                        // ignores that.
                        removeValue(getAdapterPosition());
                    }
                });
            }

            void bind(String text, boolean selected) {
                // The watcher is detached while the text is set. Otherwise binding would run
                // afterTextChanged, overwrite the list, notify the listener and possibly append
                // rows in the middle of a bind.
                edit.removeTextChangedListener(_watcher);
                edit.setText(text);
                edit.setSelected(selected);
                // The trailing empty row gets no delete button; INVISIBLE keeps the button's width
                // so the fields line up across rows.
                delete.setVisibility(text == null || text.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                edit.addTextChangedListener(_watcher);
                // Lets the row that had focus before a rebind take it back, for example after the
                // watcher redraws it.
                if (selected && _focusByDefault) {
                    edit.requestFocus();
                }
            }
        }
    }
}
