/*
 * Callback pair for a request: an error code with a message, or a typed HttpResponse.
 */
package app.network;

public interface ResponseListener<T> {
   void onError(int code, String message);

   void onSuccess(HttpResponse<T> response);
}
