/*
 * Collects every class declaration annotated with Factory in a round and writes one registry file
 * mapping each feature class to a flag key and factory class. The visitor turns each factory into
 * one pair; the pairs are gathered into a sorted map that drives generation.
 */
package com.valrilix.featuretoggle.compiler.ksp

import com.google.devtools.ksp.getAnnotationsByType
import com.google.devtools.ksp.processing.CodeGenerator
import com.google.devtools.ksp.processing.KSPLogger
import com.google.devtools.ksp.processing.Resolver
import com.google.devtools.ksp.processing.SymbolProcessor
import com.google.devtools.ksp.symbol.KSAnnotated
import com.google.devtools.ksp.symbol.KSClassDeclaration
import com.valrilix.featuretoggle.annotation.Factory
import com.valrilix.featuretoggle.annotation.FeatureFlag
import com.valrilix.featuretoggle.compiler.generate.createFeatureFactoryRegistryFileSpec
import com.squareup.kotlinpoet.ClassName
import com.squareup.kotlinpoet.ksp.writeTo

class FeatureFactoryRegistrySymbolProcessor(
    private val codeGenerator: CodeGenerator,
    private val logger: KSPLogger
) : SymbolProcessor {

    override fun process(resolver: Resolver): List<KSAnnotated> {
        val symbols =
            resolver.getSymbolsWithAnnotation(
                Factory::class.qualifiedName!!
            ).filterIsInstance<KSClassDeclaration>()
                .toList()

        // Each factory's source file is recorded as an origin of the generated file; the !! throws
        // for a declaration without a containing file.
        val dependencies = symbols.map { it.containingFile!! }

        // Maps a factory class to (feature class, (feature flag key, factory class))
        val visitor = ClassDeclarationAnnotationVisitor {
            val factoryClassName = ClassName(
                it.packageName.asString(),
                it.simpleName.asString()
            )
            // Only the first listed supertype is read; its type arguments are taken by position,
            // feature type at index 0 and flag type at index 1.
            val superType = it.superTypes.first()
            val resolvedSuperType = superType.resolve()
            val featureType = resolvedSuperType.arguments.get(0).type!!
            val featureFlagType = resolvedSuperType.arguments.get(1).type!!

            val featureClassName = ClassName(
                featureType.resolve().declaration.packageName.asString(),
                featureType.resolve().declaration.simpleName.asString()
            )

            // The key comes from the first FeatureFlag annotation on the flag type's declaration;
            // first() throws if that type has none.
            featureClassName to (featureFlagType.resolve().declaration.getAnnotationsByType(
                FeatureFlag::class
            ).first().key to factoryClassName)

        }

        // associate keeps the last pair when two factories name one feature class, so only one
        // survives; entries are ordered by ClassName comparison.
        val map = symbols.associate { it.accept(visitor, Unit) }.toSortedMap()

        // No file is written when no factory was found; otherwise the output is aggregating and
        // tied to all factory files.
        if (map.isNotEmpty()) {
            map.createFeatureFactoryRegistryFileSpec()
                .writeTo(codeGenerator, true, dependencies)
        }

        // No symbols are deferred to a later round.
        return emptyList()
    }

}
