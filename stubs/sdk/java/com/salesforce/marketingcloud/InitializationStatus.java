/*
 * STAND-IN for the Salesforce Marketing Cloud SDK (not served by any registry): the result handed
 * to the init listener.
 */
package com.salesforce.marketingcloud;

public final class InitializationStatus {

    public enum Status { INITIALIZING, SUCCESS, COMPLETED_WITH_DEGRADED_FUNCTIONALITY, FAILED }

    private final Status status;
    private final Throwable unrecoverableException;

    InitializationStatus(Status status, Throwable unrecoverableException) {
        this.status = status;
        this.unrecoverableException = unrecoverableException;
    }

    public Status status() { return status; }

    /** The stand-in has no location messaging, so there is never a location error. */
    public boolean locationsError() { return false; }

    public int playServicesStatus() { return 0; }

    public boolean messagingPermissionError() { return false; }

    public Throwable unrecoverableException() { return unrecoverableException; }

    @Override
    public String toString() {
        return "InitializationStatus{status=" + status + ", error=" + unrecoverableException + "}";
    }
}
