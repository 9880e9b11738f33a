/*
 * Wires an OilActivity to its layout. bind looks up each required view by id, casts it and stores
 * it in the activity's fields. It hooks the back and date views to the activity's onClick through
 * debouncing listeners and reads the theme title colour into cTitle. bind returns an InnerUnbinder
 * that keeps the two click views, so that unbind can later null every view field and detach both
 * listeners. unbind may run only once per bind.
 */
package com.activity.form;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

// Generated code from Butter Knife. Do not modify!
public class OilActivity$$ViewBinder<T extends com.activity.form.OilActivity> implements ViewBinder<T> {
  /**
   * The source is whatever the Finder searches, such as the activity window. findRequiredView
   * fails with the given field or method description in its message when an id is missing, so
   * every view here must exist in that source before bind runs.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first so the click views can be recorded on it as they are found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.activity_oil_layout_title, "field 'layoutTitle'");
    target.layoutTitle = finder.castView(view, R.id.activity_oil_layout_title, "field 'layoutTitle'");
    view = finder.findRequiredView(source, R.id.activity_oil_layout_nodata, "field 'layoutNodata'");
    target.layoutNodata = finder.castView(view, R.id.activity_oil_layout_nodata, "field 'layoutNodata'");
    view = finder.findRequiredView(source, R.id.activity_oil_textview_starttime, "field 'tvStartTime'");
    target.tvStartTime = finder.castView(view, R.id.activity_oil_textview_starttime, "field 'tvStartTime'");
    view = finder.findRequiredView(source, R.id.activity_oil_textview_endtime, "field 'tvEndTime'");
    target.tvEndTime = finder.castView(view, R.id.activity_oil_textview_endtime, "field 'tvEndTime'");
    view = finder.findRequiredView(source, R.id.activity_oil_textview_mileage, "field 'tvMileage'");
    target.tvMileage = finder.castView(view, R.id.activity_oil_textview_mileage, "field 'tvMileage'");
    view = finder.findRequiredView(source, R.id.activity_oil_textview_takeoil, "field 'tvTakeOil'");
    target.tvTakeOil = finder.castView(view, R.id.activity_oil_textview_takeoil, "field 'tvTakeOil'");
    view = finder.findRequiredView(source, R.id.activity_oil_textview_averageoil, "field 'tvAverageOil'");
    target.tvAverageOil = finder.castView(view, R.id.activity_oil_textview_averageoil, "field 'tvAverageOil'");
    // This id carries a different layout prefix from the others, so the searched source must
    // contain it as well.
    view = finder.findRequiredView(source, R.id.layout_formvehicle_textview_plateno, "field 'tvPlateNo'");
    target.tvPlateNo = finder.castView(view, R.id.layout_formvehicle_textview_plateno, "field 'tvPlateNo'");
    view = finder.findRequiredView(source, R.id.activity_oil_layout_addoildetai, "field 'layoutAddOil'");
    target.layoutAddOil = finder.castView(view, R.id.activity_oil_layout_addoildetai, "field 'layoutAddOil'");
    view = finder.findRequiredView(source, R.id.activity_oil_textview_addoilstatus, "field 'tvAddStatus'");
    target.tvAddStatus = finder.castView(view, R.id.activity_oil_textview_addoilstatus, "field 'tvAddStatus'");
    view = finder.findRequiredView(source, R.id.activity_oil_layout_addoilstatus, "field 'layoutAddStatus'");
    target.layoutAddStatus = finder.castView(view, R.id.activity_oil_layout_addoilstatus, "field 'layoutAddStatus'");
    view = finder.findRequiredView(source, R.id.activity_oil_layout_reduceoildetai, "field 'layoutReduceOil'");
    target.layoutReduceOil = finder.castView(view, R.id.activity_oil_layout_reduceoildetai, "field 'layoutReduceOil'");
    view = finder.findRequiredView(source, R.id.activity_oil_textview_reduceoilstatus, "field 'tvReduceStatus'");
    target.tvReduceStatus = finder.castView(view, R.id.activity_oil_textview_reduceoilstatus, "field 'tvReduceStatus'");
    view = finder.findRequiredView(source, R.id.activity_oil_layout_reduceoilstatus, "field 'layoutReduceStatus'");
    target.layoutReduceStatus = finder.castView(view, R.id.activity_oil_layout_reduceoilstatus, "field 'layoutReduceStatus'");
    // Click views are only looked up and not stored on the activity; the unbinder keeps them so
    // their listeners can be cleared later.
    view = finder.findRequiredView(source, R.id.activity_oil_textview_back, "method 'onClick'");
    unbinder.backView = view;
    // DebouncingOnClickListener forwards to doClick and drops a click that arrives while an
    // earlier one is still being handled, so a fast double tap on back or date reaches onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_oil_textview_date, "method 'onClick'");
    unbinder.dateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Colour lookup needs both resources and theme, so the context is taken from the same source
    // the views came from.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    // cTitle is later passed as the theme colour of both time pickers.
    target.cTitle = Utils.getColor(res, theme, R.color.theme_title);
    return unbinder;
  }

  /**
   * Overridable hook so a subclass binder can supply its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target until unbind; a null target marks the bindings as already cleared.
   */
  protected static class InnerUnbinder<T extends com.activity.form.OilActivity> implements Unbinder {
    private T target;

    View backView;

    View dateView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final so the once-only check cannot be bypassed: a second call throws IllegalStateException,
     * and the target reference is dropped after the fields are cleared.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls each view field that bind set, leaving the primitive cTitle alone. It then removes
     * both click listeners so the anonymous listeners, which capture the target, no longer keep it
     * reachable.
     */
    protected void unbind(T target) {
      target.layoutTitle = null;
      target.layoutNodata = null;
      target.tvStartTime = null;
      target.tvEndTime = null;
      target.tvMileage = null;
      target.tvTakeOil = null;
      target.tvAverageOil = null;
      target.tvPlateNo = null;
      target.layoutAddOil = null;
      target.tvAddStatus = null;
      target.layoutAddStatus = null;
      target.layoutReduceOil = null;
      target.tvReduceStatus = null;
      target.layoutReduceStatus = null;

      backView.setOnClickListener(null);
      dateView.setOnClickListener(null);
    }
  }
}
