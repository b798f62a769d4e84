/*
 * Holds an error code and a list of groups, each with a name, an int id and a sort order.
 */
package telnoza.com.cn.trainer.bean;

import java.util.List;

public class InfoItemBean {

    public String errorCode;

    public List<InfoItem> groups;

    public class InfoItem {
        public String name;
        public int id;
        public int sort;
    }
}
