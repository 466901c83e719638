/*
 * Adapts a ContentComponent to View.OnClickListener: each click on the view it is set on is
 * passed, with that view, to the component's onContentClick.
 */
package com.teltedex.sdk.ui.common.component;

import android.view.View;

final class ContentClickListener implements View.OnClickListener {
  private final ContentComponent component;

  private ContentClickListener(ContentComponent component) {
    this.component = component;
  }

  public static View.OnClickListener create(ContentComponent component) {
    return new ContentClickListener(component);
  }

  @Override
  public void onClick(View v) {
    component.onContentClick(v);
  }
}
