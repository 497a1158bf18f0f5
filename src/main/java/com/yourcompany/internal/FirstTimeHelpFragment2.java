/*
 * Shows a two-page help screen inside one inflated layout, switching pages by toggling the
 * visibility of two root views rather than replacing fragments. currentPage is the shared state:
 * showPage1 and showPage2 set it, onSaveInstanceState stores it, and initViews restores it so a
 * recreated view reopens on the same page. The next button moves to page 2, the finish button
 * hands control back through the controller's onCancel, and the back key on page 2 returns to page
 * 1.
 */
package com.yourcompany.internal;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.yourcompany.internal.FirstTimeHelpContract.ConnectionCard;
import com.yourcompany.internal.FirstTimeHelpContract.ConnectionCardRequest;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;

public class FirstTimeHelpFragment2 extends BaseFragment<ConnectionCardRequest> implements View.OnClickListener, ConnectionCard {

    public static final String FRAGMENT_TAG = "u1";
    public static final String CURRENT_PAGE_KEY = "current_page";
    public ViewGroup page1Root;
    public ViewGroup page2Root;
    /**
     * Holds 1 or 2 once a page is shown; it is 0 before initViews runs, which the switch treats as
     * page 1.
     */
    public int currentPage;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_first_time_help, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
    }

    public void initViews(View root, Bundle savedInstanceState) {
        page1Root = root.findViewById(R.id.vzb_welcomePage1_rootView);
        page2Root = root.findViewById(R.id.vzb_welcomePage2_rootView);

        BelsarioTVBundle tv1 = page1Root.findViewById(R.id.vzb_welcomePage1_televisionView);

        BelsarioTVBundle tv2 = page2Root.findViewById(R.id.vzb_welcomePage2_televisionView);
        // Only the second page's television view is put into the casting state.
        tv2.showCastingState();

        Button nextButton = root.findViewById(R.id.vzb_welcomePage1_nextButton);
        nextButton.setOnClickListener(this);

        Button finishButton = root.findViewById(R.id.vzb_welcomePage2_finishButton);
        finishButton.setOnClickListener(this);

        // A saved page overrides the field; without a saved bundle currentPage keeps its value,
        // which is 0 on a fresh fragment.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey(CURRENT_PAGE_KEY)) {
                currentPage = savedInstanceState.getInt(CURRENT_PAGE_KEY);
            }
        }

        switch (currentPage) {
            case 1:
                showPage1();
                break;
            case 2:
                showPage2();
                break;
            // Any other value, such as 0 on first launch, falls back to page 1.
            default:
                showPage1();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_PAGE_KEY, currentPage);
    }

    public void showPage1() {
        currentPage = 1;
        page1Root.setVisibility(View.VISIBLE);
        page2Root.setVisibility(View.GONE);
        // Page 1 drops the key listener and touch-mode focus, so back presses go to the default
        // handling again.
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);
    }

    public void showPage2() {
        currentPage = 2;
        page1Root.setVisibility(View.GONE);
        page2Root.setVisibility(View.VISIBLE);
        // Making the root focusable in touch mode lets it hold focus and so receive key events for
        // keyListener, which intercepts back.
        getView().setFocusableInTouchMode(true);
        getView().setOnKeyListener(keyListener);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.vzb_welcomePage1_nextButton) {
            showPage2();
        } else if (id == R.id.vzb_welcomePage2_finishButton) {
            finishHelp();
        }
    }

    @Override
    public final void finishHelp() {
        ConnectionCardRequest controller = getController();
        // With no controller attached, finishing does nothing and page 2 stays visible.
        if (controller != null) {
            controller.onCancel();
        }
    }

    public View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning true consumes the back key so it doesn't also leave the screen; every
            // other key returns false and passes on.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back on the second page returns to the first page
                showPage1();
                return true;
            }
            return false;
        }
    };
}
