/*
 * Plain serializable holder for one notification entry: two identifiers, an int avatar value, a
 * type string, a title, content, an attached file, a sender, and the hour and date kept as
 * strings. It has no logic; values come in through the ten-argument constructor or the setters and
 * go out through the getters. Implementing Serializable lets instances pass through Java
 * serialization, for example as Intent or Bundle extras.
 */
package com.norvivo.taho.shipper.model;

import java.io.Serializable;

public class Notification implements Serializable{
    /**
     * The String id and the int idNotification are separate fields, and neither setter keeps them
     * in step.
     */
    private String id;
    private  int idNotification;
    private  int avatarNotification;
    private  String typeNoti;
    private  String titleNotification;
    private  String contentNotification;
    private  String senderNotification;
    private  String hourNotification;
    private  String dateNotification;
    private  String fileNotification;

  /**
   * Leaves every string null and both ints at 0, for callers that fill the fields through setters.
   */
  public  Notification(){}

  /**
   * The parameter order differs from the field order, because the file comes before the sender
   * here. For example, new Notification("a", 1, 2, "t", "T", "C", "f", "s", "h", "d") stores "f"
   * as the file and "s" as the sender.
   */
  public  Notification(String id, int idNotification, int avatarNotification, String typeNoti, String titleNotification,  String contentNotification,String fileNotification,String senderNotification, String hourNotification, String dateNotification){
        this.id =id;
      this.idNotification=idNotification;
      this.avatarNotification=avatarNotification;
      this.typeNoti =typeNoti;
      this.titleNotification=titleNotification;
      this.contentNotification=contentNotification;
      this.senderNotification=senderNotification;
      this.fileNotification=fileNotification;
      this.hourNotification=hourNotification;
      this.dateNotification=dateNotification;
  }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIdNotification() {
        return idNotification;
    }

    public void setIdNotification(int idNotification) {
        this.idNotification = idNotification;
    }

    public int getAvatarNotification() {
        return avatarNotification;
    }

    public void setAvatarNotification(int avatarNotification) {
        this.avatarNotification = avatarNotification;
    }

    public String getTitleNotification() {
        return titleNotification;
    }
    public  void setFileNotification(String fileNotification){
        this.fileNotification =fileNotification;
    }

    public String  getFileNotification(){
        return  fileNotification;
    }

    public void setTitleNotification(String titleNotification) {
        this.titleNotification = titleNotification;
    }

    public String getContentNotification() {
        return contentNotification;
    }

    public void setContentNotification(String contentNotification) {
        this.contentNotification = contentNotification;
    }

    public String getSenderNotification() {
        return senderNotification;
    }

    public void setSenderNotification(String senderNotification) {
        this.senderNotification = senderNotification;
    }

    public String getHourNotification() {
        return hourNotification;
    }

    public void setHourNotification(String hourNotification) {
        this.hourNotification = hourNotification;
    }

    public String getDateNotification() {
        return dateNotification;
    }

    public void setDateNotification(String dateNotification) {
        this.dateNotification = dateNotification;
    }

    public String getTypeNoti() { return typeNoti; }

    public void setTypeNoti(String typeNoti) { this.typeNoti = typeNoti; }
}
