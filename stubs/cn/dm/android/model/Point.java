// Stand-in for the Domob offer wall's point balance.
package cn.dm.android.model;

public class Point {
    public final int point;

    public Point(int point) {
        this.point = point;
    }
}
