/*
 * Binds a LoadingDialog's fields. It looks up the icon, title, content, button row and button text
 * views in the given source, casts each to its field type, and reads the reminder string from
 * resources. The returned InnerUnbinder nulls the five view fields once; no listeners are set
 * here, so it keeps no views of its own.
 */
package com.eltaza.widget;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.eltaza.wrm.R;

public class LoadingDialog$$ViewBinder<T extends LoadingDialog> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each findRequiredView throws with the field name in its message if the layout lacks the id,
    // so a partial layout fails at bind time.
    view = finder.findRequiredView(source, R.id.layout_loading_imageview_icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.layout_loading_imageview_icon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.layout_loading_textview_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.layout_loading_textview_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.layout_loading_textview_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.layout_loading_textview_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.layout_loading_layout_button, "field 'layoutButton'");
    target.layoutButton = finder.castView(view, R.id.layout_loading_layout_button, "field 'layoutButton'");
    view = finder.findRequiredView(source, R.id.layout_loading_textview_button, "field 'tvButton'");
    target.tvButton = finder.castView(view, R.id.layout_loading_textview_button, "field 'tvButton'");
    // Resources come from the source's context.
    Resources res = finder.getContext(source).getResources();
    target.sRemind = res.getString(R.string.remind);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends LoadingDialog> implements Unbinder {
    private T target;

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
     * sRemind is not reset; only the view references are dropped.
     */
    protected void unbind(T target) {
      target.ivIcon = null;
      target.tvTitle = null;
      target.tvContent = null;
      target.layoutButton = null;
      target.tvButton = null;
    }
  }
}
