// Stand-in for the umeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA (not served): the
// platforms a share can go to, as the share panel lists them.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QQ, WEIXIN
}
