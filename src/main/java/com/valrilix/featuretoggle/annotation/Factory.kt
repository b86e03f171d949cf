package com.valrilix.featuretoggle.annotation

/**
 * Marks a factory for the generated registry; its first supertype's type arguments name the
 * feature class and the flag type.
 */
annotation class Factory
