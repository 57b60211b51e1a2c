/*
 * A numeric text field that can show an amount in one of several units, each with its own rate.
 * The text holds the figure in the current unit, and the absolute amount is that figure times the
 * unit's rate. Picking a unit from the popup opened by touching the suffix drawable keeps the
 * absolute amount and rewrites the text. An input filter limits the text to at most nine integer
 * and three fraction digits. Units take effect only after setUnitsList is called, and listeners
 * hear about text and unit changes.
 */
package ru.pelraro.android.optimum.baseui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.PopupMenu;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.baseui.R;

public class AmountEditText extends AppCompatEditText {
    private IAmountChangeListener _listener;
    /**
     * Compound drawables from the layout, with the right slot cleared so that the unit suffix
     * always occupies it.
     */
    private Drawable[] _drawableOriginal;
    /**
     * Baseline of the first text line, refreshed in onDraw and used by RightDrawable to line the
     * suffix up with the typed text.
     */
    private int _lineBaseline;

    private BigDecimal[] _rates;
    private String[] _units;

    private DecimalFormat _valueFormatForSpinner;
    private Pattern _patternForEdit;
    private int _currentUnit;

    public AmountEditText(Context context) {
        super(context);
        init();
    }

    public AmountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AmountEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        _drawableOriginal = getCompoundDrawables();
        _drawableOriginal[2] = null;

        // Accepts up to nine integer digits and an optional dot with up to three fraction digits;
        // the empty string and a lone dot also match.
        _patternForEdit = Pattern.compile("^\\d{0,9}(\\.\\d{0,3})?$");
        _valueFormatForSpinner = new DecimalFormat("##########.###");
        _valueFormatForSpinner.setDecimalSeparatorAlwaysShown(false);

        setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The filter checks the text as it would be after the edit. With "12.34", typing
                // "5" gives "12.345" and is kept, while a further digit is rejected by returning
                // an empty string. Pure deletions have an empty source and pass unchecked.
                if(source.length() > 0) {
                    String toAdd = source.subSequence(start, end).toString();
                    String newVal = dest.subSequence(0, dstart) + toAdd
                            + dest.subSequence(dend, dest.length());
                    Matcher matcher = _patternForEdit.matcher(newVal);
                    if (!matcher.matches()) {
                        return "";
                    }
                }
                return null;
            }
        }});

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (_listener != null) {
                    // Reports the figure in the current unit, not the absolute amount.
                    _listener.onAmountChanged(getValue());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setAmountChangeListener(IAmountChangeListener listener) {
        _listener = listener;
    }

    public BigDecimal getValue() {
        try {
            return new BigDecimal(getText().toString());
        } catch (NumberFormatException nfe) {
            // Text that BigDecimal cannot parse, such as an empty field or a lone dot, reads as
            // zero.
            return new BigDecimal(0d);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Stored before super.onDraw, which draws the compound drawables that read it.
        _lineBaseline = getLineBounds(0, new Rect());
        super.onDraw(canvas);
    }

    public void setUnitsList(String[] amountUnits, double[] exchangeRates, int unitIndex) {
        setUnitsList(amountUnits, exchangeRates);
        if(amountUnits != null && amountUnits.length > 0 && exchangeRates != null && exchangeRates.length > 0) {
            // setUnitsList has already reset the unit to 0, so the current text is read as unit 0
            // and converted. With text "10", rates {1, 2.5} and index 1, the absolute amount is 10
            // and the field shows 4.
            setUnitIndex(unitIndex);
        }
    }
    public void setUnitsList(String[] amountUnits, double[] exchangeRates) {
        _units = amountUnits;
        if(_units == null) {
            _units = new String[0];
        }

        // Rates are padded with zeros up to the unit count, and any extra rates are dropped.
        _rates = toBigDecimalArray(exchangeRates, _units.length);

        _currentUnit = 0;
        if(_units.length == 0) {
            // Without units, the suffix and its touch handler are removed.
            setOnTouchListener(null);
            setSuffix(null);
        } else {
            setSuffix(_units[0]);

            setOnTouchListener(new OnRightDrawableTouchListener(this) {
                @Override
                public boolean onDrawableTouch(final View targetView, MotionEvent motionEvent) {
                    createPopupMenu().show();
                    return true;
                }
            });

        }
    }

    private BigDecimal[] toBigDecimalArray(double[] ratesDouble, int count) {
        BigDecimal[] ratesBigDecimal = new BigDecimal[count];
        for(int i = 0; i < count; i++) {
            if(ratesDouble == null || i >= ratesDouble.length) {
                ratesBigDecimal[i] = BigDecimal.valueOf(0);
            } else {
                ratesBigDecimal[i] = BigDecimal.valueOf(ratesDouble[i]);
            }
        }

        return ratesBigDecimal;
    }

    public int getCurrentUnitIndex() {
        return _currentUnit;
    }

    public void setValue(BigDecimal value) {
        // The comma is replaced because DecimalFormat uses the locale's separator, while the input
        // filter and BigDecimal parsing expect a dot.
        String formated = _valueFormatForSpinner.format(value).replace(",", ".");
        setText(formated);
    }

    public String getCurrentUnitName() {
        return (_units != null && _units.length > 0) ? _units[_currentUnit] : "";
    }

    public BigDecimal getCurrentUnitRate() {
        // Without units the rate is one, so the shown figure and the absolute amount coincide.
        return (_rates != null && _rates.length > 0) ? _rates[_currentUnit] : BigDecimal.ONE ;
    }

    public void setValue(BigDecimal value, int unitIndex) {
        _currentUnit = unitIndex;

        // The value is an absolute amount; the shown figure is value / rate, with 3 fraction
        // digits, rounded half up.
        BigDecimal newValue = value.divide(getCurrentUnitRate(), 3, RoundingMode.HALF_UP);
        setSuffix(getCurrentUnitName());
        setValue(newValue);
    }

    public void setUnitIndex(int unitIndex) {
        // getAbsoluteValue runs before setValue switches _currentUnit, so the text is read in the
        // old unit and rewritten in the new one.
        setValue(getAbsoluteValue(), unitIndex);
    }

    private void setSuffix(String suffix) {
        RightDrawable rd = null;

        if(suffix != null && !suffix.isEmpty()) {
            if(suffix.length() > 6) {       // Ограничение длины единицы измерения (чтобы краcиво и влезало)
                suffix = suffix.substring(0, 6);
            }
            rd = new RightDrawable(suffix);
        }

        // The other three drawables from the layout are kept; a null suffix leaves the right slot
        // empty.
        setCompoundDrawablesWithIntrinsicBounds( _drawableOriginal[0],
                _drawableOriginal[1],
                rd,
                _drawableOriginal[3]);
    }

    PopupMenu.OnMenuItemClickListener _popupListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Item ids are unit indices, as assigned in createPopupMenu. The conversion's setText
            // fires onAmountChanged before onUnitChanged.
            setUnitIndex(item.getItemId());
            if(_listener != null) _listener.onUnitChanged(getCurrentUnitIndex());
            return true;
        }
    };

    private PopupMenu createPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(getContext(), this, Gravity.RIGHT);
        BigDecimal absoluteValue = getAbsoluteValue();

        for(int i = 0; i < _units.length; i++) {
            // Each entry previews the current amount in that unit: an absolute 10 with rate 2.5 is
            // listed as 4 followed by the unit name.
            BigDecimal recalculated  = absoluteValue.divide(_rates[i], 3, RoundingMode.HALF_UP);

            Menu menu = popupMenu.getMenu();
            menu.add(Menu.NONE, i, i, String.format("%s %s", _valueFormatForSpinner.format(recalculated), _units[i]));
        }

        popupMenu.setOnMenuItemClickListener(_popupListener);

        return popupMenu;
    }

    public BigDecimal getAbsoluteValue() {
        BigDecimal absoluteValue;
        try {
            // Unlike getValue, this catches any exception during parsing and treats it as zero.
            absoluteValue = new BigDecimal(getText().toString());
        } catch (Exception e) {
            absoluteValue = BigDecimal.ZERO;
        }

        absoluteValue = absoluteValue.multiply(getCurrentUnitRate());

        return absoluteValue;
    }

    public boolean isUseUnits()
    {
        return (_units != null && _units.length > 0);
    }


    private class RightDrawable extends Drawable {
        String _text;
        Bitmap _icon;
        TextPaint _textPaint;

        public RightDrawable(String text) {
            _text = text;

            _icon = BitmapFactory.decodeResource(getResources(), R.drawable.baseui_drop_down);

            _textPaint = new TextPaint();
            _textPaint.setColor(getCurrentTextColor());
            _textPaint.setTextSize(getTextSize());
            _textPaint.setAntiAlias(true);
            _textPaint.setTextAlign(Paint.Align.LEFT);

        }

        @Override
        public void draw(Canvas canvas) {
            int textLength = (int) _textPaint.measureText(_text);

            // The icon is centred vertically in the clip area. The text is drawn from x 0 on the
            // first-line baseline, and the icon starts right after the text's measured width.
            int top = (canvas.getClipBounds().height() - _icon.getHeight())/2;
            canvas.drawBitmap(_icon, textLength, top + canvas.getClipBounds().top, null);
            canvas.drawText(_text, 0, _lineBaseline + canvas.getClipBounds().top, _textPaint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) getTextSize();
        }

        @Override
        public int getIntrinsicWidth() {
            // The intrinsic size, text width plus icon width and as tall as the view's text size,
            // becomes the drawable's bounds through setCompoundDrawablesWithIntrinsicBounds.
            int textWidth = (int) _textPaint.measureText(_text);
            int iconWidth = _icon.getWidth();

            return textWidth + iconWidth;
        }
    }

    public interface IAmountChangeListener {
        /**
         * Receives the figure in the current unit, as returned by getValue.
         */
        void onAmountChanged(BigDecimal amount);

        /**
         * Called only after a unit is picked from the popup, with the new index.
         */
        void onUnitChanged(int unitIndex);
    }

}
