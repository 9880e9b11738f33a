/*
 * Connects a MonitorActivity to its layout. bind looks up each required view by id, casts it into
 * the matching activity field and attaches debounced click listeners. All seven listeners call the
 * activity's single onClick(TextView). bind then loads eight string resources into the activity's
 * String fields. The views that got listeners are recorded on an InnerUnbinder, which bind
 * returns. Its unbind removes those listeners and nulls the view fields, and may be called once
 * per bind.
 */
package com.activity.main;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.amap.api.maps.MapView;
import com.eltaza.widget.AutoText;
import com.eltaza.wrm.R;

/**
 * The type parameter lets any subclass of MonitorActivity be bound with the same field and
 * listener wiring.
 */
public class MonitorActivity$$ViewBinder<T extends MonitorActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // The unbinder is created first so that each clickable view can be recorded on it as soon
        // as its listener is attached. createUnbinder is the hook through which a subclass can
        // supply its own InnerUnbinder.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // The last argument only names the field in the error raised when a required view is
        // missing or has the wrong type.
        view = finder.findRequiredView(source, R.id.activity_monitor_layout_title, "field 'layoutTitle'");
        target.layoutTitle = finder.castView(view, R.id.activity_monitor_layout_title, "field 'layoutTitle'");
        view = finder.findRequiredView(source, R.id.activity_monitor_textview_back, "field 'tvBack' and method 'onClick'");
        target.tvBack = finder.castView(view, R.id.activity_monitor_textview_back, "field 'tvBack'");
        // tvBack is both a field and a click target, so its view is also kept on the unbinder;
        // unbind needs it there to clear the listener.
        unbinder.viewBack = view;
        // The debouncing listener filters out rapid repeated clicks before doClick runs, so a
        // double tap does not fire onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam casts the clicked View to TextView, the parameter type of onClick; the
                // method names and indexes only feed its error message.
                target.onClick(finder.<TextView>castParam(p0, "doClick", 0, "onClick", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.activity_monitor_textview_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.activity_monitor_textview_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.activity_monitor_textview_setting, "field 'tvSetting' and method 'onClick'");
        target.tvSetting = finder.castView(view, R.id.activity_monitor_textview_setting, "field 'tvSetting'");
        unbinder.viewSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(finder.<TextView>castParam(p0, "doClick", 0, "onClick", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.activity_monitor_mapview, "field 'mapView'");
        target.mapView = finder.castView(view, R.id.activity_monitor_mapview, "field 'mapView'");
        view = finder.findRequiredView(source, R.id.activity_monitor_textview_track, "field 'tvTrack' and method 'onClick'");
        target.tvTrack = finder.castView(view, R.id.activity_monitor_textview_track, "field 'tvTrack'");
        unbinder.viewTrack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(finder.<TextView>castParam(p0, "doClick", 0, "onClick", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.activity_monitor_textview_location, "field 'tvLocation' and method 'onClick'");
        target.tvLocation = finder.castView(view, R.id.activity_monitor_textview_location, "field 'tvLocation'");
        unbinder.viewLocation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(finder.<TextView>castParam(p0, "doClick", 0, "onClick", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.activity_monitor_textview_selected, "field 'tvSelected' and method 'onClick'");
        target.tvSelected = finder.castView(view, R.id.activity_monitor_textview_selected, "field 'tvSelected'");
        unbinder.viewSelected = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(finder.<TextView>castParam(p0, "doClick", 0, "onClick", 0));
            }
        });
        // The map-type and traffic views have no field in the activity, so only the listener is
        // bound and the view is held only by the unbinder.
        view = finder.findRequiredView(source, R.id.activity_monitor_textview_maptype, "method 'onClick'");
        unbinder.viewMapType = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(finder.<TextView>castParam(p0, "doClick", 0, "onClick", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.activity_monitor_textview_streetinfo, "method 'onClick'");
        unbinder.viewStreetInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(finder.<TextView>castParam(p0, "doClick", 0, "onClick", 0));
            }
        });
        // The strings are read once from the source's Context at bind time; they do not change
        // afterwards unless bind runs again.
        Context context = finder.getContext(source);
        Resources res = context.getResources();
        target.sBack = res.getString(R.string.back);
        target.sSetting = res.getString(R.string.setting);
        target.sMore = res.getString(R.string.more);
        target.sPlanMap = res.getString(R.string.planmap);
        target.sSatelliteMap = res.getString(R.string.satellitemap);
        target.sLocation = res.getString(R.string.location);
        target.sPerson = res.getString(R.string.person);
        target.sVehicle = res.getString(R.string.vehicle);
        return unbinder;
    }

    /**
     * Subclasses may override this to return an InnerUnbinder subtype that clears extra bindings.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    /**
     * Holds the target until unbind. Its seven View fields are exactly the views that bind gave
     * click listeners.
     */
    protected static class InnerUnbinder<T extends MonitorActivity> implements Unbinder {
        private T target;

        View viewBack;
        View viewSetting;
        View viewMapType;
        View viewStreetInfo;
        View viewTrack;
        View viewLocation;
        View viewSelected;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind throws, because target is set to null after the first one to mark
            // the bindings as cleared.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            unbind(this.target);
            this.target = null;
        }

        /**
         * Listeners are removed through the saved views rather than the target's fields, because
         * two of the views have no field and the fields are being nulled here. The string fields
         * are left as they are.
         */
        protected void unbind(T target) {
            target.layoutTitle = null;
            viewBack.setOnClickListener(null);
            target.tvBack = null;
            target.tvTitle = null;
            viewSetting.setOnClickListener(null);
            target.tvSetting = null;
            target.mapView = null;
            viewTrack.setOnClickListener(null);
            target.tvTrack = null;
            viewLocation.setOnClickListener(null);
            target.tvLocation = null;
            viewSelected.setOnClickListener(null);
            target.tvSelected = null;
            viewMapType.setOnClickListener(null);
            viewStreetInfo.setOnClickListener(null);
        }
    }
}
