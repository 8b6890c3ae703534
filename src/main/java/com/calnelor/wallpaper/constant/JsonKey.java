/*
 * Holds JSON field names for server responses, grouped per interface in nested classes; the two
 * top-level keys, Code and State, sit outside any group. Names are case-sensitive and follow the
 * server's spelling: TotalCount, Data and Contents are capitalised, while item fields are
 * lowercase.
 */
package com.calnelor.wallpaper.constant;

public class JsonKey {

	public static final String CODE = "Code";
	public static final String STATE = "State";

	/**
	 * 
	 * 推荐应用
	 * 
	 */
	public static class Recommend {
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		/**
		 * The constant DETAIL maps to the plural key details.
		 */
		public static final String DETAIL = "details";
		public static final String STORE_URL = "storeurl";// 应用商店地址
		public static final String ICON_IMG = "iconimg";
		public static final String SIZE = "size";
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String IS_HOT = "ishot";
		public static final String COM_HOT = "comhot";
		public static final String YOKA_HOT = "yokahot";
		/**
		 * Lowercase servertime here, unlike ServerDate in GetData; use each one as written.
		 */
		public static final String SERVERTIME = "servertime";
	}

	public static class Placard {
		public static final String TITLE = "title";
		public static final String DATE = "date";
		public static final String IMG_URL = "imgurl";
		public static final String CONTENT = "content";

		/**
		 * Capitalised Contents, unlike the lowercase item keys above, as with the list keys in the
		 * other groups.
		 */
		public static final String CONTENTS = "Contents";
	}

	/**
	 * 
	 * 添加点收藏
	 * 
	 */
	public static class Favorite {
		/**
		 * Favorite groups only Contents, which is the same key as Placard.CONTENTS.
		 */
		public static final String CONTENTS = "Contents";
	}

	/**
	 * 
	 * 获取首页
	 * 
	 */
	public static class GetHomePage {
		/**
		 * Same strings as in GetPicGroup and GetData, so shared parsing code can use any group's
		 * constant.
		 */
		public static final String TOTAL_COUNT = "TotalCount";
		public static final String DATA = "Data";
		public static final String CONTENTS = "Contents";
		public static final String ID = "id";
		public static final String PHO_URL = "phourl";
		public static final String WIDTH = "width";
		/**
		 * The server spells height as high in every group here.
		 */
		public static final String HIGH = "high";
		public static final String CATEGORY = "category";
		public static final String DESCRIPTION = "description";
		public static final String CONTINUE_TIME = "continuetime";
	}

	/**
	 * 
	 * 获取本地素材
	 * 
	 */
	public static class GetMaterial {
		/**
		 * GetMaterial has no TotalCount key, unlike GetHomePage, GetPicGroup and GetData.
		 */
		public static final String DATA = "Data";
		public static final String CONTENTS = "Contents";
		public static final String ID = "id";
		public static final String PREVIEW_URL = "previewurl";
		public static final String PHO_URL = "phourl";
		public static final String WIDTH = "width";
		public static final String HIGH = "high";
		public static final String WHETHER_TEXT = "whethertext";
		public static final String PUBLISH_TIME = "publishtime";
		public static final String X = "x";
		public static final String Y = "y";
		public static final String TEXT_WIDTH = "textwidth";
		public static final String TEXT_HIGH = "texthigh";
	}

	/**
	 * 
	 * 获取组图
	 * 
	 */
	public static class GetPicGroup {
		public static final String TOTAL_COUNT = "TotalCount";
		public static final String DATA = "Data";
		public static final String CONTENTS = "Contents";
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String PHO_URL = "phourl";
		/**
		 * The constant and the key both keep the imgescount spelling; the key must match the
		 * server exactly.
		 */
		public static final String IMGES_COUNT = "imgescount";
		public static final String DESCRIPTION = "description";
		public static final String WHETHER_LIGHT = "whetherlight";
		/**
		 * The constant name differs from its key, which is whetherniceimage.
		 */
		public static final String BEAUTIFUL_IMG = "whetherniceimage";
	}

	/**
	 * 
	 * 获取组图内容
	 * 
	 */
	public static class GetData {
		public static final String TOTAL_COUNT = "TotalCount";
		public static final String DATA = "Data";
		public static final String CONTENTS = "Contents";
		public static final String ID = "id";
		public static final String PHO_LIST = "pholist";
		public static final String PHO_URL = "phourl";
		public static final String WIDTH = "width";
		public static final String HIGH = "high";
		public static final String COUNT = "count";
		public static final String PUBLISH_TIME = "publishtime";
		/**
		 * Same string as Parameter.SERVER_DATE.
		 */
		public static final String SERVER_DATE = "ServerDate";
		public static final String DOWNLOAD_COUNT = "downloadcount";// 下载数
		public static final String LIKE_COUNT = "likecount";// 点赞数
	}
}
