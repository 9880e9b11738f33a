/*
 * Binds the server-settings fragment's views. bind assigns the three EditTexts and the save view
 * to target's fields. It gives the save, back and reset views a debouncing listener that forwards
 * to target.onClick. Those three views are kept in the returned InnerUnbinder so that unbind can
 * clear the fields and detach the listeners once.
 */
package com.quarevex.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class SettingFragment$$ViewBinder<T extends SettingFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created first so that each clickable view can be recorded as it is found. createUnbinder
    // lets a subclass supply its own unbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.fragment_setting_edittext_ip, "field 'etIp'");
    target.etIp = finder.castView(view, R.id.fragment_setting_edittext_ip, "field 'etIp'");
    view = finder.findRequiredView(source, R.id.fragment_setting_edittext_login, "field 'etLogin'");
    target.etLogin = finder.castView(view, R.id.fragment_setting_edittext_login, "field 'etLogin'");
    view = finder.findRequiredView(source, R.id.fragment_setting_edittext_center, "field 'etCenter'");
    target.etCenter = finder.castView(view, R.id.fragment_setting_edittext_center, "field 'etCenter'");
    // The save view is both the tvSave field and a click target, so it is cast into the field and
    // also stored in saveView.
    view = finder.findRequiredView(source, R.id.fragment_setting_textview_save, "field 'tvSave' and method 'onClick'");
    target.tvSave = finder.castView(view, R.id.fragment_setting_textview_save, "field 'tvSave'");
    unbinder.saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Back has no field on the fragment; it is looked up only to attach its listener.
    view = finder.findRequiredView(source, R.id.fragment_setting_textview_back, "method 'onClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Reset is also click-only. Its listener is removed through resetView when unbind runs.
    view = finder.findRequiredView(source, R.id.fragment_setting_textview_reset, "method 'onClick'");
    unbinder.resetView = view;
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

  /**
   * Keeps the target and the three listener-bearing views, since unbind needs both to undo bind.
   */
  protected static class InnerUnbinder<T extends SettingFragment> implements Unbinder {
    private T target;

    View saveView;

    View backView;

    View resetView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks the bindings as already cleared, so a repeated unbind fails
      // immediately.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * The three views are set by bind before it returns, so they are non-null when unbind runs.
     */
    protected void unbind(T target) {
      target.etIp = null;
      target.etLogin = null;
      target.etCenter = null;
      saveView.setOnClickListener(null);
      target.tvSave = null;
      backView.setOnClickListener(null);
      resetView.setOnClickListener(null);
    }
  }
}
