/*
 * Connects an UpdateDialog's view fields and its update-button click to views found in the bound
 * source, and returns an unbinder that undoes this. bind looks up each required view by id, casts
 * it into the target's field, attaches the click listener and reads the install string. The
 * InnerUnbinder keeps the update view so that unbind can later remove that listener and clear the
 * fields.
 */
package com.eltaza.widget;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class UpdateDialog$$ViewBinder<T extends UpdateDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted description if the id is absent, so each of these
    // views must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.layout_update_textview_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.layout_update_textview_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.layout_update_textview_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.layout_update_textview_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.layout_update_seekbar, "field 'seekbar'");
    target.seekbar = finder.castView(view, R.id.layout_update_seekbar, "field 'seekbar'");
    view = finder.findRequiredView(source, R.id.layout_update_textview_update, "field 'tvUpdate' and method 'onClick'");
    target.tvUpdate = finder.castView(view, R.id.layout_update_textview_update, "field 'tvUpdate'");
    // Kept so that unbind can detach the click listener after the target's field is nulled.
    unbinder.viewUpdate = view;
    // Clicks pass through ButterKnife's debouncing listener, and the view is cast to the onClick
    // parameter type before the call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(finder.castParam(p0, "doClick", 0, "onClick", 0));
      }
    });
    target.sInstall = finder.getContext(source).getResources().getString(R.string.install);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends UpdateDialog> implements Unbinder {
    private T target;

    View viewUpdate;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because target is nulled after the first one.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.tvTitle = null;
      target.tvContent = null;
      target.seekbar = null;
      viewUpdate.setOnClickListener(null);
      target.tvUpdate = null;
    }
  }
}
