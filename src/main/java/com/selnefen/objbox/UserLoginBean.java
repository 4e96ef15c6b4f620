/*
 * Holds one cached login record, as stored by the cursor and metadata classes.
 */
package com.selnefen.objbox;

/**
 * 缓存的本地bean
 */
public class UserLoginBean {

    public Long id;

    public String username;

    public boolean enable = false;

    public String requestId;

}
