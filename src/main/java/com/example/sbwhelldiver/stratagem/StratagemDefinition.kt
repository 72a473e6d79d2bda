/*
 * One stratagem: its id, its code of direction keys (Stratagems.UP … LEFT) and, when it has one,
 * its category.
 */
package com.example.sbwhelldiver.stratagem

data class StratagemDefinition(val id: String, val code: List<Int>, val category: StratagemCategory? = null)
