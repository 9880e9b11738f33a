/*
 * Connects ClassifyFragment to its inflated layout. bind looks up four views by id and stores
 * three of them in the fragment's fields. It attaches an item-click listener to the list and a
 * debounced click listener to the select-all layout, and both forward into the fragment. The
 * returned InnerUnbinder keeps the target and the two views that carry listeners, so one later
 * unbind call can null the fields and detach those listeners.
 */
package com.quarevex.vehicle;

import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

@SuppressWarnings("unchecked")
public class ClassifyFragment$$ViewBinder<T extends ClassifyFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created first so that each view carrying a listener can be stored in it
        // as soon as it is found.
        InnerUnbinder unbinder = createUnbinder(target);

        // ClassifyFragment field 'layoutLastLevel'.
        View view = finder.findRequiredView(source, R.id.fragment_vehicle_classify_layout_lastlevel, "field 'layoutLastLevel'");
        target.layoutLastLevel = finder.castView(view, R.id.fragment_vehicle_classify_layout_lastlevel, "field 'layoutLastLevel'");

        // ClassifyFragment field 'ivSelectAll'.
        view = finder.findRequiredView(source, R.id.fragment_vehicle_classify_imageview_selectall, "field 'ivSelectAll'");
        target.ivSelectAll = finder.castView(view, R.id.fragment_vehicle_classify_imageview_selectall, "field 'ivSelectAll'");

        // ClassifyFragment field 'listview' and method 'onItemClick'.
        view = finder.findRequiredView(source, R.id.fragment_vehicle_classify_listview, "field 'listview' and method 'onItemClick'");
        target.listview = finder.castView(view, R.id.fragment_vehicle_classify_listview, "field 'listview'");
        // This view is kept so that unbind can clear its listener.
        unbinder.listView = view;
        ((AdapterView<?>) view).setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                // Only the clicked row view and its position reach the fragment; the parent
                // AdapterView and the row id are dropped.
                @Override public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                    target.onItemClick(p1, p2);
                }
            });

        // ClassifyFragment method 'onClick'.
        view = finder.findRequiredView(source, R.id.fragment_vehicle_classify_layout_selectall, "method 'onClick'");
        unbinder.selectAllLayoutView = view;
        // The debouncing listener drops rapid repeat taps, so a double tap does not toggle the
        // selection twice.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onClick(p0);
                }
            });

        return unbinder;
    }

    /**
     * Protected so a subclass binder can return its own InnerUnbinder.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
      return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends ClassifyFragment> implements Unbinder {
        private T target;
        View listView;
        View selectAllLayoutView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override public final void unbind() {
            // Because target is nulled after the first unbind, any later call fails here instead
            // of touching released views.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Runs only through unbind(), after the null check, so target is non-null here.
         */
        protected void unbind(T target) {
            target.layoutLastLevel = null;
            target.ivSelectAll = null;

            ((AdapterView<?>) listView).setOnItemClickListener(null);
            target.listview = null;

            selectAllLayoutView.setOnClickListener(null);
        }
    }
}
