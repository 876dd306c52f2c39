package ch.abacus.docscan.di

import org.koin.dsl.module

/**
 * get() resolves the pipeline's dependency from the loaded modules; built once, on first use.
 */
val pipelineModule = module {
    // defines a singleton instance of the pipeline
    single { pipelineDefinition(get()) }
}
