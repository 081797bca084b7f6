/*
 * Meeting message that adds status, type, duration, inviter, invitation key, name, originator and
 * start and end times to the common message fields. Value equality, hashing and the text form use
 * only these ten fields. Two instances that differ only in inherited BaseMsgBean fields, such as
 * msgID, compare equal and hash alike. equals, canEqual and hashCode must change together when a
 * field is added, or equal objects could get different hashes.
 */
package com.garnedor.mp.im.model;

/**
 * 会议消息对象
 *
 */
public class MeetingMsgBean extends BaseMsgBean {
    /** 会议状态 */
    private Integer meetingStatus;
    /** 会议类型 */
    private MeetingType meetingType;
    /** 会议时长 length */
    private Integer length;
    /** 邀请人 inputer */
    private String inputer;
    /** 邀请id key */
    private String key;
    /** 会议名称 meetname */
    private String meetingName;
    /** 发起人id */
    private String originatorID;
    /** 发起人名字 */
    private String originatorName;
    /** 开始时间 start_time*/
    private String startTime;
    /** 结束时间 end_time */
    private String endTime;

    public Integer getMeetingStatus() {
        return meetingStatus;
    }

    public MeetingType getMeetingType() {
        return meetingType;
    }

    public Integer getLength() {
        return length;
    }

    public String getInputer() {
        return inputer;
    }

    public String getKey() {
        return key;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public String getOriginatorID() {
        return originatorID;
    }

    public String getOriginatorName() {
        return originatorName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setMeetingStatus(Integer meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public void setMeetingType(MeetingType meetingType) {
        this.meetingType = meetingType;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public void setInputer(String inputer) {
        this.inputer = inputer;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public void setOriginatorID(String originatorID) {
        this.originatorID = originatorID;
    }

    public void setOriginatorName(String originatorName) {
        this.originatorName = originatorName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Compares in three stages: same reference, then type plus the canEqual check, then each of
     * the ten fields in declaration order. It returns false at the first difference.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof MeetingMsgBean)) {
            return false;
        } else {
            MeetingMsgBean other = (MeetingMsgBean)o;
            // Asks the other object whether it accepts this one, so a subclass that overrides
            // canEqual to reject a plain MeetingMsgBean keeps equals symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // In a labeled block, break means the field matched and the next check runs;
                // falling through to return false means a mismatch. Two nulls count as equal.
                meetingStatusEqual: {
                    Object this$meetingStatus = this.getMeetingStatus();
                    Object other$meetingStatus = other.getMeetingStatus();
                    // A null on this side matches only a null on the other side; a non-null value
                    // delegates to its own equals, which returns false for a null argument.
                    if (this$meetingStatus == null) {
                        if (other$meetingStatus == null) {
                            break meetingStatusEqual;
                        }
                    } else if (this$meetingStatus.equals(other$meetingStatus)) {
                        break meetingStatusEqual;
                    }

                    return false;
                }

                // The same null-safe comparison, written with early returns instead of a label;
                // both forms give identical results.
                Object this$meetingType = this.getMeetingType();
                Object other$meetingType = other.getMeetingType();
                if (this$meetingType == null) {
                    if (other$meetingType != null) {
                        return false;
                    }
                } else if (!this$meetingType.equals(other$meetingType)) {
                    return false;
                }

                // Integer values compare by value through equals, not by reference, so two
                // separately boxed 1000 values match.
                Object this$length = this.getLength();
                Object other$length = other.getLength();
                if (this$length == null) {
                    if (other$length != null) {
                        return false;
                    }
                } else if (!this$length.equals(other$length)) {
                    return false;
                }

                Object this$inputer = this.getInputer();
                Object other$inputer = other.getInputer();
                if (this$inputer == null) {
                    if (other$inputer != null) {
                        return false;
                    }
                } else if (!this$inputer.equals(other$inputer)) {
                    return false;
                }

                keyEqual: {
                    Object this$key = this.getKey();
                    Object other$key = other.getKey();
                    if (this$key == null) {
                        if (other$key == null) {
                            break keyEqual;
                        }
                    } else if (this$key.equals(other$key)) {
                        break keyEqual;
                    }

                    return false;
                }

                Object this$meetingName = this.getMeetingName();
                Object other$meetingName = other.getMeetingName();
                if (this$meetingName == null) {
                    if (other$meetingName != null) {
                        return false;
                    }
                } else if (!this$meetingName.equals(other$meetingName)) {
                    return false;
                }

                originatorIdEqual: {
                    Object this$originatorID = this.getOriginatorID();
                    Object other$originatorID = other.getOriginatorID();
                    if (this$originatorID == null) {
                        if (other$originatorID == null) {
                            break originatorIdEqual;
                        }
                    } else if (this$originatorID.equals(other$originatorID)) {
                        break originatorIdEqual;
                    }

                    return false;
                }

                originatorNameEqual: {
                    Object this$originatorName = this.getOriginatorName();
                    Object other$originatorName = other.getOriginatorName();
                    if (this$originatorName == null) {
                        if (other$originatorName == null) {
                            break originatorNameEqual;
                        }
                    } else if (this$originatorName.equals(other$originatorName)) {
                        break originatorNameEqual;
                    }

                    return false;
                }

                Object this$startTime = this.getStartTime();
                Object other$startTime = other.getStartTime();
                if (this$startTime == null) {
                    if (other$startTime != null) {
                        return false;
                    }
                } else if (!this$startTime.equals(other$startTime)) {
                    return false;
                }

                // Last field. Times are compared as text, so the same instant written in two
                // formats counts as unequal.
                Object this$endTime = this.getEndTime();
                Object other$endTime = other.getEndTime();
                if (this$endTime == null) {
                    if (other$endTime != null) {
                        return false;
                    }
                } else if (!this$endTime.equals(other$endTime)) {
                    return false;
                }

                // Reached only when all ten fields matched.
                return true;
            }
        }
    }

    /**
     * True for MeetingMsgBean and any subclass; a subclass can override it to narrow the match.
     */
    protected boolean canEqual(Object other) {
        return other instanceof MeetingMsgBean;
    }

    @Override
    public int hashCode() {
        // A 59-multiplier fold over the same ten fields that equals checks, with 43 used in place
        // of a null field.
        int PRIME = 59;
        int result = 1;
        Object $meetingStatus = this.getMeetingStatus();
        // With every field null, the result is 1*59+43 = 102 after meetingStatus, then 102*59+43 =
        // 6061 after meetingType. Later steps may overflow int and wrap, and the result stays
        // deterministic.
        result = result * PRIME + ($meetingStatus == null ? 43 : $meetingStatus.hashCode());
        Object $meetingType = this.getMeetingType();
        // Enum hashCode is identity-based, so this part of the hash can differ between JVM runs,
        // though it stays consistent within one run.
        result = result * PRIME + ($meetingType == null ? 43 : $meetingType.hashCode());
        Object $length = this.getLength();
        result = result * PRIME + ($length == null ? 43 : $length.hashCode());
        Object $inputer = this.getInputer();
        result = result * PRIME + ($inputer == null ? 43 : $inputer.hashCode());
        Object $key = this.getKey();
        result = result * PRIME + ($key == null ? 43 : $key.hashCode());
        Object $meetingName = this.getMeetingName();
        result = result * PRIME + ($meetingName == null ? 43 : $meetingName.hashCode());
        Object $originatorID = this.getOriginatorID();
        result = result * PRIME + ($originatorID == null ? 43 : $originatorID.hashCode());
        Object $originatorName = this.getOriginatorName();
        result = result * PRIME + ($originatorName == null ? 43 : $originatorName.hashCode());
        Object $startTime = this.getStartTime();
        result = result * PRIME + ($startTime == null ? 43 : $startTime.hashCode());
        Object $endTime = this.getEndTime();
        result = result * PRIME + ($endTime == null ? 43 : $endTime.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists only the ten meeting fields; inherited fields such as msgID and body do not
        // appear, and null fields print as "null".
        return "MeetingMsgBean(meetingStatus=" + this.getMeetingStatus() + ", meetingType=" + this.getMeetingType() + ", length=" + this.getLength() + ", inputer=" + this.getInputer() + ", key=" + this.getKey() + ", meetingName=" + this.getMeetingName() + ", originatorID=" + this.getOriginatorID() + ", originatorName=" + this.getOriginatorName() + ", startTime=" + this.getStartTime() + ", endTime=" + this.getEndTime() + ")";
    }

    /**
     * Video or audio. Constants compare by identity, since enum equals cannot be overridden.
     */
    public enum MeetingType {
        /** 视频会议 */
        MEETING_VIDEO,
        /** 语音会议 */
        MEETING_AUDIO
    }

}
