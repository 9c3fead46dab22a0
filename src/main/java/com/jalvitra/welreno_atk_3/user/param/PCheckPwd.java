/*
 * Keeps passwd only as the string returned by EncryptUtils.encryptMD5ToString, never as the raw
 * input.
 */
package com.jalvitra.welreno_atk_3.user.param;

import com.jalvitra.welreno_atk_3.util.EncryptUtils;

public class PCheckPwd {
    public String passwd;

    public PCheckPwd(String passwd) {
        this.passwd = EncryptUtils.encryptMD5ToString(passwd);
    }
}
