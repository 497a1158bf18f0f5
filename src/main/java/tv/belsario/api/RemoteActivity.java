package tv.belsario.api;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.yourcompany.internal.ActionBarMenuHelper;
import com.yourcompany.internal.ResultCallback2;
import com.yourcompany.internal.UiConfigManager;
import com.yourcompany.internal.UiStackManager;

import tv.belsario.R;

/**
 * The SDK's own activity: it hosts the card stack in vzb_fragment_container. Cards asked for
 * while it was not running are shown once it starts (EXTRA_PENDING_TRANSACTION); back and the
 * action bar's dismiss item pop the top card, and it finishes when none is left.
 */
public class RemoteActivity extends AppCompatActivity {

    public static final String EXTRA_SOURCE = "tv.belsario.api.RemoteActivity.EXTRA_SOURCE";
    public static final String EXTRA_PENDING_TRANSACTION = "tv.belsario.api.RemoteActivity.EXTRA_PENDING_TRANSACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The host's theme (BelsarioContext.setTheme) replaces the manifest's for the cards.
        if (BelsarioContext.getInstance().getTheme() != 0) {
            setTheme(BelsarioContext.getInstance().getTheme());
        }
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.vzb_fragment_container);
        setContentView(container);
        UiStackManager stack = UiConfigManager.getUiStackManager();
        stack.setActivity(this);
        if (getIntent().getBooleanExtra(EXTRA_PENDING_TRANSACTION, false)) {
            stack.executePendingTransactions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiConfigManager.getUiStackManager().setActivity(this);
    }

    /**
     * The cards go with the activity (the next card starts a new one). A card pushed while this
     * activity was finishing never reached its screen: it is shown in a new RemoteActivity.
     */
    @Override
    protected void onDestroy() {
        UiStackManager stack = UiConfigManager.getUiStackManager();
        if (stack.getFragmentActivity() == this) {
            Fragment top = stack.getTopCard();
            stack.clearReferences();
            if (top instanceof ResultCallback2 && !top.isAdded()) {
                stack.queueCard((ResultCallback2) top, true);
                startActivity(new Intent(this, RemoteActivity.class)
                        .putExtra(EXTRA_SOURCE, RemoteActivity.class.getSimpleName())
                        .putExtra(EXTRA_PENDING_TRANSACTION, true));
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarMenuHelper.addDismissMenuItem(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_dismiss) {
            UiConfigManager.getUiStackManager().onBackPressed2();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        UiConfigManager.getUiStackManager().onBackPressed2();
    }
}
