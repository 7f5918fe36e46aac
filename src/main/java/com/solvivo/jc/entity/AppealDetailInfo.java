/*
 * Serializable appeal detail read through getters: a success flag, an error message, a state code
 * and name, whether a complaint may be raised, a toast text and a list of log entries.
 * getErrorMessage falls back to the fixed text 请求失败 whenever StringUtils.isEmpty reports the
 * stored message empty, so callers can show its result directly. Each LogsList entry records who
 * acted, in what role, when, and what was written.
 */
package com.solvivo.jc.entity;

import com.solvivo.jc.utils.StringUtils;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding or changing a
 * field therefore changes the computed value, and previously serialized instances can no longer be
 * read back.
 */
public class AppealDetailInfo implements Serializable {
    private String IsSuccess;
    private String ErrorMessage;
    private String State;
    private String StateName;
    private String CanAskComplaint;


    private String ToastContent;

    /**
     * Null until setLogsList is called; getLogsList returns the stored list itself, so changes a
     * caller makes to it are seen here.
     */
    private java.util.List<LogsList> LogsList;

    public String getIsSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(String IsSuccess) {
        this.IsSuccess = IsSuccess;
    }

    public String getErrorMessage() {

        // For example, a stored null or "" yields 请求失败 while "timeout" comes back unchanged;
        // toString still prints the raw field.
        return !StringUtils.isEmpty(ErrorMessage) ? ErrorMessage : "请求失败";
    }

    public void setErrorMessage(String ErrorMessage) {
        this.ErrorMessage = ErrorMessage;
    }

    public String getState() {
        return State;
    }

    public void setState(String State) {
        this.State = State;
    }

    public String getStateName() {
        return StateName;
    }

    public void setStateName(String StateName) {
        this.StateName = StateName;
    }

    public String getCanAskComplaint() {
        return CanAskComplaint;
    }

    public void setCanAskComplaint(String CanAskComplaint) {
        this.CanAskComplaint = CanAskComplaint;
    }

    public String getToastContent() {
        return ToastContent;
    }

    public void setToastContent(String ToastContent) {
        this.ToastContent = ToastContent;
    }

    public java.util.List<LogsList> getLogsList() {
        return LogsList;
    }

    public void setLogsList(java.util.List<LogsList> LogsList) {
        this.LogsList = LogsList;
    }

    @Override
    public String toString() {
        return "AppealDetailInfo{" +
                "IsSuccess='" + IsSuccess + '\'' +
                ", ErrorMessage='" + ErrorMessage + '\'' +
                ", State='" + State + '\'' +
                ", StateName='" + StateName + '\'' +
                ", CanAskComplaint='" + CanAskComplaint + '\'' +
                ", LogsList=" + LogsList +
                '}';
    }

    /**
     * A non-static inner class, so each LogsList entry keeps a reference to its AppealDetailInfo
     * and cannot be created without one.
     */
    public class LogsList implements Serializable {
        private String OperSolvivoId;
        private String OperSolvivoName;
        private String OperIdentity;
        private String CreateTime;
        private String Content;

        public String getOperSolvivoId() {
            return OperSolvivoId;
        }

        public void setOperSolvivoId(String OperSolvivoId) {
            this.OperSolvivoId = OperSolvivoId;
        }

        public String getOperIdentity() {
            return OperIdentity;
        }

        public void setOperIdentity(String OperIdentity) {
            this.OperIdentity = OperIdentity;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }

        public String getOperSolvivoName() {
            return OperSolvivoName;
        }

        public void setOperSolvivoName(String operSolvivoName) {
            // Assigning without this. works here because the lowercase parameter name does not
            // shadow the capitalized field.
            OperSolvivoName = operSolvivoName;
        }

        @Override
        public String toString() {
            return "LogItem{" +
                    "OperSolvivoId='" + OperSolvivoId + '\'' +
                    ", OperIdentity='" + OperIdentity + '\'' +
                    ", CreateTime='" + CreateTime + '\'' +
                    ", Content='" + Content + '\'' +
                    '}';
        }
    }

}
