// Stand-in for the maker's library of the same name: only its debug flag.
package dlessa.android.start_app_ads;

public final class Saa
{

    public static boolean DEBUG;

}
