/*
 * Fills a WindowLoading's icon and reminder text fields from views found by id in the given
 * source, and returns an unbinder that clears them again.
 */
package com.eltaza.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class WindowLoading$$ViewBinder<T extends WindowLoading> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each view is required, and a missing id or wrong view type fails with the quoted field
    // description.
    view = finder.findRequiredView(source, R.id.layout_loading_imageview_icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.layout_loading_imageview_icon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.layout_loading_textview_remind, "field 'tvRemind'");
    target.tvRemind = finder.castView(view, R.id.layout_loading_textview_remind, "field 'tvRemind'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends WindowLoading> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Calling unbind twice throws, because target is nulled after the first call; after that
      // both fields are null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ivIcon = null;
      target.tvRemind = null;
    }
  }
}
