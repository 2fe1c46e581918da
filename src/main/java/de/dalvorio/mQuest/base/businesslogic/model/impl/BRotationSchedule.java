package de.dalvorio.mQuest.base.businesslogic.model.impl;

import java.io.Serializable;

/**
 * Rotation schedule of a chapter: the rotation items (orders of the chapter's
 * children) and the type of rotation (see RotationScheduleTypes).
 */
public class BRotationSchedule implements Serializable {

    private static final long serialVersionUID = -3538137312375096826L;

    private int chapterId;
    private int type;
    private BRotationItem[] rotationItems = null;

    public BRotationSchedule() {

    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BRotationItem[] getRotationItems() {
        return rotationItems;
    }

    public void setRotationItems(BRotationItem[] rotationItems) {
        this.rotationItems = rotationItems;
    }

}
