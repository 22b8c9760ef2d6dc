/*
 * Writes one interface-call log row. A new xkopen_call_record object is filled from the caller's
 * map, each text value is cut to its column limit, opdate is stamped with the current time, and
 * the object is saved at once. Missing entries become empty strings, except opname, which must be
 * present, and status, which is stored as given.
 */
package kd.bos.qing.dw.plugin.util;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CallRecordUtil {
  // 请求参数
  private static final String KEY_REQUEST_PAREMTER = "request_paremter";
  // 响应结果
  private static final String KEY_REPONSE_RESULT = "reponse_result";
  // 请求URL
  private static final String KEY_REQUEST_URL = "request_url";
  // 操作名称
  private static final String KEY_OPNAME = "opname";
  // 调用状态
  private static final String KEY_STATUS = "status";
  //用户名
  private static final String KEY_USERNAME = "username";
  // 请求头
  private static final String KEY_REQUEST_HEADER = "request_header";

  /**
   * 接口调用记录
   * @param strMap
   */
  public static void getRecord(Map<String, Object> strMap){
    //接口调用记录表名
    DynamicObject dynamicObjectByrecord = BusinessDataServiceHelper.newDynamicObject("xkopen_call_record");
    //request_url
    String url = "";
    if(strMap.get(KEY_REQUEST_URL) != null){
      url = strMap.get(KEY_REQUEST_URL).toString();
    }
    // A value longer than the cap is cut to one character less than the cap: a 600-character URL
    // is stored as its first 499 characters, while one of exactly 500 is kept whole.
    if(url.length() > 500){
      dynamicObjectByrecord.set("request_url",url.substring(0,499));
    }else {
      dynamicObjectByrecord.set("request_url",url);
    }
    //request_paremter
    String requestParemter = "";
    if(strMap.get(KEY_REQUEST_PAREMTER) != null){
      requestParemter = strMap.get(KEY_REQUEST_PAREMTER).toString();
    }
    // Same rule with a cap of 1000, storing at most 999 characters when cut. Header, result,
    // opname and username below follow it with caps of 512, 2000, 50 and 50.
    if(requestParemter.length() > 1000 ){
      dynamicObjectByrecord.set("request_paremter",requestParemter.substring(0,999));
    }else {
      dynamicObjectByrecord.set("request_paremter",requestParemter);
    }

    // request_header
    String requestHeader = "";
    if(strMap.get(KEY_REQUEST_HEADER) != null){
      requestHeader = strMap.get(KEY_REQUEST_HEADER).toString();
    }
    if(requestHeader.length() > 512 ){
      dynamicObjectByrecord.set("request_header",requestHeader.substring(0,511));
    }else {
      dynamicObjectByrecord.set("request_header",requestHeader);
    }

    //reponse_result
    String reponseResult = "";
    if(strMap.get(KEY_REPONSE_RESULT) != null){
      reponseResult = strMap.get(KEY_REPONSE_RESULT).toString();
    }
    if(reponseResult.length() > 2000 ){
      dynamicObjectByrecord.set("reponse_result",reponseResult.substring(0,1999));
    }else {
      dynamicObjectByrecord.set("reponse_result",reponseResult);
    }
    //opdate
    dynamicObjectByrecord.set("opdate",new Date());
    //opname
    String opnameResult = strMap.get(KEY_OPNAME).toString();
    // opname is read without a null check, so a map lacking it throws NullPointerException before
    // anything is saved.
    if(opnameResult.length() > 50 ){
      dynamicObjectByrecord.set("opname",opnameResult.substring(0,49));
    }else {
      dynamicObjectByrecord.set("opname",opnameResult);
    }
    //username
    String userNameResult = "";
    if(strMap.get(KEY_USERNAME) != null){
      userNameResult = strMap.get(KEY_USERNAME).toString();
    }
    if(userNameResult.length() > 50 ){
      dynamicObjectByrecord.set("username",userNameResult.substring(0,49));
    }else {
      dynamicObjectByrecord.set("username",userNameResult);
    }
    //status
    dynamicObjectByrecord.set("status",strMap.get(KEY_STATUS));
    // Saves the single record immediately; nothing here catches a failure, so it reaches the
    // caller.
    SaveServiceHelper.save(new DynamicObject[]{dynamicObjectByrecord});
  }

}
