/*
 * Holds one user's attendance totals on a project, with normal, late, leave and missing counts all
 * kept as strings. The fields are public yet also have getters and setters, so either path reads
 * and writes the same state.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/***
 * 
 * 考勤汇总实体
 * 
 */
public class AttendanceCountInfo implements Serializable {

	/**
	 * Fixed version id; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -2540288221944598251L;
	
	public String AId;
	public String ProjName;
	public String UserId;
	public String UserName;	
	public String AttendanceNormalCount;
	public String AttendanceLateCount;	
	public String AttendanceLeaveCount;	
	public String AttendanceNullCount;	
	
	public String getAId() {
		return AId;
	}
	/**
	 * The parameter starts lower-case while the field starts upper-case, so the plain assignment
	 * reaches the field without this.
	 */
	public void setAId(String aId) {
		AId = aId;
	}
	public String getProjName() {
		return ProjName;
	}
	public void setProjName(String projName) {
		ProjName = projName;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getAttendanceNormalCount() {
		return AttendanceNormalCount;
	}
	public void setAttendanceNormalCount(String attendanceNormalCount) {
		AttendanceNormalCount = attendanceNormalCount;
	}
	public String getAttendanceLateCount() {
		return AttendanceLateCount;
	}
	public void setAttendanceLateCount(String attendanceLateCount) {
		AttendanceLateCount = attendanceLateCount;
	}
	public String getAttendanceLeaveCount() {
		return AttendanceLeaveCount;
	}
	public void setAttendanceLeaveCount(String attendanceLeaveCount) {
		AttendanceLeaveCount = attendanceLeaveCount;
	}
	public String getAttendanceNullCount() {
		return AttendanceNullCount;
	}
	public void setAttendanceNullCount(String attendanceNullCount) {
		AttendanceNullCount = attendanceNullCount;
	}
	
	/**
	 * Static accessor for the serialization id, not tied to any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
	
}
