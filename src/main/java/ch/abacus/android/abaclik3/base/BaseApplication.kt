package ch.abacus.android.abaclik3.base

import androidx.multidex.MultiDexApplication

abstract class BaseApplication : MultiDexApplication() {

    /**
     * Fixed order: onPreInject runs before Koin starts and must not resolve injected objects.
     * onPostInject may.
     */
    override fun onCreate() {
        super.onCreate()

        onPreInject()

        initKoin()

        onPostInject()
    }

    /**
     * Do anything before any dependency injection
     */
    protected abstract fun onPreInject()

    /**
     * Initialize koin - dependency injector
     */
    abstract fun initKoin()

    /**
     * Do anything after dependency injection
     */
    protected abstract fun onPostInject()

}
