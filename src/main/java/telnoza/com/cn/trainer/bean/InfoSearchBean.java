package telnoza.com.cn.trainer.bean;

import java.util.List;

public class InfoSearchBean {

    public List<SearchData> data;

    public String errorCode;

    /**
     * Has the same fields as InfoBean.InfoListData but is a separate class, so neither can stand in
     * for the other. showType is a string here: search answers may give it empty.
     */
    public class SearchData {
        public String source;
        public String image;
        public int isTop;
        public int id;
        public String title;
        public String showType;
        public String timeStr;
        public String timeDesc;
        public int comNum;
        public String subContent;
    }
}
