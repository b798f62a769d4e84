/*
 * Holds an error code and the groups list, in which each InfoItem pairs an int id and sort value
 * with a display name.
 */
package telnoza.com.cn.peixunjia.bean;

import java.util.List;

public class InfoItemBean {

    /**
     * errorCode : 1
     * groups : [{"sort":0,"id":1,"name":"最新热点"},{"sort":0,"id":2,"name":"最新新闻"},{"sort":0,"id":3,"name":"重庆"},{"sort":0,"id":4,"name":"四川"},{"sort":0,"id":5,"name":"云南"},{"sort":0,"id":6,"name":"贵州"},{"sort":0,"id":7,"name":"台湾"},{"sort":0,"id":8,"name":"贵阳"},{"sort":0,"id":9,"name":"北京"},{"sort":0,"id":10,"name":"上海"},{"sort":0,"id":11,"name":"广州"},{"sort":0,"id":12,"name":"重庆"},{"sort":0,"id":13,"name":"四川"},{"sort":0,"id":14,"name":"云南"},{"sort":0,"id":15,"name":"贵州"},{"sort":0,"id":16,"name":"台湾"},{"sort":0,"id":17,"name":"贵阳"},{"sort":0,"id":18,"name":"北京"},{"sort":0,"id":19,"name":"上海"},{"sort":0,"id":20,"name":"广州"}]
     */

    public String errorCode;
    /**
     * In the sample above, the same name appears under two ids, for example ids 3 and 12, so id,
     * not name, is what tells groups apart.
     */
    public List<InfoItem> groups;

    public class InfoItem {
        /**
         * sort : 0
         * id : 1
         * name : 最新热点
         */

        public int sort;
        public int id;
        public String name;
    }
}
