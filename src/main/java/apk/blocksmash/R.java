package apk.blocksmash;

@SuppressWarnings({"PMD.CommentRequired",
        "PMD.AbstractClassWithoutAbstractMethod",
        "PMD.ClassNamingConventions",
        "PMD.OnlyOneReturn",
        "PMD.AvoidInstantiatingObjectsInLoops",
        "PMD.SystemPrintln"})
public final class R {
  private R() {
  }

  public static final class color {
    public static final int black = 2131034145;
    public static final int purple_200 = 2131034306;
    public static final int purple_500 = 2131034307;
    public static final int purple_700 = 2131034308;
    public static final int teal_200 = 2131034322;
    public static final int teal_700 = 2131034323;
    public static final int white = 2131034328;

    private color() {
    }
  }

  public static final class drawable {
    public static final int ic_launcher_background = 2131165287;
    public static final int ic_launcher_foreground = 2131165288;

    private drawable() {
    }
  }

  public static final class mipmap {
    public static final int ic_launcher = 2131492864;
    public static final int ic_launcher_foreground = 2131492865;
    public static final int ic_launcher_round = 2131492866;

    private mipmap() {
    }
  }

  public static final class string {
    public static final int app_name = 2131623964;

    private string() {
    }
  }

  public static final class style {
    public static final int Theme_BlockSmash = 2131689885;

    private style() {
    }
  }
}
