/*
 * Supplies the attachment file base as the media storage path reported by the environment adaptor
 * factory's singleton instance.
 */
package de.dalvorio.mQuestSurvey.adaptor;

import de.dalvorio.mQuest.core.adaptor.AbstractAttachmentFileAdaptorImpl;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;

public class AttachmentAdaptorAndroidImpl extends AbstractAttachmentFileAdaptorImpl {

    @Override
    public String getAttachmentFileBase() {
        return AbstractEnvAdaptorFactory.getInstance().getMQuestMediaStoragePath();
    }

}
