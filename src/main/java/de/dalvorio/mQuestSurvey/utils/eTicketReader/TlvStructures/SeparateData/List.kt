/*
 * Parses and writes a range record whose layout depends on its first byte. After that byte, five
 * bytes are skipped. Then a from/to pair follows, as two three-byte values for type 1 or two
 * two-byte values for type 4. The base is given 0xDC, the same byte that
 * SeparateDataPermissionStaticPart scans for to find this record. Length and version carry no
 * information here: length is always set to 0 and version to 1, and both methods return true.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.SeparateData

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Converters
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TLVParser

// Handles the list type definitions 1 and 4
class List() : TLVParser(true, 0xDC.toByte()) {
    companion object {
        const val NAME = "Liste originärer Geltungsbereich"
    }

    var typeDefinition: Int = 0
    var from: Int = 0
    var to: Int = 0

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

        typeDefinition = Converters.getUnsignedIntFromByte1(byteArray, position)
        position += 1

        // For example, type 1 consumes 1+5+3+3 = 12 bytes and type 4 consumes 1+5+2+2 = 10 bytes.
        position += 5
        // Any other type still consumes 6 bytes but leaves from and to at their previous values.
        when (typeDefinition) {
            1 -> {
                // LocationID System = 2*3byte
                from = Converters.getUnsignedIntFromByte3(byteArray, position)
                position += 3

                to = Converters.getUnsignedIntFromByte3(byteArray, position)
                position += 3
            }

            4 -> {
                // (Sub)route No = 2*2byte
                from = Converters.getUnsignedIntFromByte2(byteArray, position)
                position += 2

                to = Converters.getUnsignedIntFromByte2(byteArray, position)
                position += 2
            }

            else -> {
            }
        }

        return position
    }

    override fun internalFieldsIntoByteArray(byteArray: ByteArray?, startPosition: Int): Int {
        var position = startPosition

        position = Converters.getIntIntoByteArray(typeDefinition, byteArray, position, 1)

        // The five skipped bytes are not written, so whatever the target array already holds there
        // stays unchanged.
        position += 5
        when (typeDefinition) {
            1 -> {
                // LocationID System = 2*3byte
                position = Converters.getIntIntoByteArray(from, byteArray, position, 3)
                position = Converters.getIntIntoByteArray(to, byteArray, position, 3)
            }

            4 -> {
                // (Sub)route No = 2*2byte
                position = Converters.getIntIntoByteArray(from, byteArray, position, 2)
                position = Converters.getIntIntoByteArray(to, byteArray, position, 2)
            }

            else -> {
            }
        }

        return position
    }
}
