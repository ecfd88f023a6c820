/*
 * Links the btnCreateGoal view of a MyGoalListActivity to its onClick method, and unbind removes
 * that link again.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import au.com.tellatro.visualizerpro.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MyGoalListActivity_ViewBinding implements Unbinder {
  private MyGoalListActivity target;

  private View btnCreateGoalView;

  @UiThread
  public MyGoalListActivity_ViewBinding(MyGoalListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyGoalListActivity_ViewBinding(final MyGoalListActivity target, View source) {
    this.target = target;

    View view;
    // Throws if btnCreateGoal is missing from the source view; the text names the bound method for
    // that error.
    view = Utils.findRequiredView(source, R.id.btnCreateGoal, "method 'onClick'");
    btnCreateGoalView = view;
    // The debouncing listener ignores rapid repeat clicks, so the package check runs once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Binding can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnCreateGoalView.setOnClickListener(null);
    btnCreateGoalView = null;
  }
}
