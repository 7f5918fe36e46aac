/*
 * Callback for passing values back: two value-passing overloads and a method taking a list
 * position and a login flag.
 */
package com.pelmetro.homecloud.view;

public interface Callback_activity {   
    /** 
     * 用于传值 
     */  
    public void callback_peerComment(String xml, String sizestr,String id);
    
    /** 用于传值 */  
    public void callback_peerComment(String xml, String sizestr); 
       
    public void changeToDown(int position ,boolean isLoginIn);
    
}
