/*
 * Binds CompanyFragment's views through ButterKnife. bind casts the account field, the password
 * field and the save-password image into the target, and sends clicks on four views (login,
 * setting, password row and login-type switch) to target.onClick. Each listener is a
 * DebouncingOnClickListener, so quick repeat taps count once. InnerUnbinder holds the four clicked
 * views so unbind can remove their listeners; it also nulls the three fields and can run only
 * once.
 */
package com.quarevex.login;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class CompanyFragment$$ViewBinder<T extends CompanyFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when source has no view with this id, and the description string
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.fragment_company_edittext_account, "field 'etAccount'");
    target.etAccount = finder.castView(view, R.id.fragment_company_edittext_account, "field 'etAccount'");
    view = finder.findRequiredView(source, R.id.fragment_company_edittext_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.fragment_company_edittext_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.fragment_company_imageview_pwd, "field 'ivSavePwd'");
    target.ivSavePwd = finder.castView(view, R.id.fragment_company_imageview_pwd, "field 'ivSavePwd'");
    // All four click views share one handler method, and onClick tells them apart by view id.
    view = finder.findRequiredView(source, R.id.fragment_company_textview_login, "method 'onClick'");
    unbinder.loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_company_textview_setting, "method 'onClick'");
    unbinder.settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_company_layout_pwd, "method 'onClick'");
    unbinder.pwdLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_company_textview_logintype, "method 'onClick'");
    unbinder.loginTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends CompanyFragment> implements Unbinder {
    private T target;

    /**
     * These views are kept only for unbind, because the target has no fields for them.
     */
    View loginView;
    View settingView;
    View pwdLayoutView;
    View loginTypeView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding twice throws, because target was cleared after the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Fields are released and listeners removed, so the views no longer reach the fragment through
     * the anonymous listeners.
     */
    protected void unbind(T target) {
      target.etAccount = null;
      target.etPassword = null;
      target.ivSavePwd = null;

      loginView.setOnClickListener(null);
      settingView.setOnClickListener(null);
      pwdLayoutView.setOnClickListener(null);
      loginTypeView.setOnClickListener(null);
    }
  }
}
