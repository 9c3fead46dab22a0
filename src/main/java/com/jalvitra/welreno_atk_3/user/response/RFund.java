/*
 * Response model holding a list of Fund records; every field, money amounts and ids included, is
 * kept as a string.
 */
package com.jalvitra.welreno_atk_3.user.response;

import java.util.List;

public class RFund {

	public List<Fund> fund;

	public static class Fund {
		public String id;
		public String type;
		public String type_int;
		public String deal_money;
		public String available;
		public String create_time;
		public String url;
		public String orderid;
	}

}
