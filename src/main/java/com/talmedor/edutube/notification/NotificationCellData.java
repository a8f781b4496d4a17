/*
 * Empty class with no fields or methods.
 */
package com.talmedor.edutube.notification;

public class NotificationCellData {
}
