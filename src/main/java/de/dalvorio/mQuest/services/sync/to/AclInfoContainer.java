package de.dalvorio.mQuest.services.sync.to;

/**
 * Holds an ACL name with an integer type. No value is checked here, so the name may be null and
 * the type may be any int.
 */
public class AclInfoContainer {

    private String aclName;
    private int aclType;

    /**
     * Leaves the name null and the type 0 until the setters are called.
     */
    public AclInfoContainer() {
        super();
    }

    /**
     * Initialization constructor.
     */
    public AclInfoContainer(String aName, int aType) {
        super();
        this.aclName = aName;
        this.aclType = aType;
    }


    /**
     * Accessor method for property 'aclName'.
     * 
     * @return Value for property 'aclName'.
     */
    public String getAclName() {
        return this.aclName;
    }

    /**
     * Setter method for property 'aclName'.
     * 
     * @param aclName
     *            value to be assigned to property 'aclName'.
     */
    public void setAclName(String aclName) {
        this.aclName = aclName;
    }

    /**
     * Accessor method for property 'aclType'.
     * 
     * @return Value for property 'aclType'.
     */
    public int getAclType() {
        return this.aclType;
    }

    /**
     * Setter method for property 'aclType'.
     * 
     * @param aclType
     *            value to be assigned to property 'aclType'.
     */
    public void setAclType(int aclType) {
        this.aclType = aclType;
    }

}
