/*
 * Declares two features, each with a flag type keyed by @FeatureFlag and a @Factory whose
 * supertype arguments pair the feature with its flag.
 */
package example

import com.valrilix.featuretoggle.annotation.Factory
import com.valrilix.featuretoggle.annotation.FeatureFlag

interface FeatureFactory<T, F>

class Search
class Checkout

@FeatureFlag("search-v2")
class SearchFlag

@FeatureFlag("one-click-checkout")
class CheckoutFlag

@Factory
class SearchFactory : FeatureFactory<Search, SearchFlag>

@Factory
class CheckoutFactory : FeatureFactory<Checkout, CheckoutFlag>
