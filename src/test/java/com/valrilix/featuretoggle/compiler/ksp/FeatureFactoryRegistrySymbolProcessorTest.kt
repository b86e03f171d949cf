/*
 * Compiles small Kotlin sources with KSP2 and loads the generated registry through the
 * compilation's class loader. Each source gets a shared header with the annotation import and its
 * own FeatureFactory interface. One test reads the generated map by reflection and compares its
 * entries in order. The other checks the empty and failing cases by exit code and generated
 * sources.
 */
package com.valrilix.featuretoggle.compiler.ksp

import com.google.devtools.ksp.processing.SymbolProcessorProvider
import com.tschuchort.compiletesting.KotlinCompilation
import com.tschuchort.compiletesting.KotlinCompilation.ExitCode
import com.tschuchort.compiletesting.SourceFile
import com.tschuchort.compiletesting.sourcesGeneratedBySymbolProcessor
import com.tschuchort.compiletesting.symbolProcessorProviders
import com.tschuchort.compiletesting.useKsp2
import org.jetbrains.kotlin.compiler.plugin.ExperimentalCompilerApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.ServiceLoader

/** Runs KSP2 over user sources with the providers found by their registration, as KSP finds them. */
@OptIn(ExperimentalCompilerApi::class)
class FeatureFactoryRegistrySymbolProcessorTest {

    private fun compile(source: String) = KotlinCompilation().apply {
        // The header puts every test source in package f, so the names loaded below carry the f.
        // prefix.
        sources = listOf(SourceFile.kotlin("F.kt", "package f\nimport com.valrilix.featuretoggle.annotation.*\ninterface FeatureFactory<T, F>\n$source"))
        useKsp2()
        symbolProcessorProviders = ServiceLoader.load(SymbolProcessorProvider::class.java).toMutableList()
        inheritClassPath = true
    }.compile()

    @Test
    fun registryMapsEachFeatureToItsKeyAndFactoryInSortedOrder() {
        val result = compile(
            """
            class B; class A
            @FeatureFlag("b-key") class BFlag
            @FeatureFlag("a-key") class AFlag
            @Factory class BFactory : FeatureFactory<B, BFlag>
            @Factory class AFactory : FeatureFactory<A, AFlag>
            """
        )
        val load = { name: String -> result.classLoader.loadClass(name) }
        val registry = load("com.valrilix.featuretoggle.FeatureFactoryRegistry")
        // A Kotlin object compiles to a static INSTANCE field and its factories property to a
        // getFactories getter, so both are reached this way.
        val factories = registry.getMethod("getFactories").invoke(registry.getField("INSTANCE").get(null)) as Map<*, *>
        val entry = { name: String, key: String -> load("f.$name").kotlin to (key to load("f.${name}Factory").kotlin) }
        // B is declared before A in the source, yet A's entry must come first, so this checks the
        // registry's order as well as its contents.
        assertEquals(listOf(entry("A", "a-key"), entry("B", "b-key")), factories.toList())
    }

    @Test
    fun noFactoryWritesNoRegistryAndAnUnflaggedFlagTypeFails() {
        val none = compile("class A")
        assertEquals(ExitCode.OK, none.exitCode)
        assertTrue(none.sourcesGeneratedBySymbolProcessor.none())
        // Here AFlag carries no @FeatureFlag, and the compilation is expected not to finish with
        // OK.
        assertNotEquals(ExitCode.OK, compile("class A; class AFlag\n@Factory class AFactory : FeatureFactory<A, AFlag>").exitCode)
    }
}
