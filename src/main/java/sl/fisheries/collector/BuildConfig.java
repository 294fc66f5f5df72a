package sl.fisheries.collector;

public final class BuildConfig {
  public static final String APPLICATION_ID = "sl.fisheries.collector";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String API_BASE_URL = "https://fisheries-api.example/api/";
  public static final int VERSION_CODE = 29;
  public static final String VERSION_NAME = "1.9.0";
}
