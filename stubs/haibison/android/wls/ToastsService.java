// Stand-in for the maker's toast service: shows the toast directly.
package haibison.android.wls;

import android.content.Context;
import android.widget.Toast;

public final class ToastsService
{

    public static void startToShowShortToast(Context context, int resId)
    {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

}
