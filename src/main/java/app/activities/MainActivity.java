/*
 * Shows the channel list as the launcher screen and runs its options menu, letting the shared menu
 * items be handled before its own ad consent item.
 */
package app.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.R;

/**
 * The launcher: the channel list with the options menu.
 */
public final class MainActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        assignIntentBuilder().setLayoutId(R.layout.activity__channels);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        setupCommonOptionMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Shared items win first. Of this menu's own items only the ad consent one is handled
        // here, and any other id goes to the superclass.
        if (handleCommonMenuItemClicks(item.getItemId())) return true;
        if (item.getItemId() != R.id.action__ad_consent) return super.onOptionsItemSelected(item);
        collectUserAdConsent();
        return true;
    }

}
