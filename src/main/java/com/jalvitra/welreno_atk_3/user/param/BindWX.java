/*
 * Holds an openid and a unionid, copied from the constructor into public fields.
 */
package com.jalvitra.welreno_atk_3.user.param;

public class BindWX {
    public String openid;
    public String unionid;

    public BindWX(String openId,String unionid){
        this.openid=openId;
        this.unionid=unionid;
    }
}
