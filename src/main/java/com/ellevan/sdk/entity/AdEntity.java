package com.ellevan.sdk.entity;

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
	public static class DataBean {
		private int type;
		private String id;
		private String contentUrl;
		private String clickUrl;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getContentUrl() {
			return contentUrl;
		}

		public void setContentUrl(String contentUrl) {
			this.contentUrl = contentUrl;
		}

		public String getClickUrl() {
			return clickUrl;
		}

		public void setClickUrl(String clickUrl) {
			this.clickUrl = clickUrl;
		}
	}
}
