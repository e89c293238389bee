/*
 * No state or behavior; only the class identity is meaningful.
 */
package com.ixdelix.event;

public class UpdateNotifyEvent {

}
