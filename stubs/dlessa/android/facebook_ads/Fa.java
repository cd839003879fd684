// Stand-in for the maker's library of the same name: only its debug flag.
package dlessa.android.facebook_ads;

public final class Fa
{

    public static boolean DEBUG;

}
