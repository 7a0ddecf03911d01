/*
 * Declares one integer id constant, nested in an id class, for code in this package to reference
 * by name.
 */
package androidx.lifecycle.runtime;

@SuppressWarnings({"PMD.CommentRequired",
        "PMD.AbstractClassWithoutAbstractMethod",
        "PMD.ClassNamingConventions",
        "PMD.OnlyOneReturn",
        "PMD.AvoidInstantiatingObjectsInLoops",
        "PMD.SystemPrintln"})
public final class LifecycleRuntimeIds {

  public static final class id {
    public static final int view_tree_lifecycle_owner = 2131231132;
  }
}
