/*
 * Binds the personal login fragment's views. bind looks up each required view by id in source,
 * casts it and assigns it to the matching field on target. It gives the four clickable views a
 * debouncing listener that forwards to target.onClick. Those four views are recorded in the
 * returned InnerUnbinder, whose unbind clears the fields and detaches the listeners, and it may be
 * called only once.
 */
package com.quarevex.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class PersonalFragment$$ViewBinder<T extends PersonalFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookups so that each clickable view can be recorded in it
    // as soon as it is found. It comes from the protected createUnbinder factory, which a subclass
    // can override.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted description names the binding and is the text used in the error if the view is
    // missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.fragment_personal_edittext_account, "field 'etAccount'");
    target.etAccount = finder.castView(view, R.id.fragment_personal_edittext_account, "field 'etAccount'");
    view = finder.findRequiredView(source, R.id.fragment_personal_edittext_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.fragment_personal_edittext_password, "field 'etPassword'");
    // The login view is both the tvLogin field and a click target, so the same view is cast into
    // the field and also kept in loginView for unbinding.
    view = finder.findRequiredView(source, R.id.fragment_personal_textview_login, "field 'tvLogin' and method 'onClick'");
    target.tvLogin = finder.castView(view, R.id.fragment_personal_textview_login, "field 'tvLogin'");
    unbinder.loginView = view;
    // The debouncing listener filters rapid repeat taps before they reach onClick. This matters
    // most here, since each login tap starts a network request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_personal_imageview_pwd, "field 'ivSavePwd'");
    target.ivSavePwd = finder.castView(view, R.id.fragment_personal_imageview_pwd, "field 'ivSavePwd'");
    // The settings view has no field on the fragment; it is looked up only so that its click can
    // be wired.
    view = finder.findRequiredView(source, R.id.fragment_personal_textview_setting, "method 'onClick'");
    unbinder.settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_personal_layout_pwd, "method 'onClick'");
    unbinder.layoutPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_personal_textview_logintype, "method 'onClick'");
    unbinder.loginTypeView = view;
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
   * Holds the target and every view that received a listener, because unbind needs both to undo
   * what bind did.
   */
  protected static class InnerUnbinder<T extends PersonalFragment> implements Unbinder {
    private T target;

    View loginView;

    View settingView;

    View layoutPwdView;

    View loginTypeView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks the bindings as already cleared, so a second unbind throws instead of
      // running again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * All four view references are set by bind before the unbinder is returned, so none of them is
     * null here.
     */
    protected void unbind(T target) {
      target.etAccount = null;
      target.etPassword = null;
      loginView.setOnClickListener(null);
      target.tvLogin = null;
      target.ivSavePwd = null;
      settingView.setOnClickListener(null);
      layoutPwdView.setOnClickListener(null);
      loginTypeView.setOnClickListener(null);
    }
  }
}
