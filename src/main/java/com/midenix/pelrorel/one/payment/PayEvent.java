/*
 * Declares an empty payment event type with no fields or methods.
 */
package com.midenix.pelrorel.one.payment;

public class PayEvent {
}
