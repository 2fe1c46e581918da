/*
 * Picks the field layout that SeparateDataPermissionStaticPart parses and writes.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures

enum class Network {
    MDV, ZVON
}
