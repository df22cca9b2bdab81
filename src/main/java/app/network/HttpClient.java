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
import java.util.Map;

import jp.co.valraro.redminepm.BuildConfig;
import kotlin.io.CloseableKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * Http client.
 * cookie: Set by [useCookies].
 *
 * @param [useCookies] use cookie.
 */
public class HttpClient {
   public Map<Type, com.google.gson.JsonDeserializer<?>> typeAdapters = new HashMap<>();
   public OkHttpClient client;

   public HttpClient() {
      this(false);
   }

   public final OkHttpClient getOkHttpClient() {
      return client;
   }


   /**
    * Creates the client; with [useCookies] all cookies are accepted.
    */
   public HttpClient(boolean useCookies) {
      // With cookies off the default builder is used and no CookieManager is made.
      OkHttpClient.Builder clientBuilder;
      if (useCookies) {
         CookieManager cookieManager = new CookieManager();
         cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
         clientBuilder = new OkHttpClient().newBuilder();
         clientBuilder.cookieJar(new JavaNetCookieJar(cookieManager));
      } else {
         clientBuilder = new OkHttpClient.Builder();
      }
      clientBuilder.addInterceptor(chain -> chain.proceed(toServiceHost(chain.request())));

      this.client = clientBuilder.build();
   }

   /**
    * Sends a request for the maker's services (https://*.example) to the host of the build setting
    * BuildConfig.SERVICE_HOST (or the system property service.host), over plain http; with neither
    * set it goes where the code says.
    */
   public static Request toServiceHost(Request request) {
      String serviceHost = System.getProperty("service.host", BuildConfig.SERVICE_HOST);
      if (serviceHost.isEmpty() || !request.url().host().endsWith(".example")) {
         return request;
      }
      HttpUrl target = HttpUrl.get("http://" + serviceHost + "/");
      return request.newBuilder().url(request.url().newBuilder().scheme("http").host(target.host()).port(target.port()).build()).build();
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
   public final void download(String url, final String downloadDir, final String fileName, HashMap<String, String> headers, String user, String password, final kotlin.jvm.functions.Function0<kotlin.Unit> completion) {
      // Every argument except user and password is checked first; a null one ends in an exception
      // before any request is built.
      if (url == null) {
         kotlin.jvm.internal.Intrinsics.throwJavaNpe("url");
         throw null;
      }
      if (downloadDir == null) {
         kotlin.jvm.internal.Intrinsics.throwJavaNpe("downloadDir");
         throw null;
      }
      if (fileName == null) {
         kotlin.jvm.internal.Intrinsics.throwJavaNpe("fileName");
         throw null;
      }
      if (headers == null) {
         kotlin.jvm.internal.Intrinsics.throwJavaNpe("headers");
         throw null;
      }
      if (completion == null) {
         kotlin.jvm.internal.Intrinsics.throwJavaNpe("completion");
         throw null;
      }
      Headers.Builder builder = new Headers.Builder();

      for (Map.Entry<String, String> header : headers.entrySet()) {
         builder.add(header.getKey(), header.getValue());
      }

      HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
      HttpUrl requestUrl = urlBuilder.build();
      Headers requestHeaders = builder.build();
      if (requestHeaders == null) {
         kotlin.jvm.internal.Intrinsics.throwJavaNpe("headers");
         throw null;
      }
      Headers.Builder headersBuilder = requestHeaders.newBuilder();
      // The Authorization header is added only when both user and password are non-null, encoded
      // with Charset.defaultCharset().
      if (user != null && password != null) {
         Charset charset = Charset.defaultCharset();
         kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(charset, "Charset.defaultCharset()");
         String credential = Credentials.basic(user, password, charset);
         if (credential == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("value");
            throw null;
         }
         headersBuilder.set("Authorization", credential);
      }

      OkHttpClient httpClient = this.client;
      if (requestUrl == null) {
         throw new IllegalStateException("url == null".toString());
      }
      Headers finalHeaders = headersBuilder.build();
      // Always a GET without a body.
      Call downloadCall = httpClient.newCall(new Request.Builder().url(requestUrl).headers(finalHeaders).get().build());
      downloadCall.enqueue(new Callback() {
         @Override
         public void onFailure(Call call, IOException e) {
            if (call == null) {
               kotlin.jvm.internal.Intrinsics.throwJavaNpe("call");
               throw null;
            }
            if (e == null) {
               kotlin.jvm.internal.Intrinsics.throwJavaNpe("e");
               throw null;
            }
            completion.invoke();
         }

         @Override
         public void onResponse(Call call, Response response) {
            try {
               if (call == null) {
                  kotlin.jvm.internal.Intrinsics.throwJavaNpe("call");
                  throw null;
               }
               if (response == null) {
                  kotlin.jvm.internal.Intrinsics.throwJavaNpe("response");
                  throw null;
               }
               // When the response is not successful nothing is written, yet completion still runs below.
               if (response.isSuccessful()) {
                  File dir = new File(downloadDir);
                  // The mkdirs result is ignored; a missing directory surfaces when
                  // FileOutputStream throws.
                  dir.mkdirs();
                  File file = new File(dir, fileName);
                  ResponseBody body = response.body();

                  if (body != null) {
                     // false opens in overwrite mode, so an earlier file with this name is
                     // truncated.
                     FileOutputStream fs = new FileOutputStream(file, false);
                     long contentLength = body.contentLength();
                     // The whole body is read into one byte array, so a length above
                     // Integer.MAX_VALUE is refused before reading.
                     if (contentLength > 2147483647L) {
                        throw new IOException("Cannot buffer entire body for content length: " + contentLength);
                     }

                     BufferedSource source = body.source();
                     byte[] bytes;
                     try {
                        bytes = source.readByteArray();
                     } catch (Throwable e) {
                        // close the source, keeping the read failure as the primary exception
                        try {
                           throw e;
                        } finally {
                           CloseableKt.closeFinally(source, e);
                        }
                     }
                     CloseableKt.closeFinally((Closeable) source, (Throwable) null);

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
               } else {
                  // The unread body is closed, so its connection is released.
                  response.close();
               }

               completion.invoke();
            } catch (IOException e) {
               // A failed read or write ends as a failed call does, so completion still runs.
               onFailure(call, e);
            } catch (Throwable thrown) {
               throw rethrow(thrown);
            }
         }
      });
   }


   /**
    * Bits of defaultsMask fill omitted arguments: 8 gives empty headers, 16 a null user, 32 a null
    * password; mask 48 sends no Authorization header. A non-null marker is refused.
    */
   public static void download_default(HttpClient httpClient, String url, String downloadDir, String fileName, HashMap headers, String user, String password, kotlin.jvm.functions.Function0 completion, int defaultsMask, Object marker) {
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
