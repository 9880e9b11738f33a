/*
 * Binds NotesFragment's no-data layout and list view, and forwards taps on list rows to the
 * fragment's onItemClick with the tapped row view and position. The list view is also kept on the
 * unbinder. On unbind, the no-data field is cleared, the click listener is detached from the
 * stored view, and the list field is cleared. The unbinder can be used once.
 */
package com.quarevex.repairnotes;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class NotesFragment$$ViewBinder<T extends NotesFragment> implements ViewBinder<T> {
    @Override public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.fragment_notes_layout_nodata, "field 'layoutNoData'");
        target.layoutNoData = finder.castView(view, R.id.fragment_notes_layout_nodata, "field 'layoutNoData'");
        // The description names both the field and the click method, since both depend on this
        // view being present.
        view = finder.findRequiredView(source, R.id.fragment_notes_listview, "field 'listview' and method 'onItemClick'");
        target.listview = finder.castView(view, R.id.fragment_notes_listview, "field 'listview'");
        // Stored so unbind can detach the listener from the view even after target.listview is
        // cleared.
        unbinder.view = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(
                AdapterView<?> p0,
                View p1,
                int p2,
                long p3
            ) {
                // The parent and row id are dropped; the fragment gets only the row view and
                // position.
                target.onItemClick(p1, p2);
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

    protected static class InnerUnbinder<T extends NotesFragment> implements Unbinder {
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
        target.layoutNoData = null;
        ((AdapterView<?>) view).setOnItemClickListener(null);
        target.listview = null;
      }
    }
}
