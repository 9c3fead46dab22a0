/*
 * Holds the JSON message a page script passes to JavascriptHandler.sendDataToOC, which Gson parses
 * into these classes. The top level carries url and cmd, cmd carries action_name and params, and
 * params holds the optional values each action may read. Keys missing from the JSON keep the
 * defaults set here.
 */
package com.jalvitra.welreno_atk_3.web

import com.jalvitra.welreno_atk_3.commonResponse.Share

class H5JsBean {
    /**
     * The handler tests this against "http" with equals, so a null url matches nothing and falls
     * through to the action_name switch.
     */
    var url: String? = null
    var cmd: H5JsCmd? = null

    class H5JsCmd {
        /**
         * The handler reads this action_name, not the one in Params, to choose between login,
         * opening a page, downloading and phone-call screens.
         */
        var action_name: String? = null
        var params: Params? = null
        class Params {
            var url: String? = null
            var search_name: String = ""
            var id = 0
            var uid = 0
            var toName: String? = null
            /**
             * The handler opens a page only when toUid is 0, so a message without the key counts
             * as 0 and qualifies.
             */
            var toUid = 0
            var docHead: String? = null//上层头像
            var doctorId = 0//上层 医生id
            var listenerId = 0 //下层  听众id
            var orderStatus = 0
            var orderStatusDesc: String? = null//订单状态描述
            var orderContent: String? = null
            var action_name: String? = null
            var login: String? = null
            var orderid: String? = null
            var weixin: String? = null
            var phoneNumber: String? = null
            var type: String? = null
            var dot_flag = false
            var payId: String? = null
            var money: String? = null
            var orderId: String? = null
            var succ: String? = null

            var course_id = 0
            var tid = 0
            var doctor_id = 0
            var open_long = 0
            var roomid: String? = null
            var roomname: String? = null
            var httpPullUrl: String? = null
            var hlsPushUrl: String? = null
            var live_cid: String? = null
            var host_uid = 0
            var host_head: String? = null
            var live_status = 0
            var replay_url: String? = null
            var start_time: String? = null
            var host_name: String? = null
            var live_online_counter = 0
            /**
             * When set alongside url, the handler opens the page with a share button; when null,
             * it opens the page plainly.
             */
            var share: Share? = null
            var test_items_id = 0
            var cate_id: Int = 0
            var doc_url: String? = null
            var title: String? = null
            var user_url: String? = null

            var product_id: String? = null
            var schedule_id: String? =null
            var schedule_time:String? = null
            override fun toString(): String {
                // Leaves out share, test_items_id, doc_url, title and user_url, so those values
                // never show in this text.
                return "Params(url=$url, search_name='$search_name', id=$id, uid=$uid, toName=$toName, toUid=$toUid, docHead=$docHead, doctorId=$doctorId, listenerId=$listenerId, orderStatus=$orderStatus, orderStatusDesc=$orderStatusDesc, orderContent=$orderContent" +
                    ", action_name=$action_name, login=$login, orderid=$orderid, weixin=$weixin, phoneNumber=$phoneNumber, type=$type, dot_flag=$dot_flag, payId=$payId, money=$money, orderId=$orderId" +
                    ", succ=$succ" +
                    ", course_id=$course_id, tid=$tid, doctor_id=$doctor_id, open_long=$open_long, roomid=$roomid, roomname=$roomname, httpPullUrl=$httpPullUrl" +
                    ", hlsPushUrl=$hlsPushUrl, live_cid=$live_cid, host_uid=$host_uid, host_head=$host_head" +
                    ", live_status=$live_status, replay_url=$replay_url, start_time=$start_time, host_name=$host_name, live_online_counter=$live_online_counter, product_id=$product_id" +
                    ", schedule_id=$schedule_id, schedule_time=$schedule_time, cate_id=$cate_id)"
            }
        }
    }
}
