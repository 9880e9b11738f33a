/*
 * Binds seven views of DetailFragment from the given source and fills its aRepairType array from
 * resources. Each view is looked up as required and cast into its field. No listeners are
 * attached, so the unbinder only needs to null the seven view fields. aRepairType is read through
 * the finder's context and stays set after unbind, which can be called once.
 */
package com.quarevex.repairnotes;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class DetailFragment$$ViewBinder<T extends DetailFragment> implements ViewBinder<T> {
    @Override public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // Each field takes a find step and a cast step; the description string names the field so
        // a missing or mistyped view can be traced to it.
        view = finder.findRequiredView(source, R.id.fragment_detail_layout_nodata, "field 'layoutNoData'");
        target.layoutNoData = finder.castView(view, R.id.fragment_detail_layout_nodata, "field 'layoutNoData'");
        view = finder.findRequiredView(source, R.id.item_notes_imageview_more, "field 'ivMore'");
        target.ivMore = finder.castView(view, R.id.item_notes_imageview_more, "field 'ivMore'");
        view = finder.findRequiredView(source, R.id.item_notes_textview_createdate, "field 'tvCreatedate'");
        target.tvCreatedate = finder.castView(view, R.id.item_notes_textview_createdate, "field 'tvCreatedate'");
        view = finder.findRequiredView(source, R.id.item_notes_textview_status, "field 'tvStatus'");
        target.tvStatus = finder.castView(view, R.id.item_notes_textview_status, "field 'tvStatus'");
        view = finder.findRequiredView(source, R.id.item_notes_textview_plateno, "field 'tvPlateno'");
        target.tvPlateno = finder.castView(view, R.id.item_notes_textview_plateno, "field 'tvPlateno'");
        view = finder.findRequiredView(source, R.id.item_notes_textview_ordertype, "field 'tvOrdertype'");
        target.tvOrdertype = finder.castView(view, R.id.item_notes_textview_ordertype, "field 'tvOrdertype'");
        view = finder.findRequiredView(source, R.id.fragment_detail_listview, "field 'listview'");
        target.listview = finder.castView(view, R.id.fragment_detail_listview, "field 'listview'");
        // The string array comes from the source's context resources, not from the view tree, so
        // no lookup description is involved.
        target.aRepairType = finder.getContext(source).getResources().getStringArray(R.array.array_repairtype);
        return unbinder;
    }

    /**
     * Subclasses can override this to supply their own unbinder.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Unlike binders that attach a click listener, this unbinder keeps no view, because nothing
     * has to be detached.
     */
    protected static class InnerUnbinder<T extends DetailFragment> implements Unbinder {
      private T target;

      protected InnerUnbinder(T target) {
        this.target = target;
      }

      @Override public final void unbind() {
        // A second unbind call fails here, because target was set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        unbind(target);
        target = null;
      }

      protected void unbind(T target) {
        // aRepairType is left untouched here; only the view fields are cleared.
        target.layoutNoData = null;
        target.ivMore = null;
        target.tvCreatedate = null;
        target.tvStatus = null;
        target.tvPlateno = null;
        target.tvOrdertype = null;
        target.listview = null;
      }
    }
}
