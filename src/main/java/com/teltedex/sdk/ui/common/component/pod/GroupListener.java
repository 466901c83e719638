/*
 * Callback that receives the full recipient group list when restoreState publishes it.
 */
package com.teltedex.sdk.ui.common.component.pod;

import com.teltedex.sdk.ui.common.component.recipient.AlternativeRecipients;

import java.util.List;

public interface GroupListener {

    void onGroupsChanged(List<AlternativeRecipients> groups);
}
