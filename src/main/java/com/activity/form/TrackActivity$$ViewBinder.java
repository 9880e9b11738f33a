/*
 * Wires a TrackActivity to its layout. bind looks up each required view by id, stores it in the
 * activity's field, and connects the list, back and date views to the activity's onItemClick and
 * onClick. It also reads the title color for the current theme. The returned InnerUnbinder keeps
 * the views that received listeners, so unbind can detach them and clear the fields, and it can be
 * used only once.
 */
package com.activity.form;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class TrackActivity$$ViewBinder<T extends com.activity.form.TrackActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.activity_track_layout_title, "field 'layoutTitle'");
    target.layoutTitle = finder.castView(view, R.id.activity_track_layout_title, "field 'layoutTitle'");
    view = finder.findRequiredView(source, R.id.activity_track_layout_nodata, "field 'layoutNodata'");
    target.layoutNodata = finder.castView(view, R.id.activity_track_layout_nodata, "field 'layoutNodata'");
    // The list view is both the listView field and the item-click source, so it is also kept in
    // the unbinder for listener removal later.
    view = finder.findRequiredView(source, R.id.activity_track_listview, "field 'listView' and method 'onItemClick'");
    target.listView = finder.castView(view, R.id.activity_track_listview, "field 'listView'");
    unbinder.listItemView = view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
          // Only the clicked row view and its position are forwarded; the parent view and the row
          // id are dropped.
          target.onItemClick(p1, p2);
        }
      });
    view = finder.findRequiredView(source, R.id.layout_formvehicle_textview_plateno, "field 'tvPlateNo'");
    target.tvPlateNo = finder.castView(view, R.id.layout_formvehicle_textview_plateno, "field 'tvPlateNo'");
    view = finder.findRequiredView(source, R.id.activity_track_textview_back, "method 'onClick'");
    unbinder.backView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks before calling doClick; back and date
    // share one target handler, which tells them apart by view id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.activity_track_textview_date, "method 'onClick'");
    unbinder.dateView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    Context context = finder.getContext(source);
    Resources resources = context.getResources();
    Resources.Theme theme = context.getTheme();
    // Resolved through the context's theme, so a themed value of the color is honored.
    target.cTitle = Utils.getColor(resources, theme, R.color.theme_title);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.activity.form.TrackActivity> implements Unbinder {
    private T target;

    View listItemView;
    View backView;
    View dateView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks the bindings as already cleared, so a second call throws instead of
      // touching stale views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.layoutTitle = null;
      target.layoutNodata = null;
      ((AdapterView<?>) listItemView).setOnItemClickListener(null);
      target.listView = null;
      target.tvPlateNo = null;
      backView.setOnClickListener(null);
      dateView.setOnClickListener(null);
    }
  }
}
