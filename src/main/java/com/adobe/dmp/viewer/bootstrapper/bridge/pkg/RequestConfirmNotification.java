package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.RequestBase;

/**
 * Asks the bridge instance to confirm processing of the notification indicated
 * by the notification id.
 *
 */
public class RequestConfirmNotification
    implements RequestBase
{

    /**
     * The id of the notification passed by an earlier {@link ResponseNewPurchases} notification.
     */
    public String mNotifId;

    /**
     * {@inheritDoc}
     */
    public Type getType()
    {
        // mNotifId is expected to be the mNotifyId that a ResponseNewPurchases carried. The type
        // alone marks this as a confirmation.
        return Type.REQUEST_CONFIRM_NOTIFICATION;
    }

}
