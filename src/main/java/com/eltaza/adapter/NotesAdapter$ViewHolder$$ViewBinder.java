/*
 * Binds NotesAdapter.ViewHolder to a notes row. Four TextView fields are looked up by id in the
 * row view and cast, and aRepairType is filled from the array_repairtype string-array resource
 * through the context of that same view. The returned InnerUnbinder clears the four view fields
 * when unbound.
 */
package com.eltaza.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class NotesAdapter$ViewHolder$$ViewBinder<T extends NotesAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // A missing id fails at findRequiredView and a view of another type fails at castView; either
    // error names the field from the description string.
    view = finder.findRequiredView(source, R.id.item_notes_textview_createdate, "field 'tvCreateDate'");
    target.tvCreateDate = finder.castView(view, R.id.item_notes_textview_createdate, "field 'tvCreateDate'");
    view = finder.findRequiredView(source, R.id.item_notes_textview_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.item_notes_textview_status, "field 'tvStatus'");
    view = finder.findRequiredView(source, R.id.item_notes_textview_plateno, "field 'tvPlateNo'");
    target.tvPlateNo = finder.castView(view, R.id.item_notes_textview_plateno, "field 'tvPlateNo'");
    view = finder.findRequiredView(source, R.id.item_notes_textview_ordertype, "field 'tvOrderType'");
    target.tvOrderType = finder.castView(view, R.id.item_notes_textview_ordertype, "field 'tvOrderType'");
    // The array comes from resources rather than the view tree, so it needs no id lookup, and
    // unbind leaves it in place.
    target.aRepairType = finder.getContext(source).getResources().getStringArray(R.array.array_repairtype);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends NotesAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call throws because the first one set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.tvCreateDate = null;
      target.tvStatus = null;
      target.tvPlateNo = null;
      target.tvOrderType = null;
    }
  }
}
