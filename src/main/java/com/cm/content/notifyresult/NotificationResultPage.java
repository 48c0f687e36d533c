/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.cm.content.notifyresult;

public class NotificationResultPage {
}
