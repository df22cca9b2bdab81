package app.network;

import android.content.Context;

/**
 * Context helper
 *
 * @property [context] Context.
 */
public final class ContextHelper {
   /**
    * Never null right after construction; the field stays public and assignable.
    */
   public Context context;

   /**
    * Creates a context helper
    */
   public ContextHelper(Context context) {
      if (context == null) {
         kotlin.jvm.internal.Intrinsics.throwJavaNpe("context");
         throw null;
      }
      this.context = context;
   }

   // does nothing
   public final void initialize() {
   }

   // does nothing
   public final void release() {
   }
}
