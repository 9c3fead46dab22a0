/*
 * Holds country_code, vcode and userName in public fields, exactly as they were passed to the
 * constructor.
 */
package com.jalvitra.welreno_atk_3.user.param;

public class PChangePhone {
    public String country_code;
    public String vcode;
    public String userName;

    public PChangePhone(String country_code, String vcode,String userName) {
        this.country_code = country_code;
        this.vcode = vcode;
        this.userName=userName;
    }
}
