package jp.co.valraro.redminepm.view.fragment.issue;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.JsonUtil;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.IssueModel;
import jp.co.valraro.redminepm.view.activity.issue.SearchWikiActivity;

/**
 * Wikiフラグメント
 */
public class SearchWikiFragment extends FragmentBase {

	/** 元コンテンツ */
	private String orgContents;
	
	/** ビュー */
	private View view;
	
	/** プロジェクト */
	private HashMap<String, Object> project;
	
	/** Wikiタイトル */
	private String wikiTitle;
	
	/** モデル */
	private IssueModel model = new IssueModel();
	
	/** 雛形Html */
	private String html;
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// アクションバーのバックボタン表示＆アクション設定
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// 呼び出し元インテント
		Intent intent = getActivity().getIntent();
		
		// プロジェクト
		project = (HashMap<String, Object>)intent.getSerializableExtra("project");
		
		// Wikiタイトル
		wikiTitle = intent.getStringExtra("title");

		// ビュー生成
		view = inflater.inflate(R.layout.fragment_search_wiki, container, false);
		
		// 雛形読み込み
        AssetManager assets = getActivity().getResources().getAssets();
        try {
	        InputStream is = assets.open("wiki/wiki.html");  
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is)); 
	        StringBuilder sb = new StringBuilder();
	        // Each line read is followed by the platform line separator, so the text ends with one
	        // even if the asset does not.
	        while(reader.ready()) {
	        	sb.append(reader.readLine()).append(System.getProperty("line.separator"));
	        }
	        html = sb.toString();
	        reader.close();
        } catch (Exception e) {
        	// If the template cannot be read, view creation fails with an unchecked exception.
        	throw new RuntimeException(e);
        }
        
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// GA計測
		GoogleAnalytics.sendEvent("SearchWiki", "a_SearchWiki", "Android", getActivity());
		// GA画面遷移計測
		GoogleAnalytics.sendView(getActivity(), "a_SearchWiki");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// GA計測終了
		GoogleAnalytics.stopActivityGA(getActivity());
	}
	
	/**
	 * Wiki本文HTML作成
	 */
	public void createHtml() {
		// Wiki本文取得
		model.getWikiContents(new HttpRequest.HttpHandler(){
			@Override
			public void onSuccess(HttpRequest.Response response) {
				HashMap<String, Object> map = JsonUtil.convertJson(response.getMessage());
				// When the reply cannot be turned into a map, nothing is drawn.
				if (map != null) {
					HashMap<String, Object> wikiPage = (HashMap<String, Object>)map.get("wiki_page");
					// 本文取得
					orgContents = (String)wikiPage.get("text"); 
					// 本文置換用StringBuilder
					StringBuilder contents = new StringBuilder(escapeHtml(orgContents));
					// タイトル
					wikiTitle = (String)wikiPage.get("title");
					
					// The lazy .*? keeps "[[A]] and [[B]]" as two matches instead of one match
					// spanning both.
					String regex = "\\[\\[(.*?)\\]\\]";
					Pattern pattern = Pattern.compile(regex);
					// The matcher reads the text as it was: its positions plus the growth of the
					// links already replaced (totalLength) give the place in contents.
					Matcher matcher = pattern.matcher(contents.toString());
					int totalLength = 0;
					// Wiki補記はaタグに置換
					while (matcher.find()) {
						// リンク文字列取り出し
						String linkContent = matcher.group(1);
						
						// The whole marker, brackets included, whose length is the span replaced
						// in contents.
						String wikiMarker = matcher.group(0);
						
						String txt = linkContent;
						String url = linkContent;
						
						// | 以前を分離(URL)
						int index = linkContent.indexOf("|");
						// "[[Page|Label]]" gives url "Page" and txt "Label".
						if (index >= 0) {
							txt = linkContent.substring(index + 1);
							url = linkContent.substring(0, index);
						}
						
						// :以前を分離(ProjectIdentifier, Username)
						index = txt.indexOf(":");
						// A txt of "proj:Page" becomes "Page". A txt of "proj:" has nothing after
						// the colon, so it becomes "proj".
						if (index >= 0) {
							String tmpTxt = txt.substring(index + 1);
							if ("".equals(tmpTxt)) {
								tmpTxt = txt.substring(0, index);
							}
							txt = tmpTxt;
						}
						
						// URLエンコード
						try {
							// contents was escaped, so the url is unescaped first. Otherwise a
							// title holding & would be encoded as "%26amp%3B" instead of "%26".
							url = URLEncoder.encode(unescapeHtml(url), "UTF-8");
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						url = url.replaceAll(":", "%3A");
						
						// リンク要素作成
						String aTag = "<a href='wiki://" + url + "'>" + txt + "</a>";
						totalLength += matcher.start();
						contents = contents.replace(totalLength, totalLength + wikiMarker.length(), aTag);

						// The growth is aTag length minus marker length, and the start is taken
						// back out. For "x [[A]]": the start is 2, the marker is 5 characters, and
						// the 24-character tag adds 19. A later marker at original position 10 is
						// therefore replaced at 29.
						totalLength += aTag.length() - wikiMarker.length() - matcher.start();
					}

					// URLを含めた文字を探す
					regex = "http(s){0,1}:\\/\\/([^ \\|\\r\\n])+";
					pattern = Pattern.compile(regex);
					// URL末尾の記号を削除
					String trimKigou = "!\\\"#\\$%'\\)~\\|\\-\\^_@`\\{\\}\\[\\]\\+\\*:<>\\?,\\.\\\\¥";
					
					totalLength = 0;
					while (true)  {						
						// Each search starts after the last anchor inserted, so the http inside an
						// inserted href is never matched again.
						matcher = pattern.matcher(contents.substring(totalLength));
						if (!matcher.find()) {
							break;
						}
						// The URL is unescaped before trimming so that the trailing check sees
						// real characters, such as ', rather than entity text.
						String url = unescapeHtml(matcher.group());
						// 記号を除去する
						for (int i = url.length() - 1; i != 0; i--) {
							String moji = url.substring(i);
							if (!trimKigou.contains(moji)) {
								break;
							} else {
								url = url.substring(0, i);
							}
						}
						// Only the length of the escaped, trimmed URL is replaced below, so the
						// stripped trailing characters stay after the anchor as plain text.
						url = escapeHtml(url);
						
						// リンク要素作成
						String aTag = "<a href='" + url + "'>" + url + "</a>";
						// 置換
						contents = contents.replace(matcher.start() + totalLength, matcher.start() + totalLength + url.length(), aTag);

						// The next search starts just past the inserted anchor.
						totalLength += matcher.start() + aTag.length();
					}
					
					// コンテンツのエントリー部を置換
					String entry = "<div id='contents'></div>";
					pattern = Pattern.compile(entry);
					matcher = pattern.matcher(html);
					String newHtml = "";
					// If the template has no empty contents div, newHtml stays empty and the
					// WebView loads an empty page.
					if (matcher.find()) {
						StringBuilder newHtmlBuilder = new StringBuilder(html);
						// 置換
						newHtml = "<div id='contents'>" + contents.toString() + "</div>";
						newHtml = newHtmlBuilder.replace(matcher.start(), matcher.start() + entry.length(), newHtml).toString();
					}
					
					WebView webView = (WebView)view.findViewById(R.id.webWiki);
					// プロジェクトリストを保持
					final ArrayList<HashMap<String, Object>> projects = CommonInfo.getInstance().getProjects();
					// リンククリックイベント
					webView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
							if (urlString.startsWith("wiki://")) {
								// WikiリンクはURLデコード
								String topicName = urlString.substring("wiki://".length());
								String tmpTopicName = null;
								try {
									tmpTopicName = URLDecoder.decode(topicName, "UTF-8");
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
								topicName = tmpTopicName;
								
								// プロジェクト情報
								HashMap<String, Object> settingProject = null;
								
								// A topic of "proj:Page" is matched first by project identifier,
								// then by project name. The part after the colon becomes the page
								// title, whether or not a project matched.
								int index = topicName.indexOf(":");
								if (index >= 0) {
									String projectIdentifier = topicName.substring(0, index);
									// プロジェクト識別子で検索
									for (HashMap<String, Object> proj : projects) {
										if (proj.get("identifier").equals(projectIdentifier)) {
											settingProject = proj;
											break;
										}
									}
									
									// プロジェクト名で検索
									if (settingProject == null) {
										for (HashMap<String, Object> proj : projects) {
											if (proj.get("name").equals(projectIdentifier)) {
												settingProject = proj;
												break;
											}
										}
									}
									
									// プロジェクト部を分離
									topicName = topicName.substring(index + 1); 
									
									// "proj:" with nothing after the colon opens the page titled
									// "Wiki".
									if ("".equals(topicName)) {
										topicName = "Wiki";
									}
								}
								
								// With no prefix, or with a prefix that matches no project, the
								// link stays in the current project.
								if (settingProject == null) {
									// プロジェクト変更なし
									settingProject = project;
								}
								
								Intent intent = new Intent(getActivity(), SearchWikiActivity.class);
								intent.putExtra("title", topicName);
								intent.putExtra("project", settingProject);
								startActivity(intent);
							} else if (urlString.startsWith("http://") || urlString.startsWith("https://")) {
								// リンクをブラウザで開く
								Uri uri = Uri.parse(urlString);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
							// True is returned for every URL, so the WebView never navigates by
							// itself. Schemes other than wiki and http(s) do nothing.
							return true;
						}
					});
					
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setBuiltInZoomControls(true);
					webView.clearCache(false);
					webView.loadDataWithBaseURL("https://app.example", newHtml, "text/html", "UTF-8", null);
				}
			}

			// A failed fetch leaves the view as it was.
			@Override
			public void onFailed(HttpRequest.Response response) {
			}
		}, (String)project.get("identifier"), wikiTitle);
	}
	
	/**
	 * HTML特殊文字をエスケープする
	 */
	private static String escapeHtml(String text) {
		// Replaces the five characters & < > " ', so "a<b" becomes "a&lt;b". Every other character
		// is copied unchanged.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * エスケープしたHTML特殊文字を元に戻す
	 */
	private static String unescapeHtml(String text) {
		// "&amp;" is replaced last so that "&amp;lt;" becomes "&lt;" and not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
	}

	/**
	 * 編集ダイアログ表示
	 */
	public void showEditDialog() {
		// エディットテキスト
		final EditText editView = new EditText(getActivity());
		editView.setText(orgContents);
		
		// ダイアログ作成
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(wikiTitle);
		builder.setView(editView);
		// The identifier is taken when the dialog is built and used for the save.
		final String projectIdentifier = (String)project.get("identifier");
		// ポジティブボタン押下イベント
		builder.setPositiveButton(getString(R.string.btn_save), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {
				// 編集後テキスト
				orgContents = editView.getText().toString();
				// orgContents holds the edit before the save is sent, so the local text keeps it
				// even if the save fails. On success, createHtml fetches the page again and
				// orgContents is overwritten with the server's text.
				model.saveWiki(new HttpRequest.HttpHandler(){
					@Override
					public void onSuccess(HttpRequest.Response response) {
						// 再描画
						createHtml();
					}
	
					@Override
					public void onFailed(HttpRequest.Response response) {
						// エラーダイアログ
						showErrorDialog(response);
					}
				}, projectIdentifier, wikiTitle, orgContents);
			}
		});
		// ネガティブボタン押下イベント(閉じる)
		builder.setNegativeButton(getString(R.string.dialog_cancel), null);
		// ダイアログ作成
		AlertDialog dialog = builder.create();
		// The soft keyboard opens by itself only when the page has no text yet.
		if (orgContents == null || "".equals(orgContents)) {
			// ソフトキーボードを表示
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
