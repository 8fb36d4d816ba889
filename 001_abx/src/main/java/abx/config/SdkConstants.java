/*
 * Holds compile-time build flags and a package prefix string for the SDK.
 */
package abx.config;

public final class SdkConstants
{
    public static final boolean DEBUG        = false;
    public static final String  PACKAGE_PREFIX = "com.igaworks.v2";
    public static final String  BUILD_TYPE   = "release";
}
