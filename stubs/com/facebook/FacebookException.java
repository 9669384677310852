// Stand-in for the Facebook SDK (no sign-in or sharing service here): the dialogs can show, and show() writes what it would post to the log, as a phone hands it to Facebook.
package com.facebook;

public class FacebookException extends RuntimeException {
}
