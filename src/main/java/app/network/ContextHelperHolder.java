/*
 * Holds one ContextHelper in a final field and implements Marker.
 */
package app.network;

public final class ContextHelperHolder implements Marker {
   public final ContextHelper helper;

   public ContextHelperHolder(ContextHelper helper) {
      this.helper = helper;
   }
}
