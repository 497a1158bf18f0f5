/*
 * Implements a PIN pairing card by supplying the PairingCardFragment base with its widgets: a text
 * view showing the typed digits, a delete button on the left and a submit button on the right. The
 * PIN is held only as that text view's text. A number tap appends a digit, the left button removes
 * the last digit, and the right button passes the whole string to onPinCompleted. onPinSubmitted
 * and onCancel both clear the PIN and show a prompt through onPinEntered.
 */
package com.yourcompany.internal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioButton;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.ui.presentations.views.BelsarioTextView;

public class PairingPinFragment extends PairingCardFragment {

    // ------------------------------------------------------------------------
    // Member variables
    // ------------------------------------------------------------------------

    public TextView pinDisplay;

    // ------------------------------------------------------------------------
    // UI construction
    // ------------------------------------------------------------------------

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Shows the first prompt once the base class has finished its own view setup.
        onPinEntered("Please enter the code displayed on your TV");
    }

    @Override
    public View createPinEntryView(@NonNull View view) {
        pinDisplay = new BelsarioTextView(view.getContext(), null,
                tv.belsario.R.attr.vzb_pairingScreen_pinNumberStyle);
        // The "-" hint is visible only while the PIN text is empty.
        pinDisplay.setHint("-");
        pinDisplay.setText("");

        return pinDisplay;
    }

    // ------------------------------------------------------------------------
    // Buttons
    // ------------------------------------------------------------------------

    @Nullable
    @Override
    public View createLeftButton() {
        return new BelsarioImageButton(getContext(), null,
                R.attr.vzb_pairingScreen_numPadDeleteButtonStyle);
    }

    @Nullable
    @Override
    public View createRightButton() {
        return new BelsarioButton(getContext(), null,
                R.attr.vzb_pairingScreen_numPadSubmitButtonStyle);
    }

    // ------------------------------------------------------------------------
    // Pin code display
    // ------------------------------------------------------------------------

    @Override
    public String getPinCode() {

        // Requires createPinEntryView to have assigned pinDisplay. Empty or null text gives "", so
        // appending a digit never produces the text "null".
        CharSequence pin = pinDisplay.getText();
        if (TextUtils.isEmpty(pin)) {
            return "";
        } else {
            return pin.toString();
        }
    }

    @Override
    public void clearPin() {
        pinDisplay.setText("");
    }

    // ------------------------------------------------------------------------
    // Button click listeners
    // ------------------------------------------------------------------------

    @Override
    public void onCancel() {
        // Cancel reuses the submit path, so it clears the digits and shows the re-enter prompt.
        onPinSubmitted("Please re-enter the code displayed on your TV");
    }

    @Override
    public void onPinSubmitted(String message) {
        clearPin();
        onPinEntered(message);
    }

    @Override
    public void onPinNumberClicked(int value) {

        // Appends without a length limit. For example, "12" plus 3 becomes "123".
        String pin = getPinCode() + value;
        pinDisplay.setText(pin);
    }

    @Override
    public void onLeftButtonClicked() {
        String pin = getPinCode();
        // Drops one trailing character: "123" becomes "12", and an empty PIN stays empty.
        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);
        } else {
            pin = "";
        }
        pinDisplay.setText(pin);
    }

    @Override
    public void onRightButtonClicked() {
        // Submits whatever is shown, including an empty string.
        onPinCompleted(getPinCode());
    }

}
