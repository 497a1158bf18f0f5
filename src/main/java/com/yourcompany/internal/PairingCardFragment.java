/*
 * Pairing card screen that keeps PinEntryFragment's behaviour but supplies its own layout.
 */
package com.yourcompany.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tv.belsario.R;

public class PairingCardFragment extends PinEntryFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.vzb_fragment_styleable_pairing_card, container, false);
        return view;
    }
}
