package normerio.app.dating;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
