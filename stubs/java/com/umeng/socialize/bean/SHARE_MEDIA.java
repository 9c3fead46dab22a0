// Stand-in of the Umeng share / sign-in SDK (com.umeng.socialize): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, QZONE
}
