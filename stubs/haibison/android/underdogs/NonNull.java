// Stand-in for the maker's annotation library: a marker only.
package haibison.android.underdogs;

public @interface NonNull
{
}
