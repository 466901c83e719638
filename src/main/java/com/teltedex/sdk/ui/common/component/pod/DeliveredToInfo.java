/*
 * Contract for pushing the delivery task and alternative receiver details into a view and reading
 * those details back.
 */
package com.teltedex.sdk.ui.common.component.pod;

import com.teltedex.sdk.core.model.Task;

public interface DeliveredToInfo {

    void update(Task task, String name, String phone, String address);

    String getAlternativeReceiverName();

    String getAlternativeReceiverPhone();

    String getAlternativeReceiverAddress();

}
