/*
 * Flat record of id, name, icon, content and sortLetters, all Strings.
 */
package telnoza.com.cn.peixunjia.bean;

public class SortModel_Hs {

    public String id;
    public String name;
    public String icon;
    public String content;
    public String sortLetters;
}
