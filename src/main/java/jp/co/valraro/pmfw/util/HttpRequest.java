package jp.co.valraro.pmfw.util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.network.HttpClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * @class HttpRequest.java
 * HTTP通信クラス
 *
 * One instance keeps its own cookies across its requests, so a web login followed by page requests
 * on the same instance stays logged in. Redirects are followed (a successful web login answers 302
 * to the user's page). The parameters added with addParam are sent by the next execute or
 * executeSyncInBackground and then cleared; URL, method, content type and Basic credentials stay
 * until changed. Requests to the maker's services (https://*.example) go to the host of the
 * service.host setting, as in the Kotlin version.
 */
public class HttpRequest {

	/** 全インスタンス共通のクライアント(接続プールを共有) */
	private static final OkHttpClient baseClient = new OkHttpClient.Builder()
			.addInterceptor(chain -> chain.proceed(HttpClient.toServiceHost(chain.request())))
			.build();

	/** このインスタンスのクライアント(Cookieはインスタンスごと) */
	private final OkHttpClient client;
	private String url;
	private HttpHandler handler;
	private MethodType methodType = MethodType.GET;
	private ContentType contentType = ContentType.XWWWFormUrlencoded;
	private String basicAuthInfo;
	/** Form fields in the order added; a field may repeat. */
	private ArrayList<String[]> params = new ArrayList<String[]>();
	private JSONObject jsonParam;
	private byte[] binaryParam;

	/** コンストラクタ */
	public HttpRequest() {
		CookieManager cookieManager = new CookieManager();
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		this.client = baseClient.newBuilder().cookieJar(new JavaNetCookieJar(cookieManager)).build();
	}

	/** コンストラクタ(非同期実行用) */
	public HttpRequest(String url, HttpHandler handler) {
		this();
		this.url = url;
		this.handler = handler;
	}

	/** URLを設定 */
	public void setUrl(String url) {
		this.url = url;
	}

	/** メソッドを設定 */
	public void setMethodType(MethodType methodType) {
		this.methodType = methodType;
	}

	/** コンテントタイプを設定 */
	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	/** ベーシック認証情報を設定 */
	public void setBasicAuthInfo(String userID, String password) {
		this.basicAuthInfo = Credentials.basic(userID, password, StandardCharsets.UTF_8);
	}

	/**
	 * パラメータを追加
	 *
	 * A form field for POST, PUT and DELETE, a query parameter for GET. The value goes in as
	 * given where it is already percent-encoded (the web login encodes its token and password),
	 * and any other character that needs it is encoded; null is sent as an empty value.
	 */
	public void addParam(String key, String value) {
		this.params.add(new String[]{key, value == null ? "" : value});
	}

	/** JSONを設定(リクエストボディ) */
	public void addParam(JSONObject json) {
		this.jsonParam = json;
	}

	/** バイナリを設定(リクエストボディ) */
	public void addParam(byte[] binary) {
		this.binaryParam = binary;
	}

	/**
	 * 非同期でリクエストを実行
	 *
	 * The request runs on a background thread; the handler is called on the UI thread with
	 * onSuccess for a 2xx status, otherwise onFailed (status 0 with the error when no answer came).
	 */
	public void execute() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		final Request request;
		try {
			request = this.buildRequest();
		} catch (Exception e) {
			final Response response = new Response(e);
			mainHandler.post(() -> handler.onFailed(response));
			return;
		}
		this.client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				final Response response = new Response(e);
				mainHandler.post(() -> handler.onFailed(response));
			}

			@Override
			public void onResponse(Call call, okhttp3.Response httpResponse) {
				final Response response = Response.read(httpResponse);
				mainHandler.post(() -> {
					if (response.isSuccess()) {
						handler.onSuccess(response);
					} else {
						handler.onFailed(response);
					}
				});
			}
		});
	}

	/**
	 * 同期的にリクエストを実行(バックグラウンドスレッドから呼ぶ)
	 *
	 * Returns the answer whatever its status; when none came, status 0 and the error.
	 */
	public Response executeSyncInBackground() {
		try {
			return Response.read(this.client.newCall(this.buildRequest()).execute());
		} catch (Exception e) {
			return new Response(e);
		}
	}

	/** リクエスト作成(追加したパラメータはここでクリア) */
	private Request buildRequest() {
		ArrayList<String[]> fields = this.params;
		JSONObject json = this.jsonParam;
		byte[] binary = this.binaryParam;
		this.params = new ArrayList<String[]>();
		this.jsonParam = null;
		this.binaryParam = null;

		HttpUrl.Builder urlBuilder = HttpUrl.get(this.url).newBuilder();
		RequestBody body = null;
		MediaType mediaType = MediaType.get(this.contentType.value);
		if (json != null) {
			body = RequestBody.create(json.toString(), mediaType);
		} else if (binary != null) {
			body = RequestBody.create(binary, mediaType);
		} else if (this.methodType == MethodType.GET) {
			for (String[] field : fields) {
				urlBuilder.addEncodedQueryParameter(field[0], field[1]);
			}
		} else if (!fields.isEmpty() || this.methodType != MethodType.DELETE) {
			FormBody.Builder form = new FormBody.Builder();
			for (String[] field : fields) {
				form.addEncoded(field[0], field[1]);
			}
			body = form.build();
		}

		Request.Builder builder = new Request.Builder().url(urlBuilder.build());
		if (this.basicAuthInfo != null) {
			builder.header("Authorization", this.basicAuthInfo);
		}
		builder.method(this.methodType.name(), body);
		return builder.build();
	}

	/** メソッド */
	public enum MethodType {
		GET,
		POST,
		PUT,
		DELETE,
	}

	/** コンテントタイプ */
	public enum ContentType {
		ApplicationJson("application/json; charset=utf-8"),
		ApplicationOctetStream("application/octet-stream"),
		XWWWFormUrlencoded("application/x-www-form-urlencoded");

		private final String value;

		ContentType(String value) {
			this.value = value;
		}
	}

	/** 非同期実行の結果ハンドラ(UIスレッドで呼ばれる) */
	public interface HttpHandler {
		void onSuccess(Response response);

		void onFailed(Response response);
	}

	/**
	 * レスポンス
	 *
	 * An answer carries its status, its body as text (message) and its content type (type/subtype);
	 * the body as bytes (binary) only with a 2xx status. When no answer came the status is 0, the
	 * message empty and error the exception.
	 */
	public static class Response {
		private int statusCode;
		private String message = "";
		private String contentType;
		private byte[] binary;
		private Exception error;

		private Response() {
		}

		private Response(Exception error) {
			this.error = error;
		}

		/** okhttpのレスポンスを読み込む */
		private static Response read(okhttp3.Response httpResponse) {
			Response response = new Response();
			try {
				response.statusCode = httpResponse.code();
				ResponseBody body = httpResponse.body();
				MediaType mediaType = body.contentType();
				byte[] bytes = body.bytes();
				if (mediaType != null) {
					response.contentType = mediaType.type() + "/" + mediaType.subtype();
				}
				Charset charset = mediaType != null ? mediaType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
				response.message = new String(bytes, charset);
				if (httpResponse.isSuccessful()) {
					response.binary = bytes;
				}
			} catch (IOException e) {
				response.error = e;
			} finally {
				httpResponse.close();
			}
			return response;
		}

		private boolean isSuccess() {
			return this.error == null && this.statusCode >= 200 && this.statusCode < 300;
		}

		/** ステータスコード(応答なしは0) */
		public int getStatusCode() {
			return this.statusCode;
		}

		/** ボディの文字列 */
		public String getMessage() {
			return this.message;
		}

		/** コンテントタイプ(type/subtype) */
		public String getContentType() {
			return this.contentType;
		}

		/** ボディのバイト列(2xxのみ) */
		public byte[] getBinary() {
			return this.binary;
		}

		/** 通信時の例外 */
		public Exception getError() {
			return this.error;
		}
	}
}
