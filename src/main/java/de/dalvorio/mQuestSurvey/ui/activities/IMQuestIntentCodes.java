package de.dalvorio.mQuestSurvey.ui.activities;

/**
 * Marks the classes that start activities for a result or answer such a request. The request and result codes are
 * used as literals:
 * <ul>
 * <li>requests: 101 admin options, 201/217 QR code configuration, 203 review of a result, 204 update of a reviewed
 * response, 206 review list, 213 load questionnaires (also after a login), 214 delete questionnaires, 215 login
 * before the sync, 216 system overview, 222 app info, 225 login before the log upload, 512 OpenID Connect login,
 * 516 login before the result upload, 999 composite summary</li>
 * <li>results: 503 result reviewed, 507 review list closed, 510 admin options closed, 511 login succeeded, 517 login
 * cancelled, 522 OpenID Connect authorization code received</li>
 * </ul>
 */
public interface IMQuestIntentCodes {
}
