package com.valrilix.featuretoggle.annotation

/**
 * Gives a flag type the key under which the registry lists its feature's factory.
 */
annotation class FeatureFlag(val key: String)
