package com.norrovel.dating.lib.event;

/**
 * Whether a new photo is approved, for the screen the tag names.
 */
public class ApprovalEvent {
    public static final String AddPotoActivityApproval = "AddPotoActivityApproval";
    public static final String MainActivityApproval = "MainActivityApproval";

    public final boolean approval;
    private String approvalTag;

    public ApprovalEvent(boolean approval) {
        this.approval = approval;
    }

    public void setApprovalTag(String approvalTag) {
        this.approvalTag = approvalTag;
    }
}
