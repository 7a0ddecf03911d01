/*
 * Declares one integer id constant, nested in an id class, for code in this package to reference
 * by name.
 */
package androidx.lifecycle.viewmodel;

@SuppressWarnings({"PMD.CommentRequired",
        "PMD.AbstractClassWithoutAbstractMethod",
        "PMD.ClassNamingConventions",
        "PMD.OnlyOneReturn",
        "PMD.AvoidInstantiatingObjectsInLoops",
        "PMD.SystemPrintln"})
public final class ViewModelIds {

  public static final class id {
    public static final int view_tree_view_model_store_owner = 2131231135;
  }
}
