/*
 * The colour group a stratagem can belong to: RED for orbital and Eagle strikes, BLUE for supply,
 * equipment and vehicles.
 */
package com.example.sbwhelldiver.stratagem

enum class StratagemCategory { RED, BLUE }
