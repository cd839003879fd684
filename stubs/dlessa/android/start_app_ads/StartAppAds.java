// Stand-in for the maker's StartApp ad setup (an ad service, not rebuilt here): sets nothing up.
package dlessa.android.start_app_ads;

import android.content.Context;

public final class StartAppAds
{

    public static void setup(Context context)
    {
    }

}
