/*
 * Holds fourteen composable lambdas as singletons, created once when the object is first loaded,
 * so callers reuse the same instances instead of building one per composition. Each field wraps a
 * block object with composableLambdaInstance, passing a fixed integer key and false for tracking,
 * then casts the result to the function shape callers invoke. Twelve take only a Composer and an
 * Int of change flags, and two also take PaddingValues first.
 */
package com.mibenia.composetemplate.view.ui.navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

object `ComposableSingletons$AppNavigationKt` {
    /**
     * Every field is public, mutable and shared by all callers, so reassigning one changes what
     * every later caller invokes.
     */
    @JvmField
    var lambda_1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1406789347, false, `ComposableSingletons$AppNavigationKt$1`) as Function2<Composer, Int, Unit>

    /**
     * Field numbers and block suffixes do not line up: lambda_10 wraps block 2, while lambda_1
     * wraps block 1. Find a body by the block named in the call, not by the field's number.
     */
    @JvmField
    var lambda_10: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-792368121, false, `ComposableSingletons$AppNavigationKt$2`) as Function2<Composer, Int, Unit>

    @JvmField
    var lambda_11: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1876101295, false, `ComposableSingletons$AppNavigationKt$3`) as Function2<Composer, Int, Unit>

    @JvmField
    var lambda_12: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1184427969, false, `ComposableSingletons$AppNavigationKt$4`) as Function2<Composer, Int, Unit>

    @JvmField
    var lambda_13: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1656085061, false, `ComposableSingletons$AppNavigationKt$5`) as Function2<Composer, Int, Unit>

    @JvmField
    var lambda_14: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-635508647, false, `ComposableSingletons$AppNavigationKt$6`) as Function2<Composer, Int, Unit>

    /**
     * This field takes PaddingValues before the Composer, so callers must pass the padding as the
     * first argument.
     */
    @JvmField
    var lambda_2: Function3<PaddingValues, Composer, Int, Unit> =
        composableLambdaInstance(-1314370566, false, `ComposableSingletons$AppNavigationKt$7`) as Function3<PaddingValues, Composer, Int, Unit>

    @JvmField
    var lambda_3: Function2<Composer, Int, Unit> =
        composableLambdaInstance(114813559, false, `ComposableSingletons$AppNavigationKt$8`) as Function2<Composer, Int, Unit>

    @JvmField
    var lambda_4: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-487677784, false, `ComposableSingletons$AppNavigationKt$9`) as Function2<Composer, Int, Unit>

    /**
     * Has the same three-argument shape as lambda_2 and wraps block 10.
     */
    @JvmField
    var lambda_5: Function3<PaddingValues, Composer, Int, Unit> =
        composableLambdaInstance(376528767, false, `ComposableSingletons$AppNavigationKt$10`) as Function3<PaddingValues, Composer, Int, Unit>

    @JvmField
    var lambda_6: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1707402928, false, `ComposableSingletons$AppNavigationKt$11`) as Function2<Composer, Int, Unit>

    @JvmField
    var lambda_7: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-306753437, false, `ComposableSingletons$AppNavigationKt$12`) as Function2<Composer, Int, Unit>

    @JvmField
    var lambda_8: Function2<Composer, Int, Unit> =
        composableLambdaInstance(635875057, false, `ComposableSingletons$AppNavigationKt$13`) as Function2<Composer, Int, Unit>

    /**
     * Wraps block 14, the highest block number in the object.
     */
    @JvmField
    var lambda_9: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1461190598, false, `ComposableSingletons$AppNavigationKt$14`) as Function2<Composer, Int, Unit>
}
