/*
 * Binds SelectedAdapter.ViewHolder: the state ImageView and the plate TextView are found by id in
 * a vehicle row, cast and stored. The returned InnerUnbinder later sets both back to null.
 */
package com.eltaza.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class SelectedAdapter$ViewHolder$$ViewBinder<T extends SelectedAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // The description string passed with each lookup is what an error reports if the id is missing
    // or the view has another type.
    view = finder.findRequiredView(source, R.id.item_selected_iv_state, "field 'ivState'");
    target.ivState = finder.castView(view, R.id.item_selected_iv_state, "field 'ivState'");
    view = finder.findRequiredView(source, R.id.item_selected_tv_plate, "field 'tvPlate'");
    target.tvPlate = finder.castView(view, R.id.item_selected_tv_plate, "field 'tvPlate'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends SelectedAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding is one-shot; the null target left by the first call makes a second call throw.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ivState = null;
      target.tvPlate = null;
    }
  }
}
