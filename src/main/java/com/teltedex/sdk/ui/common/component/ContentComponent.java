package com.teltedex.sdk.ui.common.component;

import android.view.View;

/**
 * A component that handles clicks on its content view; ContentClickListener forwards them here.
 */
interface ContentComponent {
  void onContentClick(View v);
}
