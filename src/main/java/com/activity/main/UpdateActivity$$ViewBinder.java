/*
 * Binds UpdateActivity's phone field and wires its back and update views to target.onClick through
 * debouncing listeners. Both views are kept in the InnerUnbinder that bind returns. unbind clears
 * the listeners and the field, and a repeat call throws.
 */
package com.activity.main;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class UpdateActivity$$ViewBinder<T extends UpdateActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // etPhone is a field only, so it gets no listener and is not kept for unbinding.
    view = finder.findRequiredView(source, R.id.activity_update_edittext_phone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.activity_update_edittext_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.activity_update_textview_back, "method 'onClick'");
    unbinder.viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_update_textview_update, "method 'onClick'");
    unbinder.viewUpdate = view;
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

  protected static class InnerUnbinder<T extends UpdateActivity> implements Unbinder {
    private T target;

    View viewBack;

    View viewUpdate;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran; the target is set to null only after the cleanup
      // below has finished.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.etPhone = null;
      viewBack.setOnClickListener(null);
      viewUpdate.setOnClickListener(null);
    }
  }
}
