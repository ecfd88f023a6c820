/*
 * Connects ConfirmEmailActivity's layout to its annotated fields and click handler. The
 * constructor finds progressBar and btnResendEmail by id and fails if a view is missing or of the
 * wrong type. It routes clicks on both buttons to onClick, and unbind clears everything the
 * constructor set.
 */
package au.com.tellatro.visualizerpro.views.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import au.com.tellatro.visualizerpro.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ConfirmEmailActivity_ViewBinding implements Unbinder {
  private ConfirmEmailActivity target;

  private View btnResendEmailView;
  private View btnCancelView;

  @UiThread
  public ConfirmEmailActivity_ViewBinding(ConfirmEmailActivity target) {
    // Uses the window's decor view as the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfirmEmailActivity_ViewBinding(final ConfirmEmailActivity target, View source) {
    this.target = target;

    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btnResendEmail, "field 'btnResendEmail' and method 'onClick'");
    target.btnResendEmail = Utils.castView(view, R.id.btnResendEmail, "field 'btnResendEmail'", Button.class);
    btnResendEmailView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmEmailActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.btnResendEmail = null;

    btnResendEmailView.setOnClickListener(null);
    btnResendEmailView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
