/*
 * Binds a PathActivity's views, click handlers and string resources from the given source, and
 * returns an unbinder that undoes the view part. bind looks up each required view by id, casts it
 * into the matching field on the target, and for the play speed, play and back views attaches a
 * debouncing listener that forwards to target.onClick. Those three clickable views are also kept
 * on the unbinder so their listeners can be removed later. The unbinder can be used once; a second
 * unbind call throws, and the four string fields are left as they are.
 */
package com.activity.form;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class PathActivity$$ViewBinder<T extends PathActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so each clickable view can be stored on it as soon as it is
    // bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string only names the field and method for the error raised when the view is
    // missing.
    view = finder.findRequiredView(source, R.id.activity_path_layout_title, "field 'layoutTitle'");
    target.layoutTitle = finder.castView(view, R.id.activity_path_layout_title, "field 'layoutTitle'");
    view = finder.findRequiredView(source, R.id.activity_path_mapview, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.activity_path_mapview, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.activity_path_textview_playspeed, "field 'tvPlaySpeed' and method 'onClick'");
    target.tvPlaySpeed = finder.castView(view, R.id.activity_path_textview_playspeed, "field 'tvPlaySpeed'");
    unbinder.viewPlaySpeed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_path_iv_play, "field 'ivPlay' and method 'onClick'");
    target.ivPlay = finder.castView(view, R.id.activity_path_iv_play, "field 'ivPlay'");
    unbinder.viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_path_seekbar, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.activity_path_seekbar, "field 'seekBar'");
    // The back view has no field on the target; the unbinder's reference is the only handle used
    // to clear its listener.
    view = finder.findRequiredView(source, R.id.activity_path_textview_back, "method 'onClick'");
    unbinder.viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The strings come from the resources of the context that owns the source, so they follow the
    // current locale.
    Resources res = finder.getContext(source).getResources();
    target.sPlanMap = res.getString(R.string.planmap);
    target.sSatelliteMap = res.getString(R.string.satellitemap);
    target.sPerson = res.getString(R.string.person);
    target.sVehicle = res.getString(R.string.vehicle);
    return unbinder;
  }

  /** Creates the unbinder for {@code target}. */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Keeps the target until unbind and the three views whose click listeners must be cleared.
   */
  protected static class InnerUnbinder<T extends PathActivity> implements Unbinder {
    private T target;

    View viewPlaySpeed;

    View viewPlay;

    View viewBack;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is nulled after the first unbind, so a repeated call fails here instead of
      // touching cleared fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Subclasses may override this step; only the five view fields and the three listeners are
     * reset.
     */
    protected void unbind(T target) {
      target.layoutTitle = null;
      target.mapView = null;
      target.tvPlaySpeed = null;
      target.ivPlay = null;
      target.seekBar = null;

      viewPlaySpeed.setOnClickListener(null);
      viewPlay.setOnClickListener(null);
      viewBack.setOnClickListener(null);
    }
  }
}
