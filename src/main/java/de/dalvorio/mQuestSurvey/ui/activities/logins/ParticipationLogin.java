/*
 * Declares a public class in this package with no members.
 */
package de.dalvorio.mQuestSurvey.ui.activities.logins;

public class ParticipationLogin {
}
