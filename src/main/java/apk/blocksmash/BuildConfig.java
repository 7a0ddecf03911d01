package apk.blocksmash;

@SuppressWarnings({"PMD.CommentRequired",
        "PMD.AbstractClassWithoutAbstractMethod",
        "PMD.ClassNamingConventions",
        "PMD.OnlyOneReturn",
        "PMD.AvoidInstantiatingObjectsInLoops",
        "PMD.SystemPrintln"})
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "apk.blocksmash";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.0";
}
