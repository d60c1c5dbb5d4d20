package de.sytevia.tifosi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.tifosi.dortmund";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bvb";
  public static final int VERSION_CODE = 52;
  public static final String VERSION_NAME = "2.3.2";
}
