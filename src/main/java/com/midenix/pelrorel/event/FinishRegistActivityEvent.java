package com.midenix.pelrorel.event;

/**
 * Posted when a registration has signed the new user in, so the sign-in screens still open close.
 */
public class FinishRegistActivityEvent {
}
