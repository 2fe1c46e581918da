/*
 * Reads and writes a fixed six-byte location record made of a one-byte type, a three-byte number
 * and a two-byte organisation number, in that order. The version and length methods keep the two
 * values in step and accept only version 1 with length 6. Parsing and writing walk the same byte
 * order and return the position just past the record.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Converters
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser

class LocationID() : TLVParser(false, 0) {
    var locationType: Int = 0 // Byte1
    var locationNumber: Int = 0 // Byte3
    var orgNumber: Int = 0 // Byte2

    /**
     * Any version other than 1 clears length, marks version as -1 and returns false.
     */
    override fun setLengthFromVersion(): Boolean = when (version) {
        1 -> { length = 6; true }
        else -> { length = 0; version = -1; false }
    }

    override fun setVersionFromLength(): Boolean = when (length) {
        6 -> { version = 1; true }
        else -> { version = -1; false }
    }

    override fun parseInternalFields(byteArray: ByteArray?, startPosition: Int): Int {
        var position = startPosition

        locationType = byteArray!![position].toInt()
        position += 1

        // The number comes before orgNumber in the bytes, although the fields are declared in a
        // different order.
        locationNumber = Converters.getUnsignedIntFromByte3(byteArray, position)
        position += 3

        orgNumber = Converters.getUnsignedIntFromByte2(byteArray, position)
        position += 2

        return position
    }

    override fun internalFieldsIntoByteArray(byteArray: ByteArray?, startPosition: Int): Int {
        var position = startPosition

        position = Converters.getIntIntoByteArray(locationType, byteArray, position, 1)
        position = Converters.getIntIntoByteArray(locationNumber, byteArray, position, 3)
        position = Converters.getIntIntoByteArray(orgNumber, byteArray, position, 2)

        return position
    }

    override fun toString(): String {
        return "$locationType/$locationNumber"
    }
}
