package app.service;

/**
 * Marks a request whose reply must never come from the HTTP cache, even offline.
 */
public interface UncachedRequest {
}
