/*
 * Abstract base for string-keyed cache entries. externalize writes the key with writeUTF before
 * the subclass's own fields, and internalize reads them back in that order. Equality and hashing
 * use the key alone. getAclObjectType picks an empty instance of the entry class from a cache
 * name. getNewObj then creates further empty instances of that class, to be filled through
 * internalize.
 */
package de.dalvorio.mQuest.core.mese.persist.strlst;

import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLRideObject;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLRouteObject;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLStopObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;

/**
 ** This class acts as the most abstract {@link IAclBaseObject} implementing class type for general usage within acl caches.
 ** Equality of {@link StrListRSObj} instances is based on the key field only.
 */
public abstract class StrListRSObj implements IAclBaseObject {

    protected String strKey;

    public StrListRSObj() {
        super();
    }

    public void externalize(DataOutput out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("out stream cannot be null");
        }

        // Externalize the object
        out.writeUTF(strKey);

        // An EOFException from the subclass is rethrown as IllegalStateException. One on the key
        // itself is not caught.
        try {
            externalizeObject(out);
        } catch (EOFException e) {
            throw new IllegalStateException("corrupt stream content");
        }
    }

    public void internalize(DataInput in) throws IOException {
        if (in == null) {
            throw new IllegalArgumentException("in stream cannot be null");
        }

        // Internalize the object
        strKey = in.readUTF();

        try {
            internalizeObject(in);
        } catch (EOFException e) {
            throw new IllegalStateException("corrupt stream content");
        }
    }

    protected abstract void internalizeObject(DataInput in) throws IOException;

    protected abstract void externalizeObject(DataOutput out) throws IOException;

    @Override
    public String getKey() {
        return strKey;
    }

    public void setKey(String key) {
        this.strKey = key;
    }

    public abstract StrListRSObj getNewObj();

    @Override
    public String toString() {
        return strKey;
    }

    @Override
    public boolean equals(Object obj) {

        // Only the keys are compared, so entries with equal keys but different values count as
        // equal. This matches hashCode below.
        if (strKey.equals(((StrListRSObj) obj).getKey())) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        return strKey.hashCode();
    }

    public static StrListRSObj getAclObjectType(final String cacheName) {
        // check, which AclObject is to use
        StrListRSObj slRecordStoreObj = null;

        // ".macl" is matched ignoring case, and only when it starts after the first character. For
        // example, "Lines.MACL" gives an SLMultiColumnObject.
        if (cacheName.toLowerCase().indexOf(".macl") > 0)
            slRecordStoreObj = new SLMultiColumnObject();

        else {
            // caches with the .acl extension are checked before the .iacl ones
            boolean prioCache = false;
            // A case-sensitive ".acl" anywhere in the name skips the named lookups below, so such
            // caches fall through to the default entry class.
            int prioExtIdx = cacheName.indexOf(".acl");
            if (prioExtIdx >= 0) {
                prioCache = true;
                String ext = cacheName.substring(0, prioExtIdx);

            }

            if (!prioCache) {

                // Only the exact text before ".iacl" selects a ride data class. For example,
                // "StopIdStopName.iacl" gives SLStopObject, while any other name leaves the entry
                // null.
                int extIdx = cacheName.indexOf(".iacl");
                String ext = extIdx >= 0 ? cacheName.substring(0, extIdx) : "";
                if (ext.equals("RideIdRideNameRouteId"))
                    slRecordStoreObj = new SLRideObject();

                else if (ext.equals("RouteIdStopIdxStopId"))
                    slRecordStoreObj = new SLRouteObject();

                else if (ext.equals("StopIdStopName"))
                    slRecordStoreObj = new SLStopObject();
            }

        }

        // Unmatched names get a plain key/value entry, or one with a priority when
        // MQuestConfiguration.use_acl_priority is set.
        if (slRecordStoreObj == null) {
            if (!MQuestConfiguration.use_acl_priority)
                slRecordStoreObj = new StrListStringRSObj();
            else
                slRecordStoreObj = new StrListStringPrioRSObj();
        }

        return slRecordStoreObj;
    }

}
