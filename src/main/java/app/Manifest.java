/*
 * Holds the app's custom permission name strings, each prefixed with the application ID, so code
 * can refer to them by constant.
 */
package app;

public final class Manifest
{

    public static final class permission
    {

        public static final String C2D_MESSAGE =
            "radio.bluetooth.fm.permission.C2D_MESSAGE";

        public static final String GI3_E97F0800__FE8AC018_D1FA_4683_98C9_02D777CD118B__INTERNAL_BROADCAST =
            "radio.bluetooth.fm.GI3_E97F0800__FE8AC018_D1FA_4683_98C9_02D777CD118B__INTERNAL_BROADCAST";

    }

}
