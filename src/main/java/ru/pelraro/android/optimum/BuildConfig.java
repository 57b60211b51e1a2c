package ru.pelraro.android.optimum;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.pelraro.android.optimum";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "SupervisorII";
  public static final int VERSION_CODE = 10706;
  public static final String VERSION_NAME = "9.3.3.4A(012)";
  public static final String APP_NAME = "optimum";
}
