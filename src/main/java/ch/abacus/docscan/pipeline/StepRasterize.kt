/*
 * StepRasterize declares no members of its own, so all of its behaviour comes from
 * BasePipelineStep.
 */
package ch.abacus.docscan.pipeline

import android.content.Context

import ch.abacus.docscan.model.structure.ScanPage

import org.koin.core.KoinComponent

class StepRasterize(scanPage: ScanPage, context: Context, sessionGuid: String) :
    BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {
}
