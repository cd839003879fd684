// Stand-in for the maker's library of the same name: only its debug flag.
package dik.arch;

public final class Da
{

    public static boolean DEBUG;

}
