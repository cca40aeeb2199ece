package com.TalviMex.android.examprep.model;

/** A notification of the older inbox (NotificationsNew): the same fields as NotificationData. */
public class NotificationHandler extends NotificationData {
}
