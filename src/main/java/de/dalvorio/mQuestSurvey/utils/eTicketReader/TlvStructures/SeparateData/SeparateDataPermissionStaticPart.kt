/*
 * Reads and writes the static part of a separate permission record, with a layout chosen by the
 * network given at construction. For MDV it fills five LocationID fields in sequence after a fixed
 * skip. For ZVON it fills one List, found by searching for that List's tag byte. Each child parse
 * or write returns the next position, which feeds the next call, so the order of the calls fixes
 * the byte layout.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.SeparateData

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General.LocationID
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Network
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser

class SeparateDataPermissionStaticPart(network: Network) : TLVParser(true, 0x85.toByte(), network) {
    companion object {
        const val NAME = "Separate Daten – Berechtigung – Statischer produktspezifischer Teil"
    }

    val start = LocationID()
    val end = LocationID()
    val via1 = LocationID()
    val via2 = LocationID()
    val via3 = LocationID()
    val list = List()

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

        when (network) {
            Network.MDV -> {
                position += 53 // skip the fields before the location IDs

                // The order is start, end, via1, via2, via3, and changing it shifts every field
                // that follows.
                position = start.parseField(byteArray, position)
                position = end.parseField(byteArray, position)
                position = via1.parseField(byteArray, position)
                position = via2.parseField(byteArray, position)
                position = via3.parseField(byteArray, position)
            }

            Network.ZVON -> {
                // The list starts at the first occurrence of its tag
                val listPosition = byteArray?.let { bytes ->
                    (startPosition until bytes.size).firstOrNull { bytes[it] == 0xDC.toByte() }
                }
                // A null array or a missing byte returns startPosition unchanged and leaves list
                // unparsed.
                listPosition ?: return position

                position = list.parseField(byteArray, listPosition)
            }

            null -> {
            }
        }

        return position
    }

    override fun internalFieldsIntoByteArray(byteArray: ByteArray?, startPosition: Int): Int {
        var position = startPosition

        when (network) {
            Network.MDV -> {
                // The 53 skipped bytes are left as they are in the target array.
                position += 53

                position = start.fieldIntoByteArray(byteArray, position)
                position = end.fieldIntoByteArray(byteArray, position)
                position = via1.fieldIntoByteArray(byteArray, position)
                position = via2.fieldIntoByteArray(byteArray, position)
                position = via3.fieldIntoByteArray(byteArray, position)
            }

            // Nothing is written for ZVON or a null network, so startPosition is returned.
            Network.ZVON, null -> {
            }
        }

        return position
    }
}
