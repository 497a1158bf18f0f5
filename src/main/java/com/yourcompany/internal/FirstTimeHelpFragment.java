package com.yourcompany.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tv.belsario.R;

/**
 * Behaves as FirstTimeHelpFragment2 but uses the styleable first-time help layout (the
 * LayoutsConfig.CardType.STYLEABLE card).
 */
public class FirstTimeHelpFragment extends FirstTimeHelpFragment2 {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_styleable_first_time_help, container, false);
    }
}
