/*
 * Carries no data of its own. The nested New bean describes one news item: type separates home
 * banners from hot-sale entries, and the busiType/busiCode pair decides whether tapping it opens a
 * web page or a merchant.
 */
package com.norvivel.flycat.model;

/**
 * 资讯(首页banner及热卖)
 */
public class News extends Base {

	private static final long serialVersionUID = 1L;

	/**
	 * 一条资讯
	 */
	public static class New extends Base {

		private static final long serialVersionUID = 1L;

		private Long id;

		private String title;

		private String subTitle;

		private String imagePath;// 图片(相对路径)

		private String type;// 201:banner 202:热卖

		private String busiType;// web:网页详情 其它:商家

		/**
		 * Kept as a String even though it names a merchant ID, unlike the Long ids elsewhere.
		 */
		private String busiCode;// 商家ID

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSubTitle() {
			return subTitle;
		}

		public void setSubTitle(String subTitle) {
			this.subTitle = subTitle;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getBusiType() {
			return busiType;
		}

		public void setBusiType(String busiType) {
			this.busiType = busiType;
		}

		public String getBusiCode() {
			return busiCode;
		}

		public void setBusiCode(String busiCode) {
			this.busiCode = busiCode;
		}

	}

}
