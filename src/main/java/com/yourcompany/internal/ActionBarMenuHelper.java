/*
 * Adds a dismiss item to an activity's ActionBar menu when the theme turns it on. The item's icon
 * is tinted with one theme color normally and with another while pressed. Any exception while
 * reading theme attributes or loading resources is caught and logged as a warning, and the menu
 * then gets no item.
 */
package com.yourcompany.internal;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.utils.Logger;

/**
 * Helper that creates ActionBar menu items that are
 * custom-themed
 */
public class ActionBarMenuHelper {

    // ***********************************************************************
    //
    // Public Utility(ies)
    //
    // ***********************************************************************

    public static void addDismissMenuItem(Activity activity, Menu menu) {
        try {
            // All three theme values and both drawables are loaded before the visibility flag is
            // checked, so a missing attribute or drawable ends in the warning even when the item
            // would not be shown.
            boolean showDismissMenuItem = DeviceTypeUtils.getThemeBoolean(activity, R.attr.vzb_actionBarShowDismissXButton);
            int menuItemColor = DeviceTypeUtils.getColorFromAttribute(activity, R.attr.vzb_actionBarMenuItemColor);
            int secondaryColor = DeviceTypeUtils.getColorFromAttribute(activity, R.attr.vzb_secondaryColor);

            Drawable normalDrawable = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_action_dismiss);
            // mutate() gives each copy its own drawable state, so each color filter applies only
            // to that copy and not to other users of the same resource.
            normalDrawable.mutate().setColorFilter(menuItemColor, PorterDuff.Mode.SRC_ATOP);
            Drawable pressedDrawable = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_action_dismiss);
            pressedDrawable.mutate().setColorFilter(secondaryColor, PorterDuff.Mode.SRC_ATOP);
            StateListDrawable drawable = new StateListDrawable();
            // StateListDrawable uses the first state set that matches, and the empty set matches
            // every state, so the pressed entry must be added before it.
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            drawable.addState(new int[]{}, normalDrawable);

            if (showDismissMenuItem) {
                // The accessibility string becomes the item title, which is the text available for
                // an item that shows only an icon.
                MenuItem item = menu.add(Menu.NONE, R.id.menu_item_dismiss, 0, activity != null ? activity.getResources().getString(R.string.vzb_accessibility_dismiss) : "");
                // SHOW_AS_ACTION_ALWAYS keeps the icon in the action bar instead of the overflow
                // menu.
                item.setIcon(drawable).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } catch (Exception e) {
            Logger.w("Castkit", "ActionBar menu resource id not found");
        }
    }
}
