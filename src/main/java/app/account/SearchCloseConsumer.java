/*
 * Close listener that reports every close event as handled, so the SearchView's default close
 * behaviour does not run; a shared static instance is provided.
 */
package app.account;

import androidx.appcompat.widget.SearchView;

/**
 * Searchへのイベントをコンシューム.
 */
public final class SearchCloseConsumer implements SearchView.OnCloseListener {

  @Override
  public boolean onClose() {
    return true;
  }

  /** 共有インスタンス. */
  public static final SearchCloseConsumer instance = new SearchCloseConsumer();
}
