package app.network;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import l.c0;
import l.d0;

/**
 * Http client.
 * cookie: Set by [useCookies].
 *
 * @param [useCookies] use cookie.
 */
public class HttpClient {
   public HashMap<Type, i.d.d.p<?>> typeAdapters = new HashMap<>();
   public l.a0 client;


   /**
    * Creates the client; with [useCookies] all cookies are accepted.
    */
   public HttpClient(boolean useCookies) {
      // With cookies off the default builder is used and no CookieManager is made.
      l.a0.a clientBuilder;
      if (useCookies) {
         CookieManager cookieManager = new CookieManager();
         cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
         clientBuilder = new l.a0.a(new l.a0(new l.a0.a()));
         clientBuilder.j = new l.y(cookieManager);
      } else {
         clientBuilder = new l.a0.a();
      }

      this.client = new l.a0(clientBuilder);
   }

   /**
    * Bit 1 of defaultsMask means useCookies takes its default, false, whatever was passed.
    */
   public HttpClient(boolean useCookies, int defaultsMask) {
      this((defaultsMask & 1) != 0 ? false : useCookies);
   }

   /**
    * Download contents from an URL.
    * Headers are applied to the request.
    *
    * @param [url] request url.
    * @param [downloadDir] the directory where the file is saved.
    * @param [fileName] name of the saved file.
    * @param [headers] headers.
    * @param [user] basic auth user-name.
    * @param [password] basic auth password.
    * @param [completion] callback at the end of processing.
    */
   public final void download(String url, final String downloadDir, final String fileName, HashMap<String, String> headers, String user, String password, final k.q.b.a<k.k_2> completion) {
      // Every argument except user and password is checked first; a null one ends in an exception
      // before any request is built.
      if (url == null) {
         k.q.c.i_2.a("url");
         throw null;
      }
      if (downloadDir == null) {
         k.q.c.i_2.a("downloadDir");
         throw null;
      }
      if (fileName == null) {
         k.q.c.i_2.a("fileName");
         throw null;
      }
      if (headers == null) {
         k.q.c.i_2.a("headers");
         throw null;
      }
      if (completion == null) {
         k.q.c.i_2.a("completion");
         throw null;
      }
      l.v.a builder = new l.v.a();

      for (Map.Entry<String, String> header : headers.entrySet()) {
         builder.a(header.getKey(), header.getValue());
      }

      l.w.a urlBuilder = l.w.k_3.b(url).f();
      LinkedHashMap tags = new LinkedHashMap<>();
      new l.v.a();
      l.w requestUrl = urlBuilder.a();
      l.v requestHeaders = builder.a();
      if (requestHeaders == null) {
         k.q.c.i_2.a("headers");
         throw null;
      }
      l.v.a headersBuilder = requestHeaders.a();
      // The Authorization header is added only when both user and password are non-null, encoded
      // with Charset.defaultCharset().
      if (user != null && password != null) {
         Charset charset = Charset.defaultCharset();
         k.q.c.i_2.a(charset, "Charset.defaultCharset()");
         String credential = l.o.a(user, password, charset);
         if (credential == null) {
            k.q.c.i_2.a("value");
            throw null;
         }
         headersBuilder.c("Authorization", credential);
      }

      l.a0 httpClient = this.client;
      if (requestUrl == null) {
         throw new IllegalStateException("url == null".toString());
      }
      l.v finalHeaders = headersBuilder.a();
      Map immutableTags = l.l0.b.a(tags);
      // Always a GET without a body; tags stays empty.
      l.e_2 downloadCall = httpClient.a(new d0(requestUrl, "GET", finalHeaders, null, immutableTags));
      ((c0) downloadCall).a(new l.f() {
         @Override
         public void a(l.e_2 call, IOException e) {
            if (call == null) {
               k.q.c.i_2.a("call");
               throw null;
            }
            if (e == null) {
               k.q.c.i_2.a("e");
               throw null;
            }
            completion.invoke();
         }

         @Override
         public void a(l.e_2 call, l.f0 response) {
            try {
               if (call == null) {
                  k.q.c.i_2.a("call");
                  throw null;
               }
               if (response == null) {
                  k.q.c.i_2.a("response");
                  throw null;
               }
               // When response.g() is false nothing is written, yet completion still runs below.
               if (response.g()) {
                  File dir = new File(downloadDir);
                  // The mkdirs result is ignored; a missing directory surfaces when
                  // FileOutputStream throws.
                  dir.mkdirs();
                  File file = new File(dir, fileName);
                  l.h0 body = response.k_3;

                  if (body != null) {
                     // false opens in overwrite mode, so an earlier file with this name is
                     // truncated.
                     FileOutputStream fs = new FileOutputStream(file, false);
                     long contentLength = body.g();
                     // The whole body is read into one byte array, so a length above
                     // Integer.MAX_VALUE is refused before reading.
                     if (contentLength > 2147483647L) {
                        throw new IOException("Cannot buffer entire body for content length: " + contentLength);
                     }

                     m.g_2 source = body.i();
                     byte[] bytes;
                     try {
                        bytes = source.d();
                     } catch (Throwable e) {
                        // close the source, keeping the read failure as the primary exception
                        try {
                           throw e;
                        } finally {
                           i.d.b.a.d.p.d.a(source, e);
                        }
                     }
                     i.d.b.a.d.p.d.a((Closeable) source, (Throwable) null);

                     int length = bytes.length;
                     // A length of -1 skips the check; any other must equal the bytes read, e.g.
                     // 1024 declared with 1000 read throws.
                     if (contentLength != -1L && contentLength != (long) length) {
                        throw new IOException("Content-Length (" + contentLength + ") and stream length (" + length + ") disagree");
                     }

                     fs.write(bytes);
                     fs.flush();
                     fs.close();
                  }
               }

               completion.invoke();
            } catch (Throwable thrown) {
               // IOExceptions from above leave unchanged through rethrow, and completion is then
               // not invoked.
               throw rethrow(thrown);
            }
         }
      });
   }


   /**
    * Bits of defaultsMask fill omitted arguments: 8 gives empty headers, 16 a null user, 32 a null
    * password; mask 48 sends no Authorization header. A non-null marker is refused.
    */
   public static void download_default(HttpClient httpClient, String url, String downloadDir, String fileName, HashMap headers, String user, String password, k.q.b.a completion, int defaultsMask, Object marker) {
      if (marker != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: download");
      }

      if ((defaultsMask & 8) != 0) {
         headers = new HashMap();
      }

      if ((defaultsMask & 16) != 0) {
         user = (String) null;
      }

      if ((defaultsMask & 32) != 0) {
         password = (String) null;
      }

      httpClient.download(url, downloadDir, fileName, headers, user, password, completion);
   }

   // lets checked exceptions pass through callbacks that do not declare them
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original Throwable propagates as is; the return type only
      // lets callers write throw.
      throw (T) thrown;
   }
}
