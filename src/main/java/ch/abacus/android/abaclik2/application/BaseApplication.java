package ch.abacus.android.abaclik2.application;

/**
 * This is the base application
 */
public class BaseApplication {
}
