/*
 * Binds and releases the four TextView fields of MileFormAdapter.ViewHolder. bind looks up each
 * view by its mileage-form id in the row view, casts it, stores it on the holder and returns an
 * InnerUnbinder holding that holder. Calling unbind on it later sets the same four fields back to
 * null.
 */
package com.eltaza.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class MileFormAdapter$ViewHolder$$ViewBinder<T extends MileFormAdapter.ViewHolder> implements ViewBinder<T> {
  /**
   * Each id is resolved with findRequiredView, so a row layout lacking one of them fails here with
   * a message naming the field instead of leaving that field null.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.layout_mileageform_textview_start, "field 'tvStart'");
    target.tvStart = finder.castView(view, R.id.layout_mileageform_textview_start, "field 'tvStart'");
    view = finder.findRequiredView(source, R.id.layout_mileageform_textview_end, "field 'tvEnd'");
    target.tvEnd = finder.castView(view, R.id.layout_mileageform_textview_end, "field 'tvEnd'");
    view = finder.findRequiredView(source, R.id.layout_mileageform_textview_time, "field 'tvLastTime'");
    target.tvLastTime = finder.castView(view, R.id.layout_mileageform_textview_time, "field 'tvLastTime'");
    view = finder.findRequiredView(source, R.id.layout_mileageform_textview_mileage, "field 'tvMileage'");
    target.tvMileage = finder.castView(view, R.id.layout_mileageform_textview_mileage, "field 'tvMileage'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends MileFormAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind may run only once: the first call clears the fields and drops the target, so a
      // second call finds target null and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.tvStart = null;
      target.tvEnd = null;
      target.tvLastTime = null;
      target.tvMileage = null;
    }
  }
}
