/* Stand-in for the Amazon Appstore's com.amazon.device.iap.model.UserDataResponse. */
package com.amazon.device.iap.model;

public final class UserDataResponse {
    /**
     * Lacks the Appstore's NOT_SUPPORTED status.
     */
    public enum RequestStatus {
        SUCCESSFUL,
        FAILED
    }

    private final RequestStatus requestStatus;
    private final UserData userData;

    public UserDataResponse(RequestStatus requestStatus, UserData userData) {
        this.requestStatus = requestStatus;
        this.userData = userData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }
}
