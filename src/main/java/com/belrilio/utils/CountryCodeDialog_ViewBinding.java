/*
 * Connects a CountryCodeDialog to its views: the constructor looks up the search field and the
 * list in the source view, stores them in the dialog's fields, and adds a text watcher that passes
 * each new text to the dialog's onTextChanged. unbind() undoes all of this and clears target,
 * which is how a second call is detected.
 */
package com.belrilio.utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrilio.R;
import com.belrilio.features.shared.views.text.RobotoEditText;

/**
 * Binds the search field (with its text watcher) and the list. unbind() detaches them and may run
 * only once.
 */
public class CountryCodeDialog_ViewBinding<T extends CountryCodeDialog> implements Unbinder {
  protected T target;

  /**
   * The view and the watcher are kept so that unbind can remove this exact watcher instance.
   */
  private View searchView;
  private TextWatcher searchTextWatcher;

  @UiThread
  public CountryCodeDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws, naming the field and the method, if the layout lacks this view; castView does the
    // same if the view is not a RobotoEditText.
    view = Utils.findRequiredView(source, R.id.edittext_search, "field 'mEditTextSearch' and method 'onTextChanged'");
    target.mEditTextSearch = Utils.castView(view, R.id.edittext_search, "field 'mEditTextSearch'", RobotoEditText.class);
    searchView = view;
    searchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(searchTextWatcher);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEditTextSearch = null;
    target.mRecyclerView = null;

    ((TextView) searchView).removeTextChangedListener(searchTextWatcher);
    searchTextWatcher = null;
    searchView = null;

    this.target = null;
  }
}
