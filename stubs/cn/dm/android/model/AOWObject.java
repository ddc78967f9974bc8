// Stand-in for the Domob offer wall's offer entry and its tasks.
package cn.dm.android.model;

import java.io.Serializable;
import java.util.List;

public class AOWObject implements Serializable {
    public String name;
    public String logo;
    public String size;
    public String ver;
    public String texts;
    public String desc;
    public int point;
    public List<Task> tasks;

    public static class Task implements Serializable {
        private String desc;
        private int point;

        public String getDesc() {
            return desc;
        }

        public int getPoint() {
            return point;
        }
    }
}
