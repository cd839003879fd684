// Stand-in for the maker's AdMob helper: no test devices are known.
package haibison.android.ads;

public final class AdMob
{

    public static final String[] TEST_DEVICE_IDS = {};

}
