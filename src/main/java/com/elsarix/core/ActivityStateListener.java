package com.elsarix.core;

/**
 * Base of the controllers that follow the Activity's state; nothing is called on it yet.
 */
public abstract class ActivityStateListener
{
}
