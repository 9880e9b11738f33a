/*
 * Connects GroupsFragment to its inflated layout. bind finds five views by id and stores four of
 * them in the fragment's fields. It wires three listeners: an item click on the list that forwards
 * to onItemClick, and debounced clicks on the select-all layout and the last-level text view that
 * both forward to onClick. InnerUnbinder keeps the target and the three views that carry
 * listeners. One later unbind call nulls the fields and detaches those listeners, and a second
 * call throws.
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
public class GroupsFragment$$ViewBinder<T extends GroupsFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder unbinder = createUnbinder(target);

        // GroupsFragment field 'layoutLastLevel'.
        View view = finder.findRequiredView(source, R.id.fragment_vehicle_all_layout_lastlevel, "field 'layoutLastLevel'");
        target.layoutLastLevel = finder.castView(view, R.id.fragment_vehicle_all_layout_lastlevel, "field 'layoutLastLevel'");

        // GroupsFragment field 'layoutSelectAll' and method 'onClick'.
        view = finder.findRequiredView(source, R.id.fragment_vehicle_all_layout_selectall, "field 'layoutSelectAll' and method 'onClick'");
        target.layoutSelectAll = finder.castView(view, R.id.fragment_vehicle_all_layout_selectall, "field 'layoutSelectAll'");
        // The select-all layout is both a field and a click target. This separate reference lets
        // unbind clear its listener.
        unbinder.selectAllLayoutView = view;
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    // Both click listeners call the same onClick, which tells them apart by view
                    // id.
                    target.onClick(p0);
                }
            });

        // GroupsFragment field 'ivSelectAll'.
        view = finder.findRequiredView(source, R.id.fragment_vehicle_all_imageview_selectall, "field 'ivSelectAll'");
        target.ivSelectAll = finder.castView(view, R.id.fragment_vehicle_all_imageview_selectall, "field 'ivSelectAll'");

        // GroupsFragment field 'listview' and method 'onItemClick'.
        view = finder.findRequiredView(source, R.id.fragment_vehicle_all_listview, "field 'listview' and method 'onItemClick'");
        target.listview = finder.castView(view, R.id.fragment_vehicle_all_listview, "field 'listview'");
        unbinder.listView = view;
        ((AdapterView<?>) view).setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                    // Only the row view and its position are forwarded; the parent and the row id
                    // are dropped.
                    target.onItemClick(p1, p2);
                }
            });

        // GroupsFragment method 'onClick'.
        view = finder.findRequiredView(source, R.id.fragment_vehicle_all_textview_lastlevel, "method 'onClick'");
        // The last-level text view has no fragment field, so this unbinder reference is the only
        // way unbind can reach it.
        unbinder.lastLevelTextView = view;
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onClick(p0);
                }
            });

        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
      // Protected so a subclass binder can return its own InnerUnbinder.
      return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends GroupsFragment> implements Unbinder {
        private T target;
        View listView;
        View selectAllLayoutView;
        View lastLevelTextView;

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

        protected void unbind(T target) {
            target.layoutLastLevel = null;

            // Listeners are detached through the unbinder's own references, which stay valid after
            // the fragment's fields are nulled.
            selectAllLayoutView.setOnClickListener(null);
            target.layoutSelectAll = null;
            target.ivSelectAll = null;

            ((AdapterView<?>) listView).setOnItemClickListener(null);
            target.listview = null;

            lastLevelTextView.setOnClickListener(null);
        }
    }
}
