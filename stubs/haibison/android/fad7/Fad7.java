// Stand-in for the maker's fragment base class.
package haibison.android.fad7;

import android.support.v4.app.Fragment;

public class Fad7 extends Fragment
{

    // True if this fragment handled Back.
    public boolean onBackPressed()
    {
        return false;
    }

}
