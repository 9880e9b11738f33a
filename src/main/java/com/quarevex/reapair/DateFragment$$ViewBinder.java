/*
 * Binds DateFragment's grid view and sends taps on it to the fragment's onItemClick with only the
 * tapped position. bind looks up the required view, casts it into target.gridView, keeps it on the
 * unbinder and attaches a click listener. The returned unbinder later removes that listener and
 * clears the field, and it can be used once.
 */
package com.quarevex.reapair;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class DateFragment$$ViewBinder<T extends DateFragment> implements ViewBinder<T> {
    @Override public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // The description string names both the field and the click method that depend on this
        // view, so a lookup failure reports both.
        view = finder.findRequiredView(source, R.id.fragment_date_gridview, "field 'gridView' and method 'onItemClick'");
        target.gridView = finder.castView(view, R.id.fragment_date_gridview, "field 'gridView'");
        // The view is kept on the unbinder because unbind clears target.gridView but still needs
        // the view to detach the listener.
        unbinder.view = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(
                AdapterView<?> p0,
                View p1,
                int p2,
                long p3
            ) {
                // Only the position reaches the fragment; the parent, row view and row id are
                // dropped.
                target.onItemClick(p2);
            }
        });
        return unbinder;
    }

    /**
     * Subclasses can override this to supply their own unbinder.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends DateFragment> implements Unbinder {
      private T target;
      View view;
      protected InnerUnbinder(T target) {
        this.target = target;
      }

      @Override public final void unbind() {
        // A second unbind call fails here, because target was set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        unbind(target);
        target = null;
      }

      protected void unbind(T target) {
        ((AdapterView<?>) view).setOnItemClickListener(null);
        target.gridView = null;
      }
    }
}
