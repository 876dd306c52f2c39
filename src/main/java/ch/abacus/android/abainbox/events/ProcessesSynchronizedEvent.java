package ch.abacus.android.abainbox.events;

/**
 * The startable processes of an account have been synchronised.
 */
public class ProcessesSynchronizedEvent
{
}
