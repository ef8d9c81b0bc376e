/*
 * An empty final class with no members, so it holds no state and has no behavior.
 */
package com.mibenia.composetemplate;

public final class MyApplication_ComponentTreeDeps {
}
