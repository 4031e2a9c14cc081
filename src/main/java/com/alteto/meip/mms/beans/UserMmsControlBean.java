package com.alteto.meip.mms.beans;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 企业用户发送彩信流量控制模板(对应表USER_MMS_CONTROL).
 * <li>EID和UID为主键.
 * <li>u_limit_unit为0表示日,1表示周,2表示月.
 */

public class UserMmsControlBean implements Serializable,Cloneable{
  /**企业编号(主键)**/
  public String eid=null;

  /**用户ID(主键)**/
  public String uid=null;
  
  /**接收电话号码阀值**/
  public int u_limit_num=0;

  /**限额周期单位**/
  public int u_limit_unit=0;

  /**本周期已发彩信数**/
  public int u_send_count=0;

  /**计费周期起始时间**/
  public Calendar u_count_time=null;
  
  /**备注**/
  public String remark=null;
  
   /*===============以下非数据字段(内存中控制使用)==============*/
  /**彩信限制是否改变,决定是否写内存文件**/
  public boolean dataChanged=false;  
}
