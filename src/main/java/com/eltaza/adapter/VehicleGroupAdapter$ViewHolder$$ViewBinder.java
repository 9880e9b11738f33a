/*
 * Fills a VehicleGroupAdapter.ViewHolder: five views are looked up in the row by id, cast and
 * stored, then two colour resources are resolved into int fields. The colours come from the
 * source's context, with its resources and theme passed to Utils.getColor. The returned unbinder
 * nulls the five view fields once and throws if called again.
 */
package com.eltaza.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class VehicleGroupAdapter$ViewHolder$$ViewBinder<T extends VehicleGroupAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup fails if the id is absent from source; castView assigns the found view as the
    // field's declared type.
    view = finder.findRequiredView(source, R.id.item_vehiclegroup_iv_select, "field 'ivSelected'");
    target.ivSelected = finder.castView(view, R.id.item_vehiclegroup_iv_select, "field 'ivSelected'");
    view = finder.findRequiredView(source, R.id.item_vehiclegroup_iv_state, "field 'ivState'");
    target.ivState = finder.castView(view, R.id.item_vehiclegroup_iv_state, "field 'ivState'");
    view = finder.findRequiredView(source, R.id.item_vehiclegroup_tv_plate, "field 'tvPlate'");
    target.tvPlate = finder.castView(view, R.id.item_vehiclegroup_tv_plate, "field 'tvPlate'");
    view = finder.findRequiredView(source, R.id.item_vehiclegroup_tv_desc, "field 'tvDesc'");
    target.tvDesc = finder.castView(view, R.id.item_vehiclegroup_tv_desc, "field 'tvDesc'");
    view = finder.findRequiredView(source, R.id.item_vehiclegroup_tv_more, "field 'ivMore'");
    target.ivMore = finder.castView(view, R.id.item_vehiclegroup_tv_more, "field 'ivMore'");
    // The colours need the context of source, so they are read after the views; the theme is
    // passed so that theme-dependent colour resources resolve for this context.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    // cRemind and cRed are plain ints resolved once per bind; getView sets the colour of tvDesc
    // from them.
    target.cRemind = Utils.getColor(res, theme, R.color.text_input_hint);
    target.cRed = Utils.getColor(res, theme, R.color.txt_red);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends VehicleGroupAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Only the views are cleared; the two colour ints are left as they are.
     */
    protected void unbind(T target) {
      target.ivSelected = null;
      target.ivState = null;
      target.tvPlate = null;
      target.tvDesc = null;
      target.ivMore = null;
    }
  }
}
