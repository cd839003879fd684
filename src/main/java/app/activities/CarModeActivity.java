package app.activities;

import android.os.Bundle;
import android.view.WindowManager;

import app.R;

/**
 * The channel list for driving: it keeps the screen on.
 */
public final class CarModeActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assignIntentBuilder().setLayoutId(R.layout.activity__channels);
        super.onCreate(savedInstanceState);
    }

}
