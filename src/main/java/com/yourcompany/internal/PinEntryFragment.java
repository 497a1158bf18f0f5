/*
 * Screen for typing a numeric pairing PIN on an on-screen keypad. onViewCreated builds the error
 * text, sets the instructions, adds a PinEntryView sized by getPinLength and wires ten digit
 * buttons plus optional side buttons to one click listener. Each digit goes to the PinEntryView,
 * and when that view reports a full code, the code is forwarded to the controller's showMessage.
 * The instance is retained, and the typed digits are saved to the state bundle and replayed from
 * it, with restoringPin holding back the completion callback during the replay. Subclasses can
 * swap the entry view and the side buttons through the create methods.
 */
package com.yourcompany.internal;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.utils.Logger;

public class PinEntryFragment extends BaseFragment<PairingContract.PairingView> implements
        PairingContract.PairingPresenter {

    public static final String TAG = "v1";

    public static final String PIN_CODE_KEY = "pin_code";

    public TextView instructionsView;

    public PinEntryView pinEntryView;

    public View rightButton;
    public View leftButton;

    public String instructionsText;

    /**
     * Set in onViewCreated and shown again by onCancel; setErrorMessage only stores it and does
     * not display it.
     */
    public String errorMessage;

    /**
     * True only while restorePinCode replays saved digits, so the completion listener does not
     * forward a restored code.
     */
    private boolean restoringPin;

    public static PinEntryFragment create() {
        return new PinEntryFragment();
    }

    public static PinEntryFragment newInstance(Bundle args) {
        PinEntryFragment fragment = new PinEntryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public View.OnClickListener numPadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id; setupButtons assigns ids to the side buttons, so their clicks
            // land in the last two branches.
            final int id = v.getId();
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

            if (id == R.id.pinNumOne) {
                onPinNumberClicked(1);
            }

            else if (id == R.id.pinNumTwo) {
                onPinNumberClicked(2);
            }

            else if (id == R.id.pinNumThree) {
                onPinNumberClicked(3);
            }

            else if (id == R.id.pinNumFour) {
                onPinNumberClicked(4);
            }

            else if (id == R.id.pinNumFive) {
                onPinNumberClicked(5);
            }

            else if (id == R.id.pinNumSix) {
                onPinNumberClicked(6);
            }

            else if (id == R.id.pinNumSeven) {
                onPinNumberClicked(7);
            }

            else if (id == R.id.pinNumEight) {
                onPinNumberClicked(8);
            }

            else if (id == R.id.pinNumNine) {
                onPinNumberClicked(9);
            }

            else if (id == R.id.pinNumZero) {
                onPinNumberClicked(0);
            }

            else if (id == R.id.vzb_pairingCode_pinCodeLeftButton) {
                onLeftButtonClicked();
            }

            else if (id == R.id.vzb_pairingCode_pinCodeRightButton) {
                onRightButtonClicked();
            }
        }
    };

    public void setupInstructions(@NonNull View view) {
        // The format string takes the PIN length as text and the device name; with no primary
        // device this gives "4" and "TV".
        instructionsText = String.format(getResources().getString(R.string.vzb_pin_entry_instructions), String.valueOf(getPinLength()), getDeviceName());
        instructionsView = (TextView) view.findViewById(R.id.vzb_pairingCode_pinCodeInstructions);
        instructionsView.setText(instructionsText);
    }

    public final void setupButtons(@NonNull View view) {
        Button button1 = (Button) view.findViewById(R.id.pinNumOne);
        Button button2 = (Button) view.findViewById(R.id.pinNumTwo);
        Button button3 = (Button) view.findViewById(R.id.pinNumThree);
        Button button4 = (Button) view.findViewById(R.id.pinNumFour);
        Button button5 = (Button) view.findViewById(R.id.pinNumFive);
        Button button6 = (Button) view.findViewById(R.id.pinNumSix);
        Button button7 = (Button) view.findViewById(R.id.pinNumSeven);
        Button button8 = (Button) view.findViewById(R.id.pinNumEight);
        Button button9 = (Button) view.findViewById(R.id.pinNumNine);
        Button button0 = (Button) view.findViewById(R.id.pinNumZero);
        // All ten digit buttons share numPadListener, which maps each button's id back to its
        // digit.
        for (View button : new View[] {button1, button2, button3, button4, button5, button6, button7, button8, button9, button0}) {
            button.setHapticFeedbackEnabled(true);
            button.setOnClickListener(numPadListener);
        }

        // The default createLeftButton returns null, so no left button is added unless a subclass
        // overrides it.
        leftButton = createLeftButton();
        if (leftButton != null) {
            // This fixed id is what lets numPadListener route this button's clicks to
            // onLeftButtonClicked.
            leftButton.setId(R.id.vzb_pairingCode_pinCodeLeftButton);
            leftButton.setHapticFeedbackEnabled(true);
            leftButton.setOnClickListener(numPadListener);
            ViewGroup leftContainer = (ViewGroup) view.findViewById(R.id.pinButtonLeftContainer);
            leftContainer.addView(leftButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The default right button removes the last digit through onRightButtonClicked.
        rightButton = createRightButton();
        if (rightButton != null) {
            rightButton.setId(R.id.vzb_pairingCode_pinCodeRightButton);
            rightButton.setHapticFeedbackEnabled(true);
            rightButton.setOnClickListener(numPadListener);
            ViewGroup rightContainer = (ViewGroup) view.findViewById(R.id.pinButtonRightContainer);
            rightContainer.addView(rightButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        Button refreshButton = (Button) view.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshClicked();
            }
        });
    }

    public final PinEntryView.OnPinCompleteListener pinEntryListener = new PinEntryView.OnPinCompleteListener() {
        @Override
        public void onPinComplete(String code) {
            // Completion events raised while saved digits are replayed are ignored, so restoring a
            // full PIN does not forward it to the controller.
            if (!restoringPin) {
                onPinCompleted(code);
            }
        }
    };

    public final void addPinEntryView(@NonNull View view) {
        // The default createPinEntryView also stores the new view in the pinEntryView field.
        View pinEntryView = createPinEntryView(view);
        if (pinEntryView != null) {
            pinEntryView.setId(R.id.vzb_pairingCode_pinEntryCode);

            FrameLayout container = (FrameLayout) view.findViewById(R.id.vzb_pairingCode_pairingCodeContainer);
            container.addView(pinEntryView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    @Nullable
    public View createPinEntryView(@NonNull View screen) {
        pinEntryView = new PinEntryView(screen.getContext());
        pinEntryView.setOnEntryCompletedListener(pinEntryListener);
        pinEntryView.setPinLength(getPinLength());
        return pinEntryView;
    }

    @Nullable
    public View createLeftButton() {
        return null;
    }

    @Nullable
    public View createRightButton() {
        return new BelsarioImageButton(getContext(), null, R.attr.vzb_pairingScreen_numPadDeleteButtonStyle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment object is kept across configuration changes, so fields such as errorMessage
        // survive them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_tv_pairing_entry, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built from the same two arguments as the instructions: the PIN length and the device
        // name.
        setErrorMessage(String.format(getResources().getString(R.string.vzb_pin_entry_error_instructions), String.valueOf(getPinLength()), getDeviceName()));
        setupInstructions(view);
        // addPinEntryView sets the pinEntryView field, which clearPin, getPinCode and the digit
        // handlers use, so those calls depend on it having run first.
        addPinEntryView(view);
        setupButtons(view);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The bundle is null on a first creation, and the char array is present only if
        // onSaveInstanceState ran earlier.
        if (savedInstanceState != null) {
            char[] savedPinCode = savedInstanceState.getCharArray(PIN_CODE_KEY);
            if (savedPinCode != null) {
                restorePinCode(savedPinCode);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as a char array and read back in onViewStateRestored; for example, a partial entry
        // "12" becomes {'1','2'}.
        outState.putCharArray(PIN_CODE_KEY, getPinCode().toCharArray());
    }

    @Override
    public void setErrorMessage(String message) {
        errorMessage = message;
    }

    public String getPinCode() {
        return pinEntryView.getPinCode();
    }

    public void clearPin() {
        pinEntryView.clearAll();
    }

    @Override
    public void onPinEntered(String message) {
        instructionsView.setText(message);
    }

    @Override
    public void onCancel() {
        // Cancelling clears the digits and then shows the stored error message in place of the
        // instructions.
        onPinSubmitted(errorMessage);
    }

    @Override
    public void onPinSubmitted(String message) {
        clearPin();
        onPinEntered(message);
    }

    @Override
    public void onPairingConfirmed() {
        instructionsView.setText("Confirmed!");
    }

    @Override
    public void onPinCompleted(String code) {
        // The typed code goes to the controller's showMessage; nothing happens when no controller
        // is attached.
        PairingContract.PairingView view = getController();
        if (view != null) {
            view.showMessage(code);
        }
    }

    @Override
    public void onPinNumberClicked(int number) {
        Logger.d(TAG, "onPinNumberButtonClicked(" + number + ")");
        // Each digit is added to the entry view, and a restore goes through this same path,
        // including its logging.
        pinEntryView.inputDigit(number);
    }

    public void onLeftButtonClicked() {

    }

    public void onRightButtonClicked() {
        pinEntryView.deleteDigit();
    }

    public final String getDeviceName() {
        // Falls back to "TV" when there is no primary device; a device with a null friendlyName
        // yields null.
        String deviceName = "TV";
        Device xConnector = getPrimaryController();
        if (xConnector != null) {
            deviceName = xConnector.friendlyName;
        }
        return deviceName;
    }

    public final int getPinLength() {
        // Used when there is no primary device or that device has no controller; otherwise the
        // controller's own length is used.
        int pinLength = 4;
        Device xConnector = getPrimaryController();
        if (xConnector != null) {
            BaseDeviceController controller = xConnector.controller;
            if (controller != null) {
                pinLength = controller.getPinLength();
            }
        }
        return pinLength;
    }

    public final void onRefreshClicked() {
        PairingContract.PairingView controller = getController();
        if (controller != null) {
            // Refresh only asks the controller to show its loading state; the typed digits are
            // kept.
            controller.showLoading();
        }
    }

    public final void restorePinCode(char[] code) {
        Log.d(TAG, "restorePinCode() code: " + String.valueOf(code));
        clearPin();
        // Set after clearPin and reset after the loop, so only the replayed digits are hidden from
        // the completion listener.
        restoringPin = true;
        for (char c : code) {
            try {
                // Each character is parsed as one digit, and the first non-digit stops the replay,
                // so "12a4" restores only 1 and 2.
                int i = Integer.parseInt(String.valueOf(c));
                onPinNumberClicked(i);
            } catch (NumberFormatException e) {
                Log.d(TAG, "restorePinCode() NumberFormatException, trying to parse: " + c);
                break;
            }
        }
        restoringPin = false;
    }
}
