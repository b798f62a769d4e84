/*
 * Plain record pairing a display name and its sort letter with id, icon and content; it has no
 * logic.
 */
package telnoza.com.cn.trainer.bean;

/**
 * 汉字转换成拼音的类 “我关注的”机构列表里用
 */
public class SortModel_Hs {

    public String name;   //显示的数据
    public String sortLetters;  //显示数据拼音的首字母
    public String id;
    public String icon;
    public String content;

}
