/*
 * Binds a MileageActivity's views, click handlers and title color for ButterKnife, and returns an
 * unbinder that undoes the binding. bind looks up each required view by id in source and casts it
 * into the matching field. It wires the back and date views to the activity's onClick and reads
 * the theme color from the source's resources and theme. The unbinder keeps the two clickable
 * views so it can later remove their listeners and clear the view fields.
 */
package com.activity.form;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class MileageActivity$$ViewBinder<T extends MileageActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each clickable view can be stored on it as it is found;
    // subclasses can supply their own unbinder by overriding createUnbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when the id is absent, and the quoted text names the field in that
    // error; castView then converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.activity_mileage_layout_title, "field 'layoutTitle'");
    target.layoutTitle = finder.castView(view, R.id.activity_mileage_layout_title, "field 'layoutTitle'");
    view = finder.findRequiredView(source, R.id.activity_mileage_layout_nodata, "field 'layoutNodata'");
    target.layoutNodata = finder.castView(view, R.id.activity_mileage_layout_nodata, "field 'layoutNodata'");
    view = finder.findRequiredView(source, R.id.activity_mileage_layout_statics, "field 'layoutStatics'");
    target.layoutStatics = finder.castView(view, R.id.activity_mileage_layout_statics, "field 'layoutStatics'");
    view = finder.findRequiredView(source, R.id.activity_mileage_textview_mileage, "field 'tvMileage'");
    target.tvMileage = finder.castView(view, R.id.activity_mileage_textview_mileage, "field 'tvMileage'");
    view = finder.findRequiredView(source, R.id.activity_mileage_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.activity_mileage_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.layout_formvehicle_textview_plateno, "field 'tvPlateNo'");
    target.tvPlateNo = finder.castView(view, R.id.layout_formvehicle_textview_plateno, "field 'tvPlateNo'");
    view = finder.findRequiredView(source, R.id.activity_mileage_textview_back, "method 'onClick'");
    unbinder.backView = view;
    // Both clickable views call the activity's single onClick, which tells them apart by id; the
    // debouncing listener suppresses rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_mileage_textview_date, "method 'onClick'");
    unbinder.dateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The color is resolved against the source's theme, so a theme-dependent color resource
    // follows the activity's theme.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.cTitle = Utils.getColor(res, theme, R.color.theme_title);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends MileageActivity> implements Unbinder {
    private T target;

    View backView;

    View dateView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind may run only once: target is cleared afterwards, so a second call fails here
      // instead of touching views that were already released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.layoutTitle = null;
      target.layoutNodata = null;
      target.layoutStatics = null;
      target.tvMileage = null;
      target.listView = null;
      target.tvPlateNo = null;
      // Removing the listeners stops these views from calling back into the activity after
      // unbinding.
      backView.setOnClickListener(null);
      dateView.setOnClickListener(null);
    }
  }
}
