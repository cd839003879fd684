// Stand-in for the maker's annotation library: documents an intent extra.
package haibison.android.underdogs;

public @interface Param
{

    Class<?>[] dataTypes();

    Type type();

    boolean required() default false;

    enum Type
    {
        INPUT, OUTPUT
    }

}
