/*
 * One connection setting inside ConnectionConfig.entries, mapped from JSON by Jackson; port is
 * kept as a string, not a number.
 */
package de.dalvorio.mQuestSurvey.branding;

public class ConnectionConfigEntry {
    public String name;
    public String desc;
    public String icon;

    public String mandator;
    public String host;
    public String port;
    public String profile;
    public String user;
    public String password;

    public boolean useSSL;
}
