package app.network;

import java.io.FileInputStream;

import l.e0;

/**
 * Request body that writes a FileInputStream as application/octet-stream.
 */
public final class FileRequestBody extends e0 {
   public final FileInputStream stream;

   @Override
   public void a(m.f sink) {
      if (sink == null) {
         k.q.c.i_2.a("sink");
         throw null;
      }
      FileInputStream input = this.stream;
      if (input == null) {
         k.q.c.i_2.a("$receiver");
         throw null;
      }
      sink.a(new m.n_2(input, new m.y()));
   }

   public FileRequestBody(FileInputStream stream) {
      super();
      this.stream = stream;
   }

   /**
    * available() counts bytes not yet read, so reading the stream before sending shrinks the
    * declared length.
    */
   @Override
   public long a() {
      try {
         return this.stream.available();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public l.z b() {
      return l.z.f.b("application/octet-stream");
   }

   // lets checked exceptions pass through overrides that do not declare them
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
