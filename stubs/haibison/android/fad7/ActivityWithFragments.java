// Stand-in for the maker's activity base class: shows the layout that its intent names, below a
// toolbar set as the action bar when the intent asks for one.
package haibison.android.fad7;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.Toolbar;

public class ActivityWithFragments extends FragmentActivity
{

    public static final String EXTRA_USE_TOOLBAR_AS_ACTION_BAR = "haibison.android.fad7.USE_TOOLBAR_AS_ACTION_BAR";
    public static final String EXTRA_LAYOUT_ID = "haibison.android.fad7.LAYOUT_ID";

    public IntentBuilder assignIntentBuilder()
    {
        return new IntentBuilder(getIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getBooleanExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, false))
        {
            final Toolbar toolbar = new Toolbar(this);
            root.addView(toolbar);
            setActionBar(toolbar);
        }
        getLayoutInflater().inflate(getIntent().getIntExtra(EXTRA_LAYOUT_ID, 0), root);
        setContentView(root);
    }

    public static final class IntentBuilder
    {

        private final Intent intent;

        IntentBuilder(Intent intent)
        {
            this.intent = intent;
        }

        public IntentBuilder setUseToolbarAsActionBar()
        {
            return setUseToolbarAsActionBar(true);
        }

        public IntentBuilder setUseToolbarAsActionBar(boolean use)
        {
            intent.putExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, use);
            return this;
        }

        public IntentBuilder setLayoutId(int layoutId)
        {
            intent.putExtra(EXTRA_LAYOUT_ID, layoutId);
            return this;
        }

    }

}
