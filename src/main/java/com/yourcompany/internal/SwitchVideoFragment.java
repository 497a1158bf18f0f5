/*
 * Uses the styleable switch-video layout as this fragment's view and keeps all other behaviour
 * from SwitchVideoFragment2.
 */
package com.yourcompany.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tv.belsario.R;

public class SwitchVideoFragment extends SwitchVideoFragment2 {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.vzb_fragment_styleable_switch_video, container, false);
    }
}
