package com.valrilix.featuretoggle.compiler.generate

import com.squareup.kotlinpoet.ClassName
import com.squareup.kotlinpoet.CodeBlock
import com.squareup.kotlinpoet.FileSpec
import com.squareup.kotlinpoet.MAP
import com.squareup.kotlinpoet.ParameterizedTypeName.Companion.parameterizedBy
import com.squareup.kotlinpoet.PropertySpec
import com.squareup.kotlinpoet.STAR
import com.squareup.kotlinpoet.STRING
import com.squareup.kotlinpoet.TypeSpec
import com.squareup.kotlinpoet.asClassName
import com.squareup.kotlinpoet.joinToCode
import kotlin.reflect.KClass

/**
 * Turns feature class to (flag key, factory class) into one registry object, entries in the map's
 * order, so the user's module looks factories up by feature class with no reflection.
 */
fun Map<ClassName, Pair<String, ClassName>>.createFeatureFactoryRegistryFileSpec(): FileSpec {
    val kClass = KClass::class.asClassName().parameterizedBy(STAR)
    val entries = map { (feature, keyAndFactory) ->
        CodeBlock.of("%T::class to (%S to %T::class)", feature, keyAndFactory.first, keyAndFactory.second)
    }
    val factories = PropertySpec.builder(
        "factories",
        MAP.parameterizedBy(kClass, Pair::class.asClassName().parameterizedBy(STRING, kClass))
    ).initializer("mapOf(\n%L\n)", entries.joinToCode(",\n")).build()
    return FileSpec.builder("com.valrilix.featuretoggle", "FeatureFactoryRegistry")
        .addType(TypeSpec.objectBuilder("FeatureFactoryRegistry").addProperty(factories).build())
        .build()
}
