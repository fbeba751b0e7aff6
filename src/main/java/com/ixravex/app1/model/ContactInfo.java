/*
 * Holds four contact strings produced as a ParseResult; each setter's value comes back through a
 * getter of another name: setToken through getTitle, setUserName through getNumber, setPhone
 * through getUrl and setAddress through getButtonText.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

import com.ixravex.app1.parser.ParseResult;

public class ContactInfo implements ParseResult, Serializable {
    
    private String token;
    
    private String userName;
    
    private String phone;
    
    private String address;

    public String getTitle() {
        return token;
    }
    
    public void setToken(String token) {
        this.token = token;
    }
    
    public String getNumber() {
        return userName;
    }
    
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    public String getUrl() {
        return phone;
    }
    
    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    public String getButtonText() {
        return address;
    }
    
    public void setAddress(String address) {
        this.address = address;
    }
}
