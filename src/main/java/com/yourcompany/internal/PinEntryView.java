/*
 * A horizontal row of PinEntryView2 fields that collects a PIN one digit at a time. index points
 * at the next field to fill. inputDigit and deleteDigit move it, and updateCursor then shows only
 * the field at index, or none once every field is filled. When the last field gets a digit, the
 * listener receives the text of all fields joined in order. Outside the layout editor, no fields
 * exist until setPinLength is called.
 */
package com.yourcompany.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.belsario.utils.Logger;

public class PinEntryView extends LinearLayout {

    public static final String TAG = "pe";

    /**
     * Ranges from 0 to the number of fields, and equals the field count once the PIN is complete.
     */
    public int index = 0;
    public OnPinCompleteListener listener;
    public interface OnPinCompleteListener {
        void onPinComplete(String str);
    }

    public PinEntryView(Context context) {
        super(context);
        init();
    }

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PinEntryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setOnEntryCompletedListener(OnPinCompleteListener flameCompletionListener) {
        this.listener = flameCompletionListener;
    }

    /**
     * Fields are appended to those already present, so two calls with 4 leave 8 fields.
     */
    public void setPinLength(int length) {
        for (int i = 0; i < length; i++) {
            addField();
        }

        if(length > 0) {
            updateCursor();
        }
    }

    // update fields
    public void inputDigit(int value) {
        Logger.v(TAG, "Input value | index: "+index+"/"+getChildCount());
        // Digits that arrive after all fields are full are ignored. Example with 4 fields: at
        // index 3 the digit fills field 3, index becomes 4, no field is shown, and the listener is
        // called. setOnEntryCompletedListener must have been called before the last digit arrives.
        if (index <= getChildCount() - 1) {
            PinEntryView2 field = getField(index);
            field.setText(String.valueOf(value));
            index++;
            updateCursor();
            if (index == getChildCount()) {
                Logger.v(TAG, "Submit!");
                listener.onPinComplete(getPinCode());
            }
        }
    }

    public void deleteDigit() {
        Logger.v(TAG, "Delete value | index: "+index+"/"+getChildCount());
        // Steps back to the last filled field and clears it. At index 0 nothing moves and field 0
        // is cleared again. Example: index 4 of 4 becomes 3 and field 3 is emptied.
        if (index > 0 && index <= getChildCount()) {
            index--;
        }
        if (index >= 0 && index <= getChildCount()-1) {
            PinEntryView2 field = getField(index);
            field.clear();
        }
        updateCursor();
    }

    public String getPinCode() {
        StringBuilder pinCode = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            PinEntryView2 field = getField(i);
            pinCode.append(field.getText());
        }
        return pinCode.toString();
    }

    // update fields
    public void clearAll() {
        for (int i = 0; i < getChildCount(); i++) {
            PinEntryView2 field = getField(i);
            field.clear();
            field.onHide();
        }
        index = 0;
        updateCursor();
    }

    public final void init() {
        setOrientation(HORIZONTAL);

        // Four sample fields let the layout editor preview the view without a call to
        // setPinLength.
        if (isInEditMode()) {
            for (int i = 0; i < 4; i++) {
                addField();
            }
        }
    }

    public final void addField() {
        // Weight 1 shares spare width equally among the fields.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        PinEntryView2 field = new PinEntryView2(getContext());
        field.setLayoutParams(params);

        addView(field);
    }

    public final PinEntryView2 getField(int pos) {
        // The cast assumes every child was added through addField.
        return (PinEntryView2) getChildAt(pos);
    }

    public final void updateCursor() {
        hideAll();
        if (index < getChildCount()) {
            PinEntryView2 pinEntryView2 = getField(index);
            pinEntryView2.onShow();
        }
    }

    public final void hideAll() {
        for (int i = 0; i < getChildCount(); i++) {
            PinEntryView2 field = getField(i);
            field.onHide();
        }
    }
}
