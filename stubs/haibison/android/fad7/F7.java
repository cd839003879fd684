// Stand-in for the maker's library of the same name: only its debug flag.
package haibison.android.fad7;

public final class F7
{

    public static boolean DEBUG;

}
