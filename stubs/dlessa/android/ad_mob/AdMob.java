// Stand-in for the maker's library of the same name: only its debug flag.
package dlessa.android.ad_mob;

public final class AdMob
{

    public static boolean DEBUG;

}
