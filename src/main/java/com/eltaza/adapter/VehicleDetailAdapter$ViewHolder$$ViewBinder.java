/*
 * Binds the three TextViews of a VehicleDetailAdapter.ViewHolder from a row view by id and returns
 * an unbinder that later nulls those same three fields. bind looks up, casts and assigns each view
 * in turn; the returned unbinder can be used only once.
 */
package com.eltaza.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class VehicleDetailAdapter$ViewHolder$$ViewBinder<T extends VehicleDetailAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Fails if source has no view with this id; castView assigns it as the TextView field's type.
    view = finder.findRequiredView(source, R.id.item_detail_textview_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.item_detail_textview_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.item_detail_textview_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.item_detail_textview_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.item_detail_textview_handle, "field 'tvHandle'");
    target.tvHandle = finder.castView(view, R.id.item_detail_textview_handle, "field 'tvHandle'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends VehicleDetailAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Throws on a second call because the first call nulled the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Must clear the same fields that bind assigns.
     */
    protected void unbind(T target) {
      target.tvName = null;
      target.tvContent = null;
      target.tvHandle = null;
    }
  }
}
