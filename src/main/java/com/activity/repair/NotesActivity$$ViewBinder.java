/*
 * Binds NotesActivity's views through ButterKnife. bind looks up the pager and the back view in
 * source, stores the pager on the target, and sends the back view's clicks to target.onClick. The
 * returned InnerUnbinder keeps the back view so that unbind can later clear its listener and the
 * pager field.
 */
package com.activity.repair;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class NotesActivity$$ViewBinder<T extends NotesActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.activity_repairnotes_fixedpager, "field 'fixedPager'");
    target.fixedPager = finder.castView(view, R.id.activity_repairnotes_fixedpager, "field 'fixedPager'");
    view = finder.findRequiredView(source, R.id.activity_repairnotes_textview_back, "method 'onClick'");
    unbinder.backView = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap reaches onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends NotesActivity> implements Unbinder {
    private T target;

    View backView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds target already null and throws instead of clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.fixedPager = null;

      backView.setOnClickListener(null);
    }
  }
}
