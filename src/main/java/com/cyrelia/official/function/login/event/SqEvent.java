package com.cyrelia.official.function.login.event;

/**
 * EventBus event for the login manager; type 0 switches account.
 */
public class SqEvent {
    public int type;
}
