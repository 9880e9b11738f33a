/*
 * Binds VehicleActivity's views and listeners by view id. bind looks up each required view through
 * the Finder and stores it in the matching field of the target. It attaches click listeners and a
 * text watcher that call back into the activity. The views that got listeners are also kept in an
 * InnerUnbinder, which bind returns. Calling its unbind later detaches those listeners and nulls
 * the target's fields, once only.
 */
package com.activity.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class VehicleActivity$$ViewBinder<T extends VehicleActivity> implements ViewBinder<T> {
    /**
     * Each findRequiredView call throws if the id is absent from source; the description string
     * names the field or method in that error. castView then casts to the field's declared type.
     * The single view variable is reused for every lookup, so each listener is attached before the
     * next lookup replaces it.
     */
    @Override public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.activity_vehicle_layout_title, "field 'layoutTitle'");
        target.layoutTitle = finder.castView(view, R.id.activity_vehicle_layout_title, "field 'layoutTitle'");
        view = finder.findRequiredView(source, R.id.activity_vehicle_layout_content, "field 'layoutContent'");
        target.layoutContent = finder.castView(view, R.id.activity_vehicle_layout_content, "field 'layoutContent'");
        // This view both fills a field and gets a listener, so it is also saved in the unbinder,
        // which needs it later to clear that listener.
        view = finder.findRequiredView(source, R.id.activity_vehicle_textview_monitor, "field 'tvMoinitor' and method 'onClick'");
        target.tvMoinitor = finder.castView(view, R.id.activity_vehicle_textview_monitor, "field 'tvMoinitor'");
        unbinder.viewMonitor = view;
        // DebouncingOnClickListener suppresses repeat clicks until the main thread re-enables it
        // after a click, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.activity_vehicle_layout_search, "field 'layoutSearch'");
        target.layoutSearch = finder.castView(view, R.id.activity_vehicle_layout_search, "field 'layoutSearch'");
        view = finder.findRequiredView(source, R.id.activity_vehicle_edittext_search, "field 'etSearch' and method 'searchAfterTextChanged'");
        target.etSearch = finder.castView(view, R.id.activity_vehicle_edittext_search, "field 'etSearch'");
        unbinder.viewSearch = view;
        // Only onTextChanged forwards, so searchAfterTextChanged runs on every edit, including one
        // that empties the field. The watcher instance is kept so unbind can remove this same
        // object.
        unbinder.viewSearchTextWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.searchAfterTextChanged();
            }
            @Override public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(unbinder.viewSearchTextWatcher);
        view = finder.findRequiredView(source, R.id.activity_vehicle_layout_tab, "field 'layoutTab'");
        target.layoutTab = finder.castView(view, R.id.activity_vehicle_layout_tab, "field 'layoutTab'");
        // All five tab views route to the same onTabClick, which tells them apart by id.
        view = finder.findRequiredView(source, R.id.activity_vehicle_textview_all, "field 'tvAll' and method 'onTabClick'");
        target.tvAll = finder.castView(view, R.id.activity_vehicle_textview_all, "field 'tvAll'");
        unbinder.viewAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                // castParam casts the clicked view to TextView for onTabClick; the string and
                // index arguments only describe the call in the error raised if that cast fails.
                target.onTabClick(finder.<TextView>castParam(view, "doClick", 0, "onTabClick", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.activity_vehicle_textview_online, "field 'tvOnline' and method 'onTabClick'");
        target.tvOnline = finder.castView(view, R.id.activity_vehicle_textview_online, "field 'tvOnline'");
        unbinder.viewOnline = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onTabClick(finder.<TextView>castParam(view, "doClick", 0, "onTabClick", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.activity_vehicle_textview_offline, "field 'tvOffline' and method 'onTabClick'");
        target.tvOffline = finder.castView(view, R.id.activity_vehicle_textview_offline, "field 'tvOffline'");
        unbinder.viewOffline = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onTabClick(finder.<TextView>castParam(view, "doClick", 0, "onTabClick", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.activity_vehicle_textview_alarm, "field 'tvAlarm' and method 'onTabClick'");
        target.tvAlarm = finder.castView(view, R.id.activity_vehicle_textview_alarm, "field 'tvAlarm'");
        unbinder.viewAlarm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onTabClick(finder.<TextView>castParam(view, "doClick", 0, "onTabClick", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.activity_vehicle_textview_valid, "field 'tvValid' and method 'onTabClick'");
        target.tvValid = finder.castView(view, R.id.activity_vehicle_textview_valid, "field 'tvValid'");
        unbinder.viewValid = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onTabClick(finder.<TextView>castParam(view, "doClick", 0, "onTabClick", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.activity_vehicle_viewpager, "field 'fixedPager'");
        target.fixedPager = finder.castView(view, R.id.activity_vehicle_viewpager, "field 'fixedPager'");
        // The settings view has no field in the activity; it is looked up only to attach onClick,
        // and kept in the unbinder so that listener can be cleared.
        view = finder.findRequiredView(source, R.id.activity_vehicle_textview_setting, "method 'onClick'");
        unbinder.viewSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onClick(view);
            }
        });
        return unbinder;
    }

    /**
     * Overridable factory; bind fills the returned unbinder's view fields as it goes.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    /**
     * Holds the target plus every view that got a listener or watcher; its package-private fields
     * are written directly by bind.
     */
    protected static class InnerUnbinder<T extends VehicleActivity> implements Unbinder {
        /**
         * Set to null once unbind has run, which marks the bindings as cleared.
         */
        private T target;

        View viewMonitor;
        View viewSearch;
        TextWatcher viewSearchTextWatcher;
        View viewAll;
        View viewOnline;
        View viewOffline;
        View viewAlarm;
        View viewValid;
        View viewSetting;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        /**
         * Final, so the once-only check cannot be bypassed; a second call throws instead of
         * touching views again.
         */
        @Override public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * The anonymous listeners capture target, so removing them from the kept views stops those
         * views from holding the activity; the target's fields are nulled alongside.
         */
        protected void unbind(T target) {
            target.layoutTitle = null;
            target.layoutContent = null;
            viewMonitor.setOnClickListener(null);
            target.tvMoinitor = null;
            target.layoutSearch = null;
            ((TextView) viewSearch).removeTextChangedListener(viewSearchTextWatcher);
            target.etSearch = null;
            target.layoutTab = null;
            viewAll.setOnClickListener(null);
            target.tvAll = null;
            viewOnline.setOnClickListener(null);
            target.tvOnline = null;
            viewOffline.setOnClickListener(null);
            target.tvOffline = null;
            viewAlarm.setOnClickListener(null);
            target.tvAlarm = null;
            viewValid.setOnClickListener(null);
            target.tvValid = null;
            target.fixedPager = null;
            viewSetting.setOnClickListener(null);
        }
    }
}
