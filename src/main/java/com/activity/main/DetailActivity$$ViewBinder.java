/*
 * Looks up the detail list and the back view on a DetailActivity, stores the list in the
 * activity's listView field, and routes row clicks and back clicks to the activity's onItemClick
 * and onClick. The returned unbinder keeps both views, so unbind can detach the listeners and
 * clear the field afterwards.
 */
package com.activity.main;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class DetailActivity$$ViewBinder<T extends DetailActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.activity_detail_listview, "field 'listView' and method 'onItemClick'");
    target.listView = finder.castView(view, R.id.activity_detail_listview, "field 'listView'");
    unbinder.viewListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the clicked row view and its position are passed on; the parent view and the row
          // id are dropped.
          target.onItemClick(p1, p2);
        }
      });
    view = finder.findRequiredView(source, R.id.activity_detail_textview_back, "method 'onClick'");
    unbinder.viewBack = view;
    // The debouncing wrapper receives the click and calls doClick, which passes the clicked view
    // on to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DetailActivity> implements Unbinder {
    private T target;

    View viewBack;

    View viewListView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled at the end of the first unbind, so a null here means unbind was already
      // called once, and the call fails.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      ((AdapterView<?>) viewListView).setOnItemClickListener(null);
      target.listView = null;

      viewBack.setOnClickListener(null);
    }
  }
}
