package uni.UNI2B138D1;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "uni.UNI2B138D1";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 120;
  public static final String VERSION_NAME = "1.2.0";
}
