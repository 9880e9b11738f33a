/*
 * Binds WelcomeActivity's tvInvalid view and loads its two string fields from resources through
 * the source's Context. No click listeners are attached, so InnerUnbinder holds only the target,
 * and unbind clears only the view field.
 */
package com.activity.main;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.activity_welcome_textview_validate, "field 'tvInvalid'");
    target.tvInvalid = finder.castView(view, R.id.activity_welcome_textview_validate, "field 'tvInvalid'");
    // String resources need a Context, which the finder gets from the same source it uses for view
    // lookups.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.sConnectfail = res.getString(R.string.connectfail);
    target.sRetry = res.getString(R.string.retry);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends WelcomeActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.tvInvalid = null;
    }
  }
}
