/*
 * Holds one member row: name, id, image path, success rate, avatar level, status and a checkbox
 * flag. Some accessor names differ from their fields; for example, setAvatarLevel writes level and
 * setSuccessRate writes sucsRate.
 */
package com.TalviMex.android.examprep.model;

public class OnlineMemberDataList {
   String user_name,user_id,image_path;
   /**
    * The success rate is kept as a double with no range check.
    */
   double sucsRate;
   int level,user_status;
   /**
    * Starts unchecked; setCheckStatus changes it and getCheckStatus reads it back.
    */
   boolean checkBox_status = false;

public void setUserName(String user_name) {
	this.user_name=user_name;
}
public void setUserId(String user_id) {
	this.user_id=user_id;
}
public void setUserStatus(int user_status) {
	this.user_status=user_status;
}
public void setCheckStatus(boolean status) {
	this.checkBox_status=status;
}
public void setSuccessRate(double successRate) {
	this.sucsRate=successRate;
}
public void setImagePath(String image_path) {
	this.image_path=image_path;
}
public void setAvatarLevel(int level) {
	this.level=level;
}

public boolean getCheckStatus(){
	return checkBox_status;
}
public String getUserName(){
	return user_name;
}
public String getUserId() {
	return user_id;
}
public int getUserStatus() {
	return user_status;
}
public double getSuccessRate() {
	return sucsRate;
}
public String getImagePath() {
	return image_path;
}
public int getAvatarLevel() {
	return level;
}

}
