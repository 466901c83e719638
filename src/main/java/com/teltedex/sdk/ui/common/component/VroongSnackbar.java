/*
 * Builds a custom bottom bar from the vt__snackbar layout and attaches it to the nearest
 * CoordinatorLayout or content frame above a given view. make finds that parent and inflates the
 * content. It then wraps the text and action views in one SnackbarViews object, which the bar and
 * its AnimationCallback share, so setText and setAction change the same views the animations
 * scale. The action button is hidden unless both a label and a listener are given, and a click on
 * it runs the listener and then dismisses the bar.
 */
package com.teltedex.sdk.ui.common.component;

import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltedex.sdk.ui.common.R;

public class VroongSnackbar extends BaseTransientBottomBar<VroongSnackbar> {
  public static VroongSnackbar make(final View referenceView, final int duration) {
    final ViewGroup parent = findSuitableParent(referenceView);
    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    // Inflating against the parent with attachToRoot false gives the content the parent's layout
    // params without adding it; BaseTransientBottomBar adds its own view to the parent.
    final View content = inflater.inflate(R.layout.vt__snackbar, parent, false);
    final VroongSnackbar snackbar = new VroongSnackbar(parent, content, new AnimationCallback(new SnackbarViews(content)));
    snackbar.setDuration(duration);

    return snackbar;
  }

  /**
   * Walks up through the ancestors of view. The first CoordinatorLayout wins; failing that, the
   * decor content frame (android.R.id.content) is used; failing that, the last other FrameLayout
   * passed, which is the highest one. Example: a FrameLayout inside a LinearLayout inside the
   * content frame yields the content frame.
   */
  private static ViewGroup findSuitableParent(View view) {
    ViewGroup fallback = null;

    do {
      if (view instanceof CoordinatorLayout) {
        // We've found a CoordinatorLayout, use it
        return (ViewGroup) view;
      } else if (view instanceof FrameLayout) {
        if (view.getId() == android.R.id.content) {
          // If we've hit the decor content view, then we didn't find a CoL in the
          // hierarchy, so use it.
          return (ViewGroup) view;
        } else {
          // It's not the content view but we'll use it as our fallback
          fallback = (ViewGroup) view;
        }
      }

      if (view != null) {
        // Else, we will loop and crawl up the view hierarchy and try to find a parent
        final ViewParent parent = view.getParent();
        // A parent that is not a View, such as the window's view root, ends the walk.
        view = parent instanceof View ? (View) parent : null;
      }
    } while (view != null);

    // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
    return fallback;
  }

  private SnackbarViews views;

  protected VroongSnackbar(ViewGroup parent, View content, AnimationCallback contentViewCallback) {
    super(parent, content, contentViewCallback);

    View snackbarView = getView();
    snackbarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.vt__snackbar__bg));
    // Horizontal padding is cleared so the content can span the full width, while top and bottom
    // padding are kept.
    snackbarView.setPadding(0, snackbarView.getPaddingTop(), 0, snackbarView.getPaddingBottom());

    // Keeps the same SnackbarViews that the callback animates, so later text and action edits
    // reach the displayed content.
    views = contentViewCallback.views;
  }

  public VroongSnackbar setText(CharSequence text) {
    views.text.setText(text);
    return this;
  }

  public VroongSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
    // An empty label or a null listener hides the button and clears its text and listener, so a
    // later call can remove an action that was set earlier.
    if (TextUtils.isEmpty(text) || listener == null) {
      views.action.setVisibility(View.GONE);
      views.action.setText(null);
      views.action.setOnClickListener(null);
    } else {
      views.action.setText(text);
      views.action.setVisibility(View.VISIBLE);
      views.action.setOnClickListener(SnackbarActionClickListener.create(this, listener));
    }

    return this;
  }

  /**
   * Holds the inflated root plus the text and action views, each looked up by id once when the
   * object is created.
   */
  private static class SnackbarViews {
    public View root;
    public TextView text;
    public Button action;

    public SnackbarViews(View view) {
      root = view;
      text = view.findViewById(R.id.snackbar_text);
      action = view.findViewById(R.id.snackbar_action);
    }
  }

  private static class AnimationCallback implements BaseTransientBottomBar.ContentViewCallback {
    private SnackbarViews views;

    public AnimationCallback(SnackbarViews views) {
      this.views = views;
    }

    @Override
    public void animateContentIn(int delay, int duration) {
      // Starts collapsed to zero vertical scale and grows to full scale over the duration, after
      // the delay, that the bar passes in.
      ViewCompat.setScaleY(views.root, 0f);
      ViewCompat.animate(views.root)
          .scaleY(1f)
          .setDuration(duration)
          .setStartDelay(delay)
          .start();
    }

    @Override
    public void animateContentOut(int delay, int duration) {
      // Mirrors animateContentIn, starting at full scale and shrinking to zero.
      ViewCompat.setScaleY(views.root, 1f);
      ViewCompat.animate(views.root)
          .scaleY(0f)
          .setDuration(duration)
          .setStartDelay(delay)
          .start();
    }
  }
}
