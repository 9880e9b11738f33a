/*
 * Binds an InvalidDialog's fields. It looks up the content TextView and the confirm view in the
 * given source, wires the confirm view's click to InvalidDialog.onClick, and loads two string
 * arrays and one string from resources. The returned InnerUnbinder undoes the view bindings once.
 */
package com.eltaza.widget;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class InvalidDialog$$ViewBinder<T extends InvalidDialog> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws with the field name in its message if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.layout_invalid_textview_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.layout_invalid_textview_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.layout_invalid_textview_knowit, "method 'onClick'");
    // Kept so unbind can remove the click listener installed below.
    unbinder.viewKnowit = view;
    // The debouncing listener drops repeat clicks that come in quick succession, then casts the
    // clicked view to TextView for onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(finder.<TextView>castParam(p0, "doClick", 0, "onClick", 0));
      }
    });
    // Resource values are read through the source's context.
    Resources res = finder.getContext(source).getResources();
    target.saValid = res.getStringArray(R.array.array_valid);
    target.saMonitor = res.getStringArray(R.array.array_monitor);
    target.sInvalid30 = res.getString(R.string.invalidmore30);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends InvalidDialog> implements Unbinder {
    private T target;

    View viewKnowit;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is cleared after the first unbind, so a second call throws IllegalStateException.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears tvContent and the click listener; the resource arrays and string stay on the target.
     */
    protected void unbind(T target) {
      target.tvContent = null;

      viewKnowit.setOnClickListener(null);
    }
  }
}
