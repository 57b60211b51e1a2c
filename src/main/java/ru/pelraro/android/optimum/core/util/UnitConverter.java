/*
 * A two-sided unit converter widget, built by inflating a layout with two value fields and two
 * unit spinners. Each UnitView holds one side and is linked to the other. Typing on either side
 * converts the text into the other side. Changing a unit recalculates through the static convert
 * method, which scales by each unit's rate. A per-view block flag stops the text watchers from
 * echoing values back and forth.
 */
package ru.pelraro.android.optimum.core.util;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.Unit;

public class UnitConverter
{
    private UnitView _leftView;
    private UnitView _rightView;

    private View _converterView;

    /**
     * The view starts hidden and only becomes visible once setUnits supplies at least two units.
     * The left side is marked main, so on a unit change its value is kept and the right side is
     * recalculated.
     */
    private UnitConverter(@NonNull Activity activity)
    {
        _converterView = activity.getLayoutInflater().inflate(R.layout.view_unit_converter,
            null);
        _converterView.setVisibility(View.GONE);
        _leftView = new UnitView(activity, _converterView,
            R.id.left_value, R.id.left_units);
        _rightView = new UnitView(activity, _converterView,
            R.id.right_value, R.id.right_units);

        _leftView.setLinkedUnitView(_rightView);
        _rightView.setLinkedUnitView(_leftView);

        _leftView.setMain();
    }

    public static UnitConverter createInstance(@NonNull Activity activity)
    {
        return new UnitConverter(activity);
    }

    public View getView()
    {
        return _converterView;
    }

    /**
     * Converts by multiplying by the source rate and dividing by the target rate; for example, 2
     * with a source rate of 1000 and a target rate of 1 gives 2000. It returns null when source is
     * null.
     */
    @Nullable
    public static Double convert(@Nullable Double source, @NonNull Unit sourceUnit, @NonNull Unit targetUnit)
    {
        final double tRate = targetUnit.rate();
        final double sRate = sourceUnit.rate();

        if (source == null)
            return null;

        try
        {
            return source * sRate / tRate;
        }
        catch (RuntimeException exception)
        {
            return null;
        }
    }

    /**
     * Both spinners share the same unit list. With two or more units, they start on positions 0
     * and 1 so the two sides differ. With fewer units, the view stays hidden.
     */
    public void setUnits(@NonNull List<Unit> units)
    {
        _leftView.setUnits(units);
        _rightView.setUnits(units);

        if (units.size() > 1)
        {
            _leftView.selectPosition(0);
            _rightView.selectPosition(1);
            _converterView.setVisibility(View.VISIBLE);
        }
    }

    private class UnitView
    {
        private EditText _value;
        private Spinner _units;
        /**
         * True while this view is writing into its linked view; the linked view's watcher checks
         * this flag so it does not write back.
         */
        private boolean _changeBlocked;
        private Context _context;
        /**
         * Unit position selected before the current change, used to swap units when both sides
         * would otherwise match.
         */
        private int _previousPosition;
        private boolean _main;

        UnitView(@NonNull Context context, @NonNull View rootView, int valueId, int unitsId)
        {
            _value = (EditText) rootView.findViewById(valueId);
            _units = (Spinner) rootView.findViewById(unitsId);
            _context = context;
        }

        void setUnits(@NonNull List<Unit> units)
        {
            ArrayAdapter<Unit> arrayAdapter = new ArrayAdapter<>(
                _context, android.R.layout.simple_spinner_item, units);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            _units.setAdapter(arrayAdapter);
        }

        void selectPosition(int position)
        {
            _units.setSelection(position);
        }

        /**
         * Null, or a NaN parsed from the text "NaN", clears the field instead of showing a number.
         */
        private void setValue(@Nullable Double value)
        {
            if (value == null || value.isNaN())
                _value.setText("");
            else
                _value.setText(ToString.amount(value));
        }

        private void blockChange()
        {
            _changeBlocked = true;
        }

        private void unblockChange()
        {
            _changeBlocked = false;
        }

        void setLinkedUnitView(@NonNull final UnitView linked)
        {
            _value.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    Double value = toDouble(s);
                    setValueToLinked(value, linked);
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }
            });

            _units.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // If the user picks the unit already shown on the other side, the other side
                    // is switched to this side's previous unit, so the two units are swapped
                    // rather than duplicated.
                    if (position == linked.getSelectedPosition())
                    {
                        linked.selectPosition(_previousPosition);
                    }

                    // Only the main side keeps its own value and pushes it across; the other side
                    // recomputes its own value from the main side's value.
                    if (_main)
                    {
                        Double value = getValue();
                        setValueToLinked(value, linked);
                    }
                    else
                    {
                        setValueFromLinked(linked);
                    }

                    _previousPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
        }

        void setMain()
        {
            _main = true;
        }

        /**
         * The linked view's text watcher fires on setValue and calls back here with this view as
         * its target. It finds this view blocked and returns, which ends the loop after one
         * conversion.
         */
        private void setValueToLinked(Double value, @NonNull UnitView linked)
        {
            if (linked.isChangeBlocked())
                return;

            blockChange();

            Unit sourceUnit = getSelectedUnit();
            Unit targetUnit = linked.getSelectedUnit();

            linked.setValue(
                UnitConverter.convert(value, sourceUnit, targetUnit));

            unblockChange();
        }

        /**
         * The linked view is blocked so this view's text watcher, triggered by setValue, does not
         * convert back into it.
         */
        private void setValueFromLinked(@NonNull UnitView linked)
        {
            Double value = UnitConverter.convert(linked.getValue(),
                linked.getSelectedUnit(), getSelectedUnit());
            linked.blockChange();
            setValue(value);
            linked.unblockChange();
        }

        private Double getValue()
        {
            return toDouble(_value.getText());
        }

        /**
         * Empty or unparsable text gives null, so clearing one field also clears the other.
         */
        private Double toDouble(@NonNull CharSequence value)
        {
            Double valueDouble = null;
            try
            {
                valueDouble = Double.valueOf(value.toString());
            }
            catch (NumberFormatException e)
            {
                // unparsable text yields null
            }

            return valueDouble;
        }

        private boolean isChangeBlocked()
        {
            return _changeBlocked;
        }

        private Unit getSelectedUnit()
        {
            return (Unit) _units.getSelectedItem();
        }

        private int getSelectedPosition()
        {
            return _units.getSelectedItemPosition();
        }
    }
}
