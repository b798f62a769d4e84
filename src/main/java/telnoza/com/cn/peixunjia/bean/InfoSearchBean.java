/*
 * Holds a search response: an error code and a list of SearchData results. The results have the
 * same field names as InfoBean.InfoListData, but here showType is a String rather than an int, so
 * the two types cannot be used in place of each other without conversion.
 */
package telnoza.com.cn.peixunjia.bean;

import java.util.List;

public class InfoSearchBean {


    /**
     * errorCode : 1
     * data : [{"title":"民国美女赌博切手指 穰俞阁花烟间居画册","source":"源自民国Mafia秘档","id":9,"image":"","isTop":1,"timeStr":"2016-08-29 11:35:04","comNum":9,"subContent":"历史跟清明上河图也算是书画大事件，民国年间，画坛诸人合编出版了《穰俞阁花烟问居画册》画册。","timeDesc":"2016/08/03","showType":""},{"title":"蓝漂二万人众筹入狱：不投降绝不在监狱自杀","source":"源自民国Mafia秘档","id":10,"image":"","isTop":1,"timeStr":"2016-08-29 11:36:10","comNum":16,"subContent":"入监狱在家里还能用得上呢，就选穰俞阁花烟间居画册这个曾经风靡一时的。","timeDesc":"2016/08/03","showType":""},{"title":"App\u201c流氓捆绑\u201d让我们蒙冤入狱 Oracle也_____了","source":"源自民国Mafia秘档","id":11,"image":"","isTop":1,"timeStr":"2016-08-29 11:36:59","comNum":33,"subContent":"最近App的\u201c流氓捆绑\u201d激起了公愤，不过谁都不知道出来个攻击OPPO的操作系统，这回不是游戏了，民国","timeDesc":"2016/08/03","showType":""},{"title":"App\u201c流氓捆绑\u201d让我们蒙冤入狱 Oracle也_____了","source":"源自民国Mafia秘档","id":11,"image":"","isTop":1,"timeStr":"2016-08-29 11:36:59","comNum":33,"subContent":"最近App的\u201c流氓捆绑\u201d激起了公愤，不过谁都不知道出来个攻击OPPO的操作系统，这回不是游戏了，民国","timeDesc":"2016/08/03","showType":""}]
     */

    public String errorCode;
    /**
     * The sample above repeats id 11 in two results, and nothing here removes duplicates, so code
     * that keys results by id must expect collisions.
     */
    public List<SearchData> data;

    public class SearchData {
        /**
         * title : 民国美女赌博切手指 穰俞阁花烟间居画册
         * source : 源自民国Mafia秘档
         * id : 9
         * image :
         * isTop : 1
         * timeStr : 2016-08-29 11:35:04
         * comNum : 9
         * subContent : 历史跟清明上河图也算是书画大事件，民国年间，画坛诸人合编出版了《穰俞阁花烟问居画册》画册。
         * timeDesc : 2016/08/03
         * showType :
         */

        public String title;
        public String source;
        /**
         * id is an int, as are isTop and comNum below; each reads 0 when never set.
         */
        public int id;
        public String image;
        public int isTop;
        public String timeStr;

        public int comNum;
        public String subContent;
        public String timeDesc;
        /**
         * showType is a String, so the empty value in the sample is kept as an empty string rather
         * than being turned into a number.
         */
        public String showType;
    }
}
