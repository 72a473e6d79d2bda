/*
 * The survival machines a machine deployment beacon can call down, each drawn from the model of
 * its id (and "<id>_container" while packed). callCode is the arrow code of the beacon's command
 * stratagem, in Stratagems' key numbering.
 */
package com.example.sbwhelldiver.survival

import com.example.sbwhelldiver.stratagem.Stratagems

enum class MachineDeployment(val id: String) {
    BIOPROCESSOR("bioprocessor"),
    REFINERY("refinery");

    companion object {
        val callCode: List<Int> = listOf(Stratagems.DOWN, Stratagems.DOWN, Stratagems.RIGHT, Stratagems.UP, Stratagems.LEFT)
    }
}
