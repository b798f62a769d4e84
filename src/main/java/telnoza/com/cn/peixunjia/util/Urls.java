/*
 * Builds each server endpoint URL once, when the class is initialized, by appending a fixed path
 * to BASEURL. BASEURL is read from a system property at that moment, and every field is static
 * final, so the property must be set before Urls is first used; later changes have no effect.
 * Paths group by prefix: /interface/auser for account and personal data, /interface/consult for
 * info-classroom items and their comments, and /interface/community for posts, likes and comments.
 */
package telnoza.com.cn.peixunjia.util;

/**
 * BASEURL must stay the first field. Static initializers run in textual order, and BASEURL is not
 * a compile-time constant, so a constant placed above it that referenced Urls.BASEURL would read
 * null and build URLs beginning with "null".
 */
public class Urls {
	/**
	 * 服务器地址: the system property "baseurl" where it is set
	 */
		 public static final String BASEURL=System.getProperty("baseurl", "https://192.168.0.12/TraingHome");
	/**
	 * 验证本地手机号码是否存在返回boolean值
	 */
	public static final String CHECK_PHONE = BASEURL + "/interface/auser/checkPhone.do";
	/**
	 * 用户注册接口
	 */
	public static final String REGISTER = BASEURL + "/interface/auser/register.do";
	/**
	 * 用户登陆
	 */
	public static final String LOGIN = BASEURL + "/interface/auser/login.do";
	/**
	 * 发布
	 */
	public static final String PUBLISH = BASEURL + "/interface/community/release.do";
	/**
	 * 资讯课堂列表
	 */
	public static final String INFO_ITEM = BASEURL + "/interface/consult/loadConsultData.do";
	/**
	 * 资讯课堂首页
	 */
	public static final String INFO_INDEX = BASEURL + "/interface/consult/index.do";
	/**
	 * 资讯课堂详情
	 */
	public static final String INFO_DETAIL = BASEURL + "/interface/consult/consultInfo.do";
	/**
	 * 资讯课堂文本详情h5
	 */
	public static final String INFO_DETAIL_TEXT = BASEURL + "/interface/consult/consultInfoText.do?";
	/**
	 * 资讯课堂点赞
	 */
	public static final String CAIZAN = BASEURL + "/interface/consult/consultZambia.do";
	/**
	 * 资讯评论列表
	 */
	public static final String COMMENT_LIST = BASEURL + "/interface/consult/loadCommentData.do";
	/**
	 * 资讯评论点赞
	 */
	public static final String COMMENT_ZAN = BASEURL + "/interface/consult/commentZambia.do";

	/**
	 * 评论接口
	 */
	public static final String COMMENT = BASEURL + "/interface/consult/comment.do";
	/**
	 * 检查更新
	 */
	public static final String CHECK_UPDATE = BASEURL + "/interface/auser/findApp.do";
	/**
	 * 修改密码
	 */
	public static final String CHANGE_PASS = BASEURL + "/interface/auser/updatePwd.do";
	/**
	 * 意见反馈
	 */
	public static final String FEED_BACK = BASEURL + "/interface/auser/addFeedback.do";
	/**
	 * 关于我们
	 */
	public static final String ABOUT_ME = BASEURL + "/interface/auser/aboutMe.do";
	/**
	 * 我的消息
	 */
	public static final String MESSAGE_LIST = BASEURL + "/interface/auser/message.do";
	/**
	 * 我的发布列表
	 */
	public static final String MY_PUBLISH = BASEURL + "/interface/auser/myComm.do";

	/**
	 * 我的收藏列表
	 */
	public static final String MY_COLLECTION = BASEURL + "/interface/auser/myCollection.do";
	
	/**
	 * 取消收藏
	 */
	public static final String CANCEL_MY_COLLECTION = BASEURL + "/interface/auser/delCollection.do";
	
	
	/**
	 * 我的关注详情
	 */
	public static final String MY_FOCUSDETAIL = BASEURL + "/interface/auser/myFouceInfo.do";
	/**
	 * 取消关注
	 */
	public static final String CANCLE_MY_FOCUSDETAIL = BASEURL + "/interface/auser/addOrDelFouce.do";
	/**
	 * 我的关注
	 */
	public static final String MY_FOCUS = BASEURL + "/interface/auser/myFouce.do";
	/**
	 * 信息详情
	 */
	public static final String MESSAGE_DETAIL = BASEURL + "/interface/auser/messageInfo.do";
	/**
	 * 未读消息的个数
	 */
	public static final String UNREAD_NUM = BASEURL + "/interface/auser/unReadNum.do";
	/**
	 * 更新我的基本信息
	 */
	public static final String MY_INFO = BASEURL + "/interface/auser/updateUserInfo.do";
	/**
	 * 社区列表
	 */
	public static final String COMMUNITY_LIST = BASEURL + "/interface/community/queryList.do";
	/**
	 * 社区点赞
	 */
	public static final String COMMUNITY_PRAISE = BASEURL + "/interface/community/zambia.do";
	/**
	 * 社区点赞列表
	 */
	public static final String COMMUNITY_PRAISE_LIST = BASEURL + "/interface/community/zambiaList.do";
	/**
	 * 社区评论
	 */
	public static final String COMMUNITY_COMMENT = BASEURL + "/interface/community/comment.do";
	/**
	 * 社区评论列表
	 */
	public static final String COMMUNITY_COMMENT_DETAIL = BASEURL + "/interface/community/commentList.do";
	/**
	 * 社区删除
	 */
	public static final String COMMUNITY_DELETE = BASEURL + "/interface/community/delete.do";
	/**
	 * 资讯收藏
	 */
	public static final String INFO_COL = BASEURL + "/interface/consult/collection.do";
	/**
	 * 举报接口
	 */
	public static final String REPORT = BASEURL + "/interface/consult/report.do";
	/**
	 * 获取token
	 */
	public static final String GET_TOKEN = BASEURL + "/interface/rongcloud/getToken.do";
	
	/**
	 * 根据id获取信息
	 */
	public static final String QUERYINFO_BYID = BASEURL + "/interface/rongcloud/queryInfoByRId.do";
}
