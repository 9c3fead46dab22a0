/*
 * Response model for global settings: a version string plus a GlobalData object of public fields
 * and nested types for the pay notice, the starting page, comfort words and keywords. Its one
 * piece of logic, getNewYearKeyWordByContent, picks which keyword entry applies to a piece of
 * text.
 */
package com.jalvitra.welreno_atk_3.user.response;

import java.util.List;

public class GlobalInfo {

    public String version;
    public GlobalData info;

    public static class GlobalData {
    	public String logo;
        public String contactUs;
        public String wechatAccount;
        public String aboutUs;
        public String helpCenter;
        public String listenHelp;
        public float listen_fee;
        public int listen_time;
        public String notice_text;
        public String tel;
        public int   login_hide_wx;
        public int is_show_notice;
        public String notice_url;
        public String wxappid;
        public String wxappsecret;
        public String wxmerchantid;
        public String wxmerchantkey;
        public StartingPage startingPage;
        public String feedBack;
        public PayNotice pay_notice;
        public String join_doctor_url;
        public String work_time;
        public List<ComforWords>comfortWords;
        public int bonus_flag;
        public int newYearSwitch;
        public List<NewYearKeyword>newYearKeywords;
        /**
         * Returns null when content is null, when newYearSwitch is not 1, when the list is null,
         * or when no keyword occurs in the text. Otherwise it returns the entry whose comfortWord
         * appears earliest in content.
         */
        public NewYearKeyword getNewYearKeyWordByContent(String content){
            NewYearKeyword newYearKeyword =null;
            if (content==null){
                return newYearKeyword;
            }
            if(newYearSwitch==1&&newYearKeywords!=null){
                int index=-1;
                int indexTemp=-1;
                for (int i = 0; i < newYearKeywords.size(); i++) {
                    //当数据是多套的时候，需要优先处理最前面的
                    int tempValue=content.indexOf(newYearKeywords.get(i).comfortWord);
                    // The strict comparison keeps the lower list index on a tie. For example, with
                    // content "ab xy" and keywords "xy" then "ab", the positions are 3 and 0, so
                    // index 1, the "ab" entry, wins.
                    if(tempValue!=-1&&(indexTemp==-1||indexTemp>tempValue)){
                        indexTemp=tempValue;
                        index=i;
                    }
                }
                if(index!=-1){
                    newYearKeyword =newYearKeywords.get(index);
                }
            }
            return newYearKeyword;
        }

        public List<String> user_home_bgs;


        public static class PayNotice {

            public String title;
            public String content;
        }

        public static class StartingPage {


            public String image_url;
            public String title;
            public String desc;
            public String share_url;

            public String link_type;
            public String link_url;

        }
        public static class ComforWords {
            public String word;
            public int type;

        }
        public static class NewYearKeyword {
            public String comfortWord;
            public String effect;
            public String direction;

        }

    }
}
