/*
 * Fills the view fields of a TrackFormAdapter.ViewHolder from a row view and returns an unbinder
 * that clears them again. bind looks up each of eight ids in source through the Finder, casts the
 * found view to the field's type and stores it on the target. The InnerUnbinder is created first
 * and keeps the target until unbind is called, which nulls the same eight fields. Calls go bind
 * first, then at most one unbind.
 */
package com.eltaza.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class TrackFormAdapter$ViewHolder$$ViewBinder<T extends TrackFormAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup, so it already holds the target when bind returns;
    // createUnbinder lets a subclass supply its own unbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when source holds no view with this id, naming the field in the
    // message; castView then assigns the view as the field's declared type.
    view = finder.findRequiredView(source, R.id.layout_oilform_textview_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.layout_oilform_textview_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.layout_oilform_textview_speed, "field 'tvSpeed'");
    target.tvSpeed = finder.castView(view, R.id.layout_oilform_textview_speed, "field 'tvSpeed'");
    view = finder.findRequiredView(source, R.id.layout_oilform_textview_mileage, "field 'tvMileage'");
    target.tvMileage = finder.castView(view, R.id.layout_oilform_textview_mileage, "field 'tvMileage'");
    view = finder.findRequiredView(source, R.id.layout_oilform_layout_alarm, "field 'layoutAlarm'");
    target.layoutAlarm = finder.castView(view, R.id.layout_oilform_layout_alarm, "field 'layoutAlarm'");
    view = finder.findRequiredView(source, R.id.layout_oilform_textview_alarm, "field 'tvAlarm'");
    target.tvAlarm = finder.castView(view, R.id.layout_oilform_textview_alarm, "field 'tvAlarm'");
    view = finder.findRequiredView(source, R.id.layout_oilform_layout_machine, "field 'layoutMachine'");
    target.layoutMachine = finder.castView(view, R.id.layout_oilform_layout_machine, "field 'layoutMachine'");
    view = finder.findRequiredView(source, R.id.layout_oilform_textview_machine, "field 'tvMachine'");
    target.tvMachine = finder.castView(view, R.id.layout_oilform_textview_machine, "field 'tvMachine'");
    view = finder.findRequiredView(source, R.id.layout_oilform_textview_address, "field 'tvAddress'");
    target.tvAddress = finder.castView(view, R.id.layout_oilform_textview_address, "field 'tvAddress'");
    return unbinder;
  }

  /**
   * Overridable hook that decides which unbinder bind returns.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends TrackFormAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds target already null and throws, so each unbinder clears its holder
      // only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference after clearing is what makes the check above catch a repeated call.
      target = null;
    }

    /**
     * Sets every field that bind assigns back to null; a field added to bind must be cleared here
     * as well.
     */
    protected void unbind(T target) {
      target.tvTime = null;
      target.tvSpeed = null;
      target.tvMileage = null;
      target.layoutAlarm = null;
      target.tvAlarm = null;
      target.layoutMachine = null;
      target.tvMachine = null;
      target.tvAddress = null;
    }
  }
}
