/*
 * Sends the bytes of an open FileInputStream as an OkHttp request body of type
 * application/octet-stream. writeTo copies the whole stream into the sink, and contentLength
 * reports available() at the moment it is called.
 */
package app.network;

import java.io.FileInputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;

public final class FileRequestBody extends RequestBody {
   public final FileInputStream stream;

   @Override
   public void writeTo(BufferedSink sink) throws java.io.IOException {
      if (sink == null) {
         kotlin.jvm.internal.Intrinsics.throwJavaNpe("sink");
         throw null;
      }
      FileInputStream input = this.stream;
      if (input == null) {
         kotlin.jvm.internal.Intrinsics.throwJavaNpe("$receiver");
         throw null;
      }
      sink.writeAll(Okio.source(input));
   }

   public FileRequestBody(FileInputStream stream) {
      super();
      this.stream = stream;
   }

   @Override
   public long contentLength() {
      try {
         // available() can throw IOException; rethrow lets it leave this method even though the
         // override declares no checked exception.
         return this.stream.available();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public MediaType contentType() {
      return MediaType.get("application/octet-stream");
   }

   // lets checked exceptions pass through overrides that do not declare them
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
