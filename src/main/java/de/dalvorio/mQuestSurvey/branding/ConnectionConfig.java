/*
 * Plain data holder that ConnectionConfigManager fills from JSON by matching public field names;
 * entries lists the selectable connection settings.
 */
package de.dalvorio.mQuestSurvey.branding;

public class ConnectionConfig {
    public boolean canEditConfig;
    public boolean canSwitchConfig;
    public boolean canScanQrCode;
    public boolean entriesDisplayCountryNames;

    public String message;
    public String switchConfigLabel;
    public String hint;

    public ConnectionConfigEntry[] entries;
}
