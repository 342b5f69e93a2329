/**
 * Automatically generated file. DO NOT MODIFY
 */
package pl.ixtano.event.zptchp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "pl.ixtano.event.zptchp";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from default config.
  public static final boolean HAS_EULA = true;
  public static final boolean HAS_LANGUAGE_SELECTION = true;
  public static final boolean USE_ASK_LECTURER = true;
}
