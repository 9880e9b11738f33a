/*
 * Binds SettingActivity's views by resource id. bind looks up each required view in the source and
 * casts the three views that back fields into the target. It attaches a debouncing click listener
 * to the seven clickable views, and every one of them forwards to target.onClick. The clickable
 * views are kept in an InnerUnbinder, made through createUnbinder, which bind returns. Its unbind
 * clears those listeners and nulls the target's fields, and it may run only once per binding.
 */
package com.activity.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so each clickable view can be stored on it as soon
    // as it is found; a subclass can override createUnbinder to supply its own unbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when the id is not in the source; the description names the field
    // and the method that need the view, for that error message.
    view = finder.findRequiredView(source, R.id.activity_setting_imageview_allowbackgroundplay, "field 'ivBgPlay' and method 'onClick'");
    target.ivBgPlay = finder.castView(view, R.id.activity_setting_imageview_allowbackgroundplay, "field 'ivBgPlay'");
    unbinder.viewBgPlay = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks until the main thread has
    // handled the first one, so a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_setting_textview_servicetell, "field 'tvPhone' and method 'onClick'");
    target.tvPhone = finder.castView(view, R.id.activity_setting_textview_servicetell, "field 'tvPhone'");
    unbinder.viewPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tvVersion is only a field, not a click target, so its view gets no listener and is not kept
    // on the unbinder.
    view = finder.findRequiredView(source, R.id.activity_setting_textview_version, "field 'tvVersion'");
    target.tvVersion = finder.castView(view, R.id.activity_setting_textview_version, "field 'tvVersion'");
    // The back, repair, notes, clause and logout views are click-only: no field is set, and the
    // view is kept only so its listener can be removed later.
    view = finder.findRequiredView(source, R.id.activity_setting_textview_back, "method 'onClick'");
    unbinder.viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_setting_layout_reparis, "method 'onClick'");
    unbinder.viewReparis = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_setting_layout_reparisnotes, "method 'onClick'");
    unbinder.viewReparisNotes = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_setting_layout_reparisclause, "method 'onClick'");
    unbinder.viewReparisClause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_setting_textview_exitlogin, "method 'onClick'");
    unbinder.viewExitLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target and every view that got a listener, so unbind can detach them.
   */
  protected static class InnerUnbinder<T extends SettingActivity> implements Unbinder {
    private T target;

    View viewBack;

    View viewReparis;

    View viewReparisNotes;

    View viewReparisClause;

    View viewBgPlay;

    View viewPhone;

    View viewExitLogin;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks a binding that was already cleared, so a second call throws instead of
      // touching the views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // The target is cleared only after the cleanup hook has run, so the guard above catches any
      // repeat call.
      target = null;
    }

    /**
     * Detaches every listener that bind attached and nulls the three bound fields; tvVersion never
     * got a listener, so only its field is cleared.
     */
    protected void unbind(T target) {
      viewBgPlay.setOnClickListener(null);
      target.ivBgPlay = null;
      viewPhone.setOnClickListener(null);
      target.tvPhone = null;
      target.tvVersion = null;
      viewBack.setOnClickListener(null);
      viewReparis.setOnClickListener(null);
      viewReparisNotes.setOnClickListener(null);
      viewReparisClause.setOnClickListener(null);
      viewExitLogin.setOnClickListener(null);
    }
  }
}
