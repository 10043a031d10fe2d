/*
 * Plain holder of a user's public, mutable profile fields, with no behaviour of its own.
 */
package com.dianping.portal.model;

public class CommonUser {

    public String avatar;
    public String token;
    public String username;
    public String mobile;
    public String email;
}
