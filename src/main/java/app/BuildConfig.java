package app;

public final class BuildConfig
{

    public static final String APPLICATION_ID = "radio.bluetooth.fm";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "world2WorldRadio";

    public static final int VERSION_CODE = 64;

    public static final String VERSION_NAME = "4.4.3";

    public static final boolean DEBUG = false;

    public static final boolean API3_LOCAL_SERVER = false;

    public static final boolean FOR_TAKING_SCREENSHOTS = false;

    public static final String TAG = "RUY_E1CB02A6_64";

    public static final String FLAVOR_FIRST = "world2";

    public static final boolean IS_WORLD_RADIO = true;

    public static final String FLAVOR_LAST = "worldRadio";

}
