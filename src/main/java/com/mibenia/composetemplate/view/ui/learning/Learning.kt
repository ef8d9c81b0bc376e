/*
 * A small demo where main prints a greeting, adds 1 and 2 with calculate to get 3, then constructs
 * a Car.
 */
package com.mibenia.composetemplate.view.ui.learning

import com.mibenia.composetemplate.utility.SafePrint

class Learning

fun main() {
    // print hello world
    SafePrint("Hello, World!")
    // call function calculate
    calculate(first = 1, second = 2)

    Car()
}

/**
 * Called without arguments, this returns 11 + 22 = 33.
 */
fun calculate(first: Int = 11, second: Int = 22): Int {
    return first + second
}
