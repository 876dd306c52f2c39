package ch.abacus.docscan.di

import org.koin.dsl.module

/**
 * The extractor is created once, on first request, and shared by every injection.
 */
val homographyModule = module {
    // defines a singleton instance of the homography extractor
    single { homographyExtractorDefinition() }
}
