/*
 * Wraps one SeparateDataPermissionStaticPart and hands it the same network. Parsing and writing
 * delegate entirely to that part's parseField and fieldIntoByteArray, so the returned position is
 * whatever the part reports. Length is always set to 0 and version to 1, and each method returns
 * true.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.SeparateData

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Network
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser

class SeparateDataPermission(network: Network) : TLVParser(true, 0xEA.toByte(), network) {
    companion object {
        const val NAME = "Separate Daten – Berechtigung"
    }

    val separateDataPermissionStaticPart = SeparateDataPermissionStaticPart(network)

    override fun setLengthFromVersion(): Boolean {
        length = 0
        return true
    }

    override fun setVersionFromLength(): Boolean {
        version = 1
        return true
    }

    override fun parseInternalFields(byteArray: ByteArray?, startPosition: Int): Int {
        var position = startPosition

        position = separateDataPermissionStaticPart.parseField(byteArray, position)

        return position
    }

    override fun internalFieldsIntoByteArray(byteArray: ByteArray?, startPosition: Int): Int {
        var position = startPosition

        position = separateDataPermissionStaticPart.fieldIntoByteArray(byteArray, position)

        return position
    }
}
