/*
 * Carries one feedback option or form answer as public mutable fields, with no methods beyond
 * toString. FeedbackAdapter flips isChecked and passes contentId to getString. FeedbackSender
 * sends cnid or internationId as follow_transfer_model, and it adds misFileReason and misFileType
 * only when isMisFile is true and isGameBoost is false. The three list fields nest further beans
 * of the same type.
 */
package com.special.setting.feedback;

import java.io.Serializable;
import java.util.List;

public class FeedbackDataBean implements Serializable{
    /** serial ID */
    private static final long serialVersionUID = -3754836845709146023L;
    /**
     * These hold int ids, not text; the adapter resolves contentId through Resources.getString.
     */
    public int cnid;
    public int internationId;
    public int contentId;
    public int contentHintId;
    public String gameBoostQue;
    public String misFileReason;
    public String misFileType;
    public String misFileStore;
    public List<FeedbackDataBean> listGameBoost;
    public List<FeedbackDataBean> listMisFileReason;
    public List<FeedbackDataBean> listMisFileType;
    public boolean isGameBoost;
    public boolean isMisFile;
    public boolean isAppMove;
    public boolean isAppLock;
    public boolean isSgameAcc;
    public boolean isChecked;

    @Override
    public String toString() {
        // Lists every field except serialVersionUID. The nested lists print through their
        // elements' own toString, so deep nesting gives long output.
        StringBuilder builder = new StringBuilder();
        builder.append("FeedBackDataBean");
        builder.append(" [cnid=");
        builder.append(cnid);
        builder.append(", internationid=");
        builder.append(internationId);
        builder.append(", contentid=");
        builder.append(contentId);
        builder.append(", gameBoostQue=");
        builder.append(gameBoostQue);
        builder.append(", misFileReason=");
        builder.append(misFileReason);
        builder.append(", misFileType=");
        builder.append(misFileType);
        builder.append(", misFileStore=");
        builder.append(misFileStore);
        builder.append(", isGameBoost=");
        builder.append(isGameBoost);
        builder.append(", isMisFile=");
        builder.append(isMisFile);
        builder.append(", isAppMove=");
        builder.append(isAppMove);
        builder.append(", isChecked=");
        builder.append(isChecked);
        builder.append(", isAppLock=");
        builder.append(isAppLock);
        builder.append(", contentHintid=");
        builder.append(contentHintId);
        builder.append(", listGameBoost=");
        builder.append(listGameBoost);
        builder.append(", listMisFileReason=");
        builder.append(listMisFileReason);
        builder.append(", listMisFileType=");
        builder.append(listMisFileType);
        builder.append(", isSgameAcc=");
        builder.append(isSgameAcc);
        builder.append("]");
        return builder.toString();
    }
}
