/*
 * Empty class whose instances hold no data, only a type.
 */
package com.ixdelix.event;

public class UpdatePay {
}
