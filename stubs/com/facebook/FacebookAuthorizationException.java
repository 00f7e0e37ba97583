/*
 * Stand-in for the Facebook SDK 3 (a sign-in and sharing service whose app, login and Graph servers
 * can't run here): only what the app calls.
 */
package com.facebook;

/**
 * Extends RuntimeException directly, where the SDK's class extends FacebookException.
 */
public class FacebookAuthorizationException extends RuntimeException {
}
