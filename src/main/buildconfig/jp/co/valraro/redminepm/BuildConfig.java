package jp.co.valraro.redminepm;

/**
 * Made by the build from pom.xml's properties.
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "${app.id}";
  public static final int VERSION_CODE = ${app.versionCode};
  public static final String VERSION_NAME = "${project.version}";
  /** host:port that requests to the maker's services (https://*.example) go to; empty keeps the code's URLs. */
  public static final String SERVICE_HOST = "${service.host}";
}
