/*
 * Creates the registry processor for KSP, passing it the environment's code generator and logger;
 * each call returns a new processor instance.
 */
package com.valrilix.featuretoggle.compiler.ksp

import com.google.devtools.ksp.processing.SymbolProcessor
import com.google.devtools.ksp.processing.SymbolProcessorEnvironment
import com.google.devtools.ksp.processing.SymbolProcessorProvider

class FeatureFactoryRegistrySymbolProcessorProvider : SymbolProcessorProvider {
    override fun create(environment: SymbolProcessorEnvironment): SymbolProcessor {
        return FeatureFactoryRegistrySymbolProcessor(
            environment.codeGenerator,
            environment.logger
        )
    }
}
