/* Stand-in for the Amazon Appstore's com.amazon.device.iap.model.RequestId: one id a request. */
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
