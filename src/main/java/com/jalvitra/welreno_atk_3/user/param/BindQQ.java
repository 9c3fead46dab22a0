/*
 * Holds the openid given to the constructor in a public field, for a bind request.
 */
package com.jalvitra.welreno_atk_3.user.param;

public class BindQQ {
    public String openid;

    public BindQQ(String openId){
        this.openid=openId;
    }
}
