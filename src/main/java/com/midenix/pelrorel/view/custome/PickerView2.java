/*
 * Keeps an int value clamped to minValue..maxValue and draws it as a vertical wheel. onDraw places
 * value-3..value+3 around the middle row, shifted by offset, which only the drag in onTouchEvent
 * changes. Drags, taps and D-pad keys all go through changeValue, which clamps the value and
 * notifies the listener only on a real change. setValue clamps silently and resets the offset. The
 * row height is a fifth of the padded height, so onMeasure asks for five rows of twice the
 * selected text size.
 */
package com.midenix.pelrorel.view.custome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A wheel of strings like NumberPicker: the selected value is drawn in the middle in the selected
 * style, two neighbours above and below in the unselected style. Dragging turns the wheel one row
 * per row height, a tap on a neighbour selects it, and with text input on the D-pad keys step it.
 * Each change is reported to the OnValueChangeListener (setValue is not reported).
 */
public class PickerView2 extends View {

    public interface OnValueChangeListener {
        void onValueChange(PickerView2 picker, int oldVal, int newVal);
    }

    /**
     * This is the number of rows on the visible wheel: the middle row and two on each side.
     * rowHeight divides the height by it and onMeasure multiplies by it.
     */
    private static final int VISIBLE_ROWS = 5;

    private int minValue;
    private int maxValue;
    private int value;
    private String[] displayedValues;
    private boolean editTextInput = true;
    private OnValueChangeListener listener;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A finger may move this many pixels after a press and still count as a tap rather than a
     * drag.
     */
    private final int touchSlop;
    /**
     * downY is the y of the press, used for the slop check. lastY is the previous event's y, so
     * each move adds only its own delta to offset.
     */
    private float downY;
    private float lastY;
    /**
     * This is the vertical shift in pixels of the drawn rows during a drag. It stays within half a
     * row either way and returns to 0 when the gesture ends.
     */
    private float offset;
    private boolean dragging;

    public PickerView2(Context context) {
        this(context, null);
    }

    public PickerView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        unselectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(sp(20));
        unselectedPaint.setTextSize(sp(16));
        selectedPaint.setColor(0xff181818);
        unselectedPaint.setColor(0xffdcdcdc);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // A value below the new minimum is raised to it without telling the listener.
        if (value < minValue) {
            value = minValue;
        }
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (value > maxValue) {
            value = maxValue;
        }
        invalidate();
    }

    /** The labels of min..max (index value - min); without them the numbers are shown. */
    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        invalidate();
    }

    /** Whether the value can be typed in with the keys (D-pad up/down). */
    public void setEditTextInput(boolean editTextInput) {
        this.editTextInput = editTextInput;
    }

    public void setValue(int value) {
        // For example, with min 1 and max 12, setValue(20) stores 12 and setValue(-3) stores 1.
        this.value = Math.max(minValue, Math.min(maxValue, value));
        offset = 0;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    /** Size (sp) and colour (a colour resource) of the selected value. */
    public void setTextStyle(int textSizeSp, int colorRes) {
        selectedPaint.setTextSize(sp(textSizeSp));
        selectedPaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    /** Size (sp) and colour (ARGB) of the values around the selected one. */
    public void setUnSelectTextStyle(int textSizeSp, int color) {
        unselectedPaint.setTextSize(sp(textSizeSp));
        unselectedPaint.setColor(color);
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /** The text shown for a value. */
    private String getLabel(int value) {
        // The label index is value - minValue, and values outside the array fall back to the
        // number. For example, with min 1 and three labels, value 5 shows "5".
        if (displayedValues != null && value - minValue >= 0 && value - minValue < displayedValues.length) {
            return displayedValues[value - minValue];
        }
        return String.valueOf(value);
    }

    private float rowHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the height is 0, and this fallback gives the same row height that
        // onMeasure asks for: twice the selected text size.
        return h > 0 ? h / (float) VISIBLE_ROWS : selectedPaint.getTextSize() * 2;
    }

    private void changeValue(int newValue) {
        newValue = Math.max(minValue, Math.min(maxValue, newValue));
        // The listener fires only when the clamped value differs from the current one, but the
        // view redraws either way.
        if (newValue != value) {
            int old = value;
            value = newValue;
            if (listener != null) {
                listener.onValueChange(this, old, newValue);
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows, each twice the selected text size, plus padding. resolveSize lets an
        // exact or at-most parent spec override this.
        int wanted = (int) (selectedPaint.getTextSize() * 2 * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float centerX = getWidth() / 2f;
        // centerY is the middle of the five padded rows, moved by the current drag offset.
        float centerY = getPaddingTop() + row * VISIBLE_ROWS / 2f + offset;
        // i runs from -3 to 3, one row beyond each visible edge, so a row sliding in during a drag
        // is already drawn. Values outside the range are skipped, which leaves empty rows at the
        // ends.
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int v = value + i;
            if (v < minValue || v > maxValue) {
                continue;
            }
            Paint paint = i == 0 ? selectedPaint : unselectedPaint;
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // until the glyphs are centred on the row's centre line.
            float y = centerY + i * row - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(getLabel(v), centerX, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                // This keeps a scrolling parent from taking over the vertical move. Returning true
                // makes this view receive the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the finger passes the slop, the view stays in dragging until UP or CANCEL.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // For example, with a row of 100, an offset of 60 passes half a row, so offset
                    // becomes -40 and the value drops by one. The loops repeat when a fast move
                    // covers several rows.
                    offset += event.getY() - lastY;
                    // dragging down brings the smaller values to the middle, up the larger ones
                    while (offset > row / 2 && value > minValue) {
                        offset -= row;
                        changeValue(value - 1);
                    }
                    while (offset < -row / 2 && value < maxValue) {
                        offset += row;
                        changeValue(value + 1);
                    }
                    // At either end of the range the loops stop, so this clamp keeps the wheel
                    // from sliding more than half a row past the first or last value.
                    offset = Math.max(-row / 2, Math.min(row / 2, offset));
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // a tap on a row above or below the middle selects that row's value
                    int rowIndex = (int) Math.floor((event.getY() - getPaddingTop()) / row) - VISIBLE_ROWS / 2;
                    changeValue(value + rowIndex);
                    performClick();
                }
                // Resetting the offset snaps a partly dragged wheel back onto the selected row.
                offset = 0;
                dragging = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                dragging = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When editTextInput is false, the keys fall through to View's default handling.
        if (editTextInput) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Up steps to the smaller value, matching the wheel, where smaller values lie
                // above the middle.
                changeValue(value - 1);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                changeValue(value + 1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
