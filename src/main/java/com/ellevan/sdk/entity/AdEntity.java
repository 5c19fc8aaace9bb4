package com.ellevan.sdk.entity;

import com.ellevan.sdk.main.module.ADModel;

/**
 * The ad server's reply. data is a JSON object in debug mode (Constants.DEBUG == 1) and an
 * encrypted string otherwise.
 */
public class AdEntity {
	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * One ad: type 1 shows the image at contentUrl, type 3 opens clickUrl.
	 */
	public static class DataBean extends ADModel {
		private int type;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}
