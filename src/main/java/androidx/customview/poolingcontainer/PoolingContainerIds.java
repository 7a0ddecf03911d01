/*
 * Declares integer id constants, grouped in a nested id class, for code in this package to
 * reference by name.
 */
package androidx.customview.poolingcontainer;

@SuppressWarnings({"PMD.CommentRequired",
        "PMD.AbstractClassWithoutAbstractMethod",
        "PMD.ClassNamingConventions",
        "PMD.OnlyOneReturn",
        "PMD.AvoidInstantiatingObjectsInLoops",
        "PMD.SystemPrintln"})
public final class PoolingContainerIds {

  public static final class id {
    public static final int is_pooling_container_tag = 2131231166;
    public static final int pooling_container_listener_holder_tag = 2131231167;
  }
}
